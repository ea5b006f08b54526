/*
 * Shows the supported languages as a one-column list so the user can pick the audio language for
 * the left side (type "0") or the right side. initData builds the list from parallel CommonUtil
 * arrays, can keep only the languages that have a speech-recognition entry, and marks the one that
 * matches the current ZZApplication setting. Typing in the search field, or tapping search,
 * rebuilds the full list and keeps the entries whose names contain the text. Choosing an item, or
 * pressing back, writes the English name and code into that side's ZZApplication fields and
 * finishes with result code 100. The result carries the language's code, name, English name and
 * asr value as extras.
 */
package com.quasarix.realtimetranslation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import java.util.List;

public class SelectAudioLanguageActivity extends BaseActivity implements View.OnClickListener {

    protected MultiTypeAdapter adapter;
    private static final int SPAN_COUNT = 1;
    protected RecyclerView recyclerView;
    /**
     * Shared backing list: initData fills it, both search paths replace its contents with the
     * matches, and getSpanSize reads it.
     */
    List<LanguageEntity> items = new ArrayList<>();
    private LanguageViewBinder languageViewBinder;

    /**
     * "0" selects the left-side fields of ZZApplication. Any other value, including a missing
     * extra, selects the right side.
     */
    private String type = "0";
    /**
     * "0" lists every language, and any other value keeps only those with a non-empty asr entry.
     * initData calls isAudio.equals, so the launching intent must supply this extra.
     */
    private String isAudio = "0";

    private SharedPreferencesSettings sps;

    private View rl_left_back;

    private EditText et_search;
    private Button btn_search;

    /**
     * The entry marked selected by the last initData run. The back button returns it, so the
     * stored language for that side must be in the list.
     */
    private LanguageEntity currLanguageEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_select_language);

        sps = new SharedPreferencesSettings(this);

        StatusBarCompat.setStatusBarColor(  SelectAudioLanguageActivity.this, getResources().getColor(R.color.de_title_bg));
        type = getIntent().getStringExtra("type");
        isAudio = getIntent().getStringExtra("isAudio");

        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);

        et_search = (EditText)findViewById(R.id.et_search);
        btn_search = (Button)findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds the full list first, so deleting characters widens the
                // results again. Matching is case-sensitive: for example, "Fr" matches a name
                // "French" but "fr" does not.
                String content = s.toString();
                if (TextUtils.isEmpty(content)) {
                    items.clear();
                    initData();
                } else {
                    items.clear();
                    initData();

                    List<LanguageEntity> matches = new ArrayList<>();
                    for (LanguageEntity info : items) {
                        if (info.getEnglishName().contains(content) || info.getName().contains(content)) {
                            matches.add(info);
                        }
                    }
                    items.clear();
                    items.addAll(matches);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        languageViewBinder = new LanguageViewBinder();
        languageViewBinder.setItemClickListener(new LanguageViewBinder.onItemClickListener() {
            @Override
            public void onCheck(LanguageEntity entity) {
                if("0".equals(type)){
                    ZZApplication.leftLanguageTypeAudio = entity.getEnglishName();
                    ZZApplication.leftBDLanguageTypeAudio = entity.getCode();
                }else{
                    ZZApplication.rightLanguageTypeAudio = entity.getEnglishName();
                    ZZApplication.rightBDLanguageTypeAudio = entity.getCode();
                }

                Intent intent = new Intent();
                intent.putExtra("code", entity.getCode());
                intent.putExtra("name", entity.getName());
                intent.putExtra("englishName", entity.getEnglishName());
                intent.putExtra("asr", entity.getAudioTencentASR());
                setResult(100, intent);
                SelectAudioLanguageActivity.this.finish();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        adapter.register(LanguageEntity.class, languageViewBinder);
        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every item is a LanguageEntity, so each cell spans SPAN_COUNT / SPAN_COUNT = 1
                // column of the one-column grid.
                return items.get(position) instanceof LanguageEntity ? SPAN_COUNT / SPAN_COUNT : SPAN_COUNT;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume marks the current stored language and drops any search
        // filter, even if the search field still holds text.
        initData();
    }

    public void initData() {
        items.clear();
        // Walks the arrays from the last index to the first, so the list shows them in reverse
        // order. All five arrays are read at the same index i, so each must be at least as long as
        // transferZHLanguages.
        for(int i = CommonUtil.transferZHLanguages.length - 1; i >= 0; i--){
            LanguageEntity entity = new LanguageEntity();
            entity.setName(CommonUtil.transferZHLanguages[i]);
            entity.setEnglishName(CommonUtil.transferLanguages[i]);
            entity.setCode(CommonUtil.transferBDLanguages[i]);
            entity.setSupportAudio(CommonUtil.supportVoiceBaiduLanguages[i]);
            entity.setSelected(false);
            entity.setAudioTencentASR(CommonUtil.asrLanguages[i]);//腾讯
            if(isAudio.equals("0")) {
                items.add(entity);
            }else{
                // In audio mode, languages whose asr entry is empty are skipped.
                if(!"".equals(CommonUtil.asrLanguages[i])) {//腾讯语音识别
                    items.add(entity);
                }
            }
        }
        // Marks only entries whose English name equals that side's current setting. If several
        // match, the last one becomes currLanguageEntity.
        for (LanguageEntity entity : items) {
            if("0".equals(type)) {
                if(entity.getEnglishName().equals(ZZApplication.leftLanguageTypeAudio)){
                    entity.setSelected(true);
                    currLanguageEntity = entity;
                }else{
                    entity.setSelected(false);
                }
            }else{
                if(entity.getEnglishName().equals(ZZApplication.rightLanguageTypeAudio)){
                    entity.setSelected(true);
                    currLanguageEntity = entity;
                }else{
                    entity.setSelected(false);
                }
            }
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Runs the same filtering as the text watcher, on demand, using the field's
                // current text.
                String content = et_search.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    items.clear();
                    initData();
                } else {
                    items.clear();
                    initData();

                    List<LanguageEntity> matches = new ArrayList<>();
                    for (LanguageEntity info : items) {
                        if (info.getEnglishName().contains(content) || info.getName().contains(content)) {
                            matches.add(info);
                        }
                    }

                    items.clear();
                    items.addAll(matches);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.rl_left_back:
                // Saves the entry found by initData again and returns it as if it had been chosen,
                // so leaving through back still delivers result code 100.
                if("0".equals(type)){
                    ZZApplication.leftLanguageTypeAudio = currLanguageEntity.getEnglishName();
                    ZZApplication.leftBDLanguageTypeAudio = currLanguageEntity.getCode();
                }else{
                    ZZApplication.rightLanguageTypeAudio = currLanguageEntity.getEnglishName();
                    ZZApplication.rightBDLanguageTypeAudio = currLanguageEntity.getCode();
                }

                Intent intent = new Intent();
                intent.putExtra("code", currLanguageEntity.getCode());
                intent.putExtra("name", currLanguageEntity.getName());
                intent.putExtra("englishName", currLanguageEntity.getEnglishName());
                intent.putExtra("asr", currLanguageEntity.getAudioTencentASR());
                setResult(100, intent);
                SelectAudioLanguageActivity.this.finish();
                break;
        }
    }
}
