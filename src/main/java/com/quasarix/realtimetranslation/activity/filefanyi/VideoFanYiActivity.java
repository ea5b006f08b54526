package com.quasarix.realtimetranslation.activity.filefanyi;

/** 视频翻译: AudioFanYiActivity with a video file. */
public class VideoFanYiActivity extends AudioFanYiActivity {

    @Override
    protected String mimeType() {
        return "video/*";
    }

    @Override
    protected String title() {
        return "视频翻译";
    }
}
