/*
 * Playback starts as soon as the screen opens, using the path from the launching intent, and no
 * tap is needed.
 */
package com.quasarix.realtimetranslation.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quasarix.realtimetranslation.R;

/** Plays the video file given in the "path" extra. */
public class Activity_Video extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        VideoView video_view = (VideoView) findViewById(R.id.video_view);
        // The MediaController supplies the play, pause and seek bar; without it the video would
        // play with no on-screen controls.
        video_view.setMediaController(new MediaController(this));
        video_view.setVideoPath(getIntent().getStringExtra("path"));
        video_view.start();
    }
}
