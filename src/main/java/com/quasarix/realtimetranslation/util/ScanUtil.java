package com.quasarix.realtimetranslation.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.utils.FileUtils;
import com.quasarix.realtimetranslation.util.entity.FileEntity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the files of one folder on a new thread. Each file of the requested type is posted as
 * what=1 with the FileEntity under "obj" (as ScanMulThreadUtil does), then what=3 once. Type codes
 * are those of ScanMulThreadUtil, matched here by extension only; a video also gets its first frame.
 */
public class ScanUtil {
    private Handler mHandler;

    public ScanUtil(Handler mHandler, Context mContext) {
        this.mHandler = mHandler;
    }

    public void getFiles(final File dir, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        FileEntity fileEntity = f.isFile() ? findSingleFile(f, type) : null;
                        if (fileEntity != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("obj", fileEntity);
                            msg.setData(mBundle);
                            mHandler.sendMessage(msg);
                        }
                    }
                }
                mHandler.sendEmptyMessage(3);
            }
        }).start();
    }

    private static List<String> extensions(String type) {
        switch (type == null ? "" : type) {
            case "1": case "103": case "104": case "105":
                return Arrays.asList("mp4", "avi", "3gp", "wmv", "flv", "rmvb", "mov");
            case "2": case "106": case "107":
                return Arrays.asList("mp3", "m4a", "wav", "aac");
            case "3": return Arrays.asList("doc", "docx");
            case "4": return Arrays.asList("pdf");
            case "5": return Arrays.asList("ppt", "pptx");
            case "6": return Arrays.asList("xls", "xlsx");
            case "7": return Arrays.asList("zip", "rar", "7z");
            case "8": case "10": case "101": case "102":
                return Arrays.asList("bmp", "jpg", "png", "tif", "gif", "webp");
            case "9": return Arrays.asList("txt");
            default: return Arrays.asList();
        }
    }

    private FileEntity findSingleFile(File file, String type) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (!name.contains(".") || !extensions(type).contains(ext)) {
            return null;
        }
        FileEntity fileEntity = new FileEntity();
        fileEntity.setFilePath(file.getAbsolutePath());
        fileEntity.setFileName(name);
        fileEntity.setCheck(false);
        fileEntity.setFileType(type);
        fileEntity.setFileRealType(ext);
        fileEntity.setFileSize(FileUtils.getFileSize(file));
        if (extensions("1").contains(ext)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                fileEntity.setBitmap(retriever.getFrameAtTime(0));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return fileEntity;
    }
}
