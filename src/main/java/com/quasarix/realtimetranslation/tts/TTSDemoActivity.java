/*
 * Lets the user type text and have it read aloud; the speech engine is released when the screen is
 * destroyed.
 */
package com.quasarix.realtimetranslation.tts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.activity.BaseActivity;

/** Speaks the typed text through the phone's own text-to-speech engine. */
public class TTSDemoActivity extends BaseActivity {

    private EditText et_content;
    private TTSUtil ttsUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_demo);
        // The engine binds asynchronously; text asked for before it is ready is kept and spoken
        // once it is.
        ttsUtil = new TTSUtil(this);
        et_content = findViewById(R.id.et_content);
        findViewById(R.id.iv_left).setOnClickListener(v -> finish());
        findViewById(R.id.tv_speak).setOnClickListener(this::onSpeakClick);
    }

    private void onSpeakClick(View view) {
        // Trimmed first, so whitespace-only input counts as empty and is never sent to the engine.
        String text = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
            return;
        }
        ttsUtil.speak(text);
    }

    @Override
    protected void onDestroy() {
        // Stops and shuts down the engine before the activity goes away.
        ttsUtil.onRelaseSpeek();
        super.onDestroy();
    }
}
