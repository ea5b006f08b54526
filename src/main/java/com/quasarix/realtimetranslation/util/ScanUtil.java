/*
 * Scans the direct children of one folder on a background thread and streams the matches to a
 * Handler. Subfolders are skipped, not descended into. Each plain file is classified by
 * ScanMulThreadUtil.findSingleFileUpdateUi. A match for type code 1, 103, 104 or 105 also gets a
 * thumbnail before it is posted. The closing what=3 message is sent even when the folder cannot be
 * listed, so the receiver can always treat it as the end signal.
 */
package com.quasarix.realtimetranslation.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quasarix.realtimetranslation.util.entity.FileEntity;

import java.io.File;

/**
 * Lists the files of one folder on a new thread. Each file of the requested type is posted as
 * what=1 with the FileEntity under "obj" (as ScanMulThreadUtil does), then what=3 once. Type codes
 * and rules are ScanMulThreadUtil's; a video also gets its first frame.
 */
public class ScanUtil {
    private Handler mHandler;
    /**
     * The shared classifier; it is built with the same Handler, so it can post to the same
     * receiver.
     */
    private ScanMulThreadUtil scanMulThreadUtil;

    public ScanUtil(Handler mHandler, Context mContext) {
        this.mHandler = mHandler;
        this.scanMulThreadUtil = new ScanMulThreadUtil(mHandler, mContext);
    }

    public void getFiles(final File dir, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // listFiles returns null when dir is not a directory or cannot be read; the scan
                // then posts only the end message.
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        FileEntity fileEntity = f.isFile() ? findSingleFile(f, type) : null;
                        if (fileEntity != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("obj", fileEntity);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    }
                }
                // Sent after every what=1 message from this thread, so the Handler receives it
                // last.
                mHandler.sendEmptyMessage(3);
            }
        }).start();
    }

    /**
     * Delegates the type check, then for the four codes below tries to attach the frame at time 0
     * as the entity's bitmap.
     */
    private FileEntity findSingleFile(File file, String type) {
        FileEntity fileEntity = scanMulThreadUtil.findSingleFileUpdateUi(file, type);
        if (fileEntity != null && ("1".equals(type) || "103".equals(type) || "104".equals(type) || "105".equals(type))) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                fileEntity.setBitmap(retriever.getFrameAtTime(0));
            } catch (Exception e) {
                // A file the retriever cannot open is still returned, just with no bitmap.
                e.printStackTrace();
            } finally {
                try {
                    // The finally block releases the retriever on both success and failure; an
                    // error during release is swallowed.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return fileEntity;
    }
}
