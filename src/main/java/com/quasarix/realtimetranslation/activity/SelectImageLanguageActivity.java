/*
 * Shows the languages that the image table marks as supported, lets the user narrow them with a
 * search string, and returns the chosen one to the caller. The "type" extra picks the side being
 * set: "0" reads and writes the left image-language fields on ZZApplication, and any other value,
 * including a missing extra, uses the right ones. initData rebuilds the shared items list from
 * CommonUtil's parallel arrays on every resume and marks the entry whose English name equals the
 * stored one for that side. The text watcher and the search button both rebuild through initData
 * and then filter items in place. Tapping a row or the back control stores the language on
 * ZZApplication, sets result code 100 with code, name and englishName extras, and finishes.
 */
package com.quasarix.realtimetranslation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.adapter.multitype.MultiTypeAdapter;
import com.quasarix.realtimetranslation.util.CommonUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.entity.LanguageEntity;
import com.quasarix.realtimetranslation.util.entity.LanguageViewBinder;
import com.quasarix.realtimetranslation.widgets.MyPaddingDecoration;
import com.quasarix.realtimetranslation.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectImageLanguageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list for the adapter; it holds either the latest full rebuild from initData or the
     * matches of the latest search.
     */
    List<LanguageEntity> items = new ArrayList<LanguageEntity>();
    protected MultiTypeAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * One column, so the grid behaves as a plain vertical list.
     */
    private static final int SPAN_COUNT = 1;

    private LanguageViewBinder languageViewBinder;
    private View rl_left_back;
    private EditText et_search;
    private Button btn_search;
    /**
     * Replaced in onCreate by the intent's "type" extra, which is null when the caller omits it;
     * the "0".equals checks then fall through to the right side.
     */
    private String type = "0";
    private SharedPreferencesSettings sps;
    /**
     * Set by initData to the entry matching the stored language; it is not reset when nothing
     * matches, so it keeps the value from an earlier rebuild.
     */
    private LanguageEntity currLanguageEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_select_language);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        type = getIntent().getStringExtra("type");
        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        et_search = (EditText) findViewById(R.id.et_search);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Every edit first restores the full supported list, so the filter always runs
                // against all languages rather than the previous matches, and clearing the box
                // shows everything again.
                if (TextUtils.isEmpty(content)) {
                    items.clear();
                    initData();
                } else {
                    items.clear();
                    initData();
                    List<LanguageEntity> matches = new ArrayList<LanguageEntity>();
                    for (LanguageEntity e : items) {
                        // Case-sensitive substring test on either name: with content "an", a name
                        // containing "an" matches but one containing only "An" does not.
                        if (e.getEnglishName().contains(content) || e.getName().contains(content)) {
                            matches.add(e);
                        }
                    }
                    // items is the list passed to adapter.setItems inside initData; it is narrowed
                    // in place here and only notifyDataSetChanged follows.
                    items.clear();
                    items.addAll(matches);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        //viewBinder用于创建viewHolder
        languageViewBinder = new LanguageViewBinder();
        languageViewBinder.setItemClickListener(new LanguageViewBinder.onItemClickListener() {
            @Override
            public void onCheck(LanguageEntity entity) {
                // The choice is kept on ZZApplication for the chosen side as well as returned in
                // the result intent.
                if ("0".equals(type)) {
                    ZZApplication.leftLanguageTypeImage = entity.getEnglishName();
                    ZZApplication.leftBDLanguageTypeImage = entity.getCode();
                } else {
                    ZZApplication.rightLanguageTypeImage = entity.getEnglishName();
                    ZZApplication.rightBDLanguageTypeImage = entity.getCode();
                }
                Log.e("xxx", "current select LanguageType===>" + entity.getEnglishName());
                Intent intent = new Intent();
                intent.putExtra("code", entity.getCode());
                intent.putExtra("name", entity.getName());
                intent.putExtra("englishName", entity.getEnglishName());
                // Result code 100 with the same three extras is sent for both a row tap and the
                // back control.
                setResult(100, intent);
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        adapter.register(LanguageEntity.class, languageViewBinder);
        GridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        //每个position占多少列，单列size=1
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every element of items is a LanguageEntity, so each row takes one span; with
                // SPAN_COUNT at 1 both branches give the same width.
                return items.get(position) instanceof LanguageEntity ? 1 : SPAN_COUNT;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume resets any filter to the full list even if the search box
        // still holds text.
        initData();
    }

    /**
     * Index i reads the same position in every CommonUtil array, so all of them must be at least
     * as long as transferZHLanguages; only indices whose image flag is "1" become rows.
     */
    public void initData() {
        items.clear();
        for (int i = 0; i < CommonUtil.transferZHLanguages.length; i++) {
            LanguageEntity entity = new LanguageEntity();
            entity.setName(CommonUtil.transferZHLanguages[i]);
            entity.setEnglishName(CommonUtil.transferLanguages[i]);
            entity.setCode(CommonUtil.transferBDLanguages[i]);
            entity.setSupportAudio(CommonUtil.supportVoiceBaiduLanguages[i]);
            entity.setSupportKeDaXunFeiAudio(CommonUtil.supportVoiceKeDaXunFeiLanguages[i]);
            entity.setSelected(false);
            if ("1".equals(CommonUtil.supportImageBaiduLanguages[i])) {
                items.add(entity);
            }
        }

        //排序，支持声音放在最前面显示//支持语音播放的语种放在前面显示
        Comparator<LanguageEntity> comparator = new Comparator<LanguageEntity>() {
            @Override
            public int compare(LanguageEntity o1, LanguageEntity o2) {
                // Descending by the parsed voice flag: for o1 "1" and o2 "0" it returns 0 - 1 =
                // -1, putting o1 first. Collections.sort is stable, so equal flags keep table
                // order. Each flag must parse as an integer or the sort throws.
                return Integer.parseInt(o2.getSupportKeDaXunFeiAudio()) - Integer.parseInt(o1.getSupportKeDaXunFeiAudio());
            }
        };
        Collections.sort(items, comparator);

        // Every entry whose English name equals the stored one is marked selected, and the last
        // such entry becomes currLanguageEntity.
        for (LanguageEntity entity : items) {
            if ("0".equals(type)) {
                if (entity.getEnglishName().equals(ZZApplication.leftLanguageTypeImage)) {
                    entity.setSelected(true);
                    currLanguageEntity = entity;
                } else {
                    entity.setSelected(false);
                }
            } else {
                if (entity.getEnglishName().equals(ZZApplication.rightLanguageTypeImage)) {
                    entity.setSelected(true);
                    currLanguageEntity = entity;
                } else {
                    entity.setSelected(false);
                }
            }
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Back reports the entry found by the last initData, so leaving without a tap returns the
        // language already stored for this side, even if the current filter hides it.
        if (viewId == R.id.rl_left_back) {
            if ("0".equals(type)) {
                ZZApplication.leftLanguageTypeImage = currLanguageEntity.getEnglishName();
                ZZApplication.leftBDLanguageTypeImage = currLanguageEntity.getCode();
            } else {
                ZZApplication.rightLanguageTypeImage = currLanguageEntity.getEnglishName();
                ZZApplication.rightBDLanguageTypeImage = currLanguageEntity.getCode();
            }

            Intent intent = new Intent();
            intent.putExtra("code", currLanguageEntity.getCode());
            intent.putExtra("name", currLanguageEntity.getName());
            intent.putExtra("englishName", currLanguageEntity.getEnglishName());
            setResult(100, intent);
            finish();
        } else if (viewId == R.id.btn_search) {
            String content = et_search.getText().toString();
            if (TextUtils.isEmpty(content)) {
                items.clear();
                initData();
            } else {
                items.clear();
                initData();
                List<LanguageEntity> matches = new ArrayList<LanguageEntity>();
                for (LanguageEntity e : items) {
                    if (e.getEnglishName().contains(content) || e.getName().contains(content)) {
                        matches.add(e);
                    }
                }
                items.clear();
                items.addAll(matches);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
