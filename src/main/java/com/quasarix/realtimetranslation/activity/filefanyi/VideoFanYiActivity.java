/*
 * Reuses AudioFanYiActivity's flow, changing only the picker's MIME type, the title, and which
 * per-user counter in DBCountHelper is read and written.
 */
package com.quasarix.realtimetranslation.activity.filefanyi;

import com.quasarix.realtimetranslation.util.local.DBCountHelper;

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

    /**
     * Video files have their own free-use count, kept apart from audio's.
     */
    @Override
    protected String getFileCount(DBCountHelper counts, String userPhone) {
        return counts.getVideoFileCount(userPhone);
    }

    @Override
    protected void updateFileCount(DBCountHelper counts, String userPhone, String count) {
        counts.updateVideoFileCount(userPhone, count);
    }
}
