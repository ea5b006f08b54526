/*
 * The parent's onCreate builds the audio picker's screen. Here the list's adapter is then replaced
 * by one whose binder sends taps to select. initData calls the parent's version, marks the entry
 * that matches the current conversation tag and remembers it. select stores the chosen entry and
 * returns it to the caller.
 */
package com.quasarix.realtimetranslation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.adapter.multitype.MultiTypeAdapter;
import com.quasarix.realtimetranslation.util.entity.LanguageEntity;
import com.quasarix.realtimetranslation.util.entity.LanguageViewBinder;

/**
 * The conversation pair's picker: the audio picker's list and search ("type" "0" = left), but it
 * highlights and writes ZZApplication.{left,right}LanguageTypeVoice / BDLanguageTypeVoice. Result
 * code 100 carries "code", "name" and "englishName".
 */
public class SelectVoiceLanguageActivity extends SelectAudioLanguageActivity {

    private String type = "0";
    private LanguageEntity currLanguageEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra the type is null. "0".equals(null) is false, so the right side is read and
        // written.
        type = getIntent().getStringExtra("type");
        LanguageViewBinder languageViewBinder = new LanguageViewBinder();
        languageViewBinder.setItemClickListener(new LanguageViewBinder.onItemClickListener() {
            @Override
            public void onCheck(LanguageEntity entity) {
                select(entity);
            }
        });
        // The audio picker's binder writes the *Audio fields, so the list gets an adapter of its own.
        adapter = new MultiTypeAdapter();
        adapter.register(LanguageEntity.class, languageViewBinder);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
        String current = "0".equals(type) ? ZZApplication.leftLanguageTypeVoice : ZZApplication.rightLanguageTypeVoice;
        for (LanguageEntity entity : items) {
            // Matching uses the English-name tag, such as "en-US". If no entry matches,
            // currLanguageEntity stays null.
            entity.setSelected(entity.getEnglishName().equals(current));
            if (entity.isSelected()) {
                currLanguageEntity = entity;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_left_back) {
            // The back arrow returns the highlighted entry again, so the caller still receives
            // result 100 for the current language.
            select(currLanguageEntity);
        } else {
            super.onClick(v);
        }
    }

    private void select(LanguageEntity entity) {
        if ("0".equals(type)) {
            ZZApplication.leftLanguageTypeVoice = entity.getEnglishName();
            ZZApplication.leftBDLanguageTypeVoice = entity.getCode();
        } else {
            ZZApplication.rightLanguageTypeVoice = entity.getEnglishName();
            ZZApplication.rightBDLanguageTypeVoice = entity.getCode();
        }
        Intent intent = new Intent();
        intent.putExtra("code", entity.getCode());
        intent.putExtra("name", entity.getName());
        intent.putExtra("englishName", entity.getEnglishName());
        // Result code 100 is set whatever request code the caller used.
        setResult(100, intent);
        finish();
    }
}
