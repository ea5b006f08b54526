/*
 * Scans storage for files of one requested category and reports each hit to an Android Handler as
 * soon as it is found. A caller passes starting files or directories and a type code. getFiles
 * walks them depth-first on one new thread. getFilesNew lists the roots on a coordinator thread
 * and hands the deeper walk to a fixed pool whose workers share one queue of pending directories.
 * Every candidate file goes through findSingleFileUpdateUi, which builds a FileEntity only when
 * the path or detected type fits the code; a match is posted as message 1 with the entity in a
 * Bundle under "obj", and message 3 follows once the scan ends.
 */
package com.quasarix.realtimetranslation.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.blankj.utilcode.utils.FileUtils;
import com.quasarix.realtimetranslation.util.entity.FileEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanMulThreadUtil {
    /**
     * Receives the what=1 and what=3 messages; may be null, in which case matching still runs but
     * nothing is posted.
     */
    private Handler mHandler;
    private Context mContext;
    /**
     * Pending directories for getFilesNew, shared by every pool worker; ConcurrentLinkedQueue lets
     * several threads offer and poll at once without locking.
     */
    private ConcurrentLinkedQueue<File> mFileConcurrentLinkedQueue;
    List<Runnable> runnableList = new ArrayList<>();

    /**
     * Gives a 19-character local time string: year, month and day joined by hyphens, then a
     * 24-hour clock with minutes and seconds.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";


    /**
     * The queue is created here so it exists before any getFilesNew worker polls it.
     */
    public ScanMulThreadUtil(Handler handler, Context context) {
        this.mHandler = handler;
        this.mContext = context;
        mFileConcurrentLinkedQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * Returns at once while the walk runs on its own thread, so callers must wait for message 3,
     * not the return, to know the scan is done; roots are walked one after another.
     */
    public void getFiles(List<File> dirfiles, final String type) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (File f : dirfiles) {
                            scanDirRecursively(f, type);
                        }
                        // Sent only after every root has been walked, so on this path message 3
                        // follows all message 1 posts from this call.
                        Message msg = Message.obtain();
                        msg.what = 3;
                        if (mHandler != null) {
                            mHandler.sendMessage(msg);
                        }
                    }
                }).start();
    }

    /**
     * Depth-first walk that posts each match as it goes; a null argument, or one FileUtils.isDir
     * rejects, returns an empty list at once.
     */
    private List<File> scanDirRecursively(File file, String type) {
        if (file == null ||  !FileUtils.isDir(file)) {
            return new ArrayList<>();
        }
        // When HarmonyUtil.isHarmonyOs() reports true, any directory whose absolute path contains
        // "Android/data" is skipped with its whole subtree; if the check throws, the trace is
        // printed and the directory is scanned as usual.
        try{
            if(HarmonyUtil.isHarmonyOs()){
                if(file.getAbsolutePath().contains("Android/data")){
                    return  new ArrayList<>();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        List<File> list = new ArrayList<>();
        // listFiles gives null when the directory can't be read, and the guard treats that like an
        // empty directory.
        File[] files = file.listFiles();
        if (files != null && files.length != 0) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // The child call posts its own matches, so its returned list is not needed
                    // here.
                    scanDirRecursively(f, type);
                } else {

                    FileEntity fileEntity = findSingleFileUpdateUi(f, type);
                    // Matching has already run, so with no Handler the result is only discarded.
                    if (mHandler == null) {
                        continue;
                    }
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
        }


        return list;
    }

    //每个一级子目录交给线程池中的线程去drainDirQueue
    public void getFilesNew(List<File> files, final String type) {
        // A single-thread executor runs the coordinator so this method returns at once; shutting
        // it down right after submit lets that thread end when the task finishes.
        ExecutorService scanExecutor = Executors.newSingleThreadExecutor();
        scanExecutor.submit(new Runnable() {

            @Override
            public void run() {
                // Collects one task per first-level subdirectory; each task drains the whole
                // shared queue, not only the directory queued with it.
                List<Runnable> list = new ArrayList<>();
                for (File f : files) {

                    // Unlike scanDirRecursively, plain files among the roots are matched directly
                    // below instead of being dropped.
                    if (f == null ) {
                        continue;
                    }
                    try{
                        // The same "Android/data" rule as in scanDirRecursively, but checked only
                        // on the roots; directories reached later through drainDirQueue are not
                        // tested.
                        if(HarmonyUtil.isHarmonyOs()){
                            if(f.getAbsolutePath().contains("Android/data")){
                                continue;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if (f.isDirectory()) {
                        // A null listing means the root can't be read, so it is skipped.
                        File[] subFiles = f.listFiles();
                        if (subFiles == null) {
                            continue;
                        }
                        for (File subFile : subFiles) {
                            if (subFile.isDirectory()) {
                                Log.e("xxx","f.eng===>"+subFile.getAbsolutePath());
                                // Every subdirectory is queued before any worker is submitted, so
                                // the first workers start with the whole first level waiting.
                                // Example: a root with 3 child folders and 2 loose files queues 3
                                // directories, creates 3 tasks and posts up to 2 matches right
                                // away on this thread.
                                mFileConcurrentLinkedQueue.offer(subFile);
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        drainDirQueue(type);
                                    }
                                };
                                list.add(runnable);
                            } else {
                                FileEntity fileEntity = findSingleFileUpdateUi(subFile, type);
                                if(mHandler!=null&&fileEntity!=null){
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("obj", fileEntity);
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                }

                            }


                        }

                    } else {
                        FileEntity fileEntity = findSingleFileUpdateUi(f, type);
                        if(mHandler!=null&&fileEntity!=null){
                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("obj", fileEntity);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }

                    }
                }

                // Pool size follows the CPU count; with 8 cores and 3 tasks only 3 threads run,
                // while with 20 tasks the extra ones wait and may find the queue already empty and
                // return at once.
                ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
                for (Runnable runnable : list) {
                    executorService.submit(runnable);
                }
                // shutdown accepts no new tasks but lets submitted ones finish; the loop below
                // spins until all have ended, so message 3 goes out only after every worker has
                // posted its matches.
                executorService.shutdown();

                while (!executorService.isTerminated()) ;

                Message msg = Message.obtain();
                msg.what = 3;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        });
        scanExecutor.shutdown();

    }


    /**
     * Lists one directory per pass until the shared queue looks empty: subdirectories go back into
     * the queue, files are matched and posted. A worker may leave while another is still listing,
     * but the directories that one offers are drained by its own next passes, so none is lost.
     */
    private void drainDirQueue(String type) {


        while (!mFileConcurrentLinkedQueue.isEmpty()) {
            File file = mFileConcurrentLinkedQueue.poll();
            // 其他线程可能已取走最后一个目录
            if (file == null) {
                continue;
            }
            // An unreadable directory gives null and is dropped.
            File[] files = file.listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    // Queuing instead of recursing keeps the stack flat for deep trees and lets
                    // any worker pick up the new directory.
                    mFileConcurrentLinkedQueue.offer(f);
                } else {
                    FileEntity fileEntity = findSingleFileUpdateUi(f, type);
                    if (mHandler == null) {
                        continue;
                    }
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
        }

    }

                 /*
                        1：视频
                        2：音频
                        3：word
                        4：pdf
                        5：ppt
                        6：excel
                        7：压缩文件
                        8：图片
                        9：txt
                    */

    public FileEntity findSingleFileUpdateUi(File file, String type) {


        // Returns null when the type code is unknown or the file does not fit it; otherwise a new
        // unchecked FileEntity with path, name, the code as passed, detected type, time and size.
        // Codes 1, 103, 104 and 105 share the video test, 2, 106 and 107 the audio test, and 8,
        // 10, 101 and 102 the image test.
        FileEntity fileEntity = null;
        String fileAbsPath = file.getAbsolutePath();
        // Extensions are compared on this lower-cased copy, so "CLIP.MP4" matches ".mp4", while
        // the entity keeps the original path.
        String lowerPath = fileAbsPath.toLowerCase();//路径都转为小写

        // The detected type lets the video and image branches accept a file whose name lacks a
        // known extension; it is compared with equalsIgnoreCase.
        String realType = CheckFileTypeUtil.getFileType(fileAbsPath);

        //最近修改时间
        String time = getFileLastModifiedTime(file);
        //文件大小
        String fileSize = FileUtils.getFileSize(file);
        // The name is set inside each branch, but time and size above are computed for every file
        // examined, matched or not.
        String name;
        if ("1".equals(type) || "103".equals(type) || "104".equals(type) || "105".equals(type)) {


            // A video matches on a known extension; or on a detected video type when the path
            // contains "recycle" (".file_recycle" included); or on a detected rmvb or mov type
            // anywhere. Example: "/sdcard/.file_recycle/a1b2" detected as mp4 passes, while the
            // same file outside a recycle folder fails, since mp4 is not in the last two checks.
            if ((lowerPath.endsWith(".mp4") || lowerPath.endsWith(".avi") || lowerPath.endsWith(".3gp") ||
                    lowerPath.endsWith(".wmv") || lowerPath.endsWith(".flv") || lowerPath.endsWith(".rmvb") || lowerPath.endsWith(".mov")
            ) || (
                    lowerPath.contains(".file_recycle") && (
                            realType.equalsIgnoreCase("flv") || realType.equalsIgnoreCase("wmv") ||
                                    realType.equalsIgnoreCase("3gp") || realType.equalsIgnoreCase("avi") ||
                                    realType.equalsIgnoreCase("mp4") || realType.equalsIgnoreCase("rmvb") ||
                                    realType.equalsIgnoreCase("mov")
                    ))
                    || (
                    lowerPath.contains("recycle") && (
                            realType.equalsIgnoreCase("flv") || realType.equalsIgnoreCase("wmv") ||
                                    realType.equalsIgnoreCase("3gp") || realType.equalsIgnoreCase("avi") ||
                                    realType.equalsIgnoreCase("mp4")
                    ))
                    || realType.equalsIgnoreCase("rmvb")
                    || realType.equalsIgnoreCase("mov")
            ) {
                fileEntity = new FileEntity();
                name = file.getName();
                fileEntity.setFilePath(fileAbsPath);
                fileEntity.setFileName(name);
                fileEntity.setCheck(false);
                fileEntity.setFileType(type);
                fileEntity.setFileRealType(realType);
                fileEntity.setFileLastModifiedTime(time);
                fileEntity.setFileSize(fileSize);
            }
        } else if ("2".equals(type) || "106".equals(type) || "107".equals(type)) {
            // Audio is matched on extension alone; the detected type is stored but not tested.
            if (lowerPath.endsWith(".mp3") || lowerPath.endsWith(".m4a") || lowerPath.endsWith(".wav") || lowerPath.endsWith(".aac")) {
                fileEntity = new FileEntity();
                name = file.getName();
                fileEntity.setFilePath(fileAbsPath);
                fileEntity.setFileName(name);
                fileEntity.setCheck(false);
                fileEntity.setFileType(type);
                fileEntity.setFileRealType(realType);
                fileEntity.setFileLastModifiedTime(time);
                fileEntity.setFileSize(fileSize);
            }
        } else if ("3".equals(type)) {
            // Codes 3 to 7 and 9 also test the extension only, so a renamed document is missed.
            if (lowerPath.endsWith(".doc") || lowerPath.endsWith(".docx")
            ) {
                fileEntity = new FileEntity();
                name = file.getName();
                fileEntity.setFilePath(fileAbsPath);
                fileEntity.setFileName(name);
                fileEntity.setCheck(false);
                fileEntity.setFileType(type);
                fileEntity.setFileRealType(realType);
                fileEntity.setFileLastModifiedTime(time);
                fileEntity.setFileSize(fileSize);
            }
        } else if ("4".equals(type)) {
            if (lowerPath.endsWith(".pdf")
            ) {
                fileEntity = new FileEntity();
                name = file.getName();
                fileEntity.setFilePath(fileAbsPath);
                fileEntity.setFileName(name);
                fileEntity.setCheck(false);
                fileEntity.setFileType(type);
                fileEntity.setFileRealType(realType);
                fileEntity.setFileLastModifiedTime(time);
                fileEntity.setFileSize(fileSize);
            }
        } else if ("5".equals(type)) {
            if (lowerPath.endsWith(".ppt") || lowerPath.endsWith(".pptx")
            ) {
                fileEntity = new FileEntity();
                name = file.getName();
                fileEntity.setFilePath(fileAbsPath);
                fileEntity.setFileName(name);
                fileEntity.setCheck(false);
                fileEntity.setFileType(type);
                fileEntity.setFileRealType(realType);
                fileEntity.setFileLastModifiedTime(time);
                fileEntity.setFileSize(fileSize);
            }
        } else if ("6".equals(type)) {
            if (lowerPath.endsWith(".xls") || lowerPath.endsWith(".xlsx")
            ) {
                fileEntity = new FileEntity();
                name = file.getName();
                fileEntity.setFilePath(fileAbsPath);
                fileEntity.setFileName(name);
                fileEntity.setCheck(false);
                fileEntity.setFileType(type);
                fileEntity.setFileRealType(realType);
                fileEntity.setFileLastModifiedTime(time);
                fileEntity.setFileSize(fileSize);
            }
        } else if ("7".equals(type)) {
            if (lowerPath.endsWith(".zip") || lowerPath.endsWith(".rar") || lowerPath.endsWith(".7z")
            ) {
                fileEntity = new FileEntity();
                name = file.getName();
                fileEntity.setFilePath(fileAbsPath);
                fileEntity.setFileName(name);
                fileEntity.setCheck(false);
                fileEntity.setFileType(type);
                fileEntity.setFileRealType(realType);
                fileEntity.setFileLastModifiedTime(time);
                fileEntity.setFileSize(fileSize);
            }
        } else if ("8".equals(type)) {
            // Images pass on either extension or detected type, so a picture saved without an
            // extension still matches.
            if (lowerPath.endsWith(".bmp") || lowerPath.endsWith(".jpg") || lowerPath.endsWith(".png") ||
                    lowerPath.endsWith(".tif") || lowerPath.endsWith(".gif") || lowerPath.endsWith(".webp") ||
                    realType.equalsIgnoreCase("bmp") || realType.equalsIgnoreCase("jpg") || realType.equalsIgnoreCase("png") ||
                    realType.equalsIgnoreCase("tif") || realType.equalsIgnoreCase("gif") ||
                    realType.equalsIgnoreCase("webp")) {
                fileEntity = new FileEntity();
                name = file.getName();
                fileEntity.setFilePath(fileAbsPath);
                fileEntity.setFileName(name);
                fileEntity.setCheck(false);
                fileEntity.setFileType(type);
                fileEntity.setFileRealType(realType);
                fileEntity.setFileLastModifiedTime(time);
                fileEntity.setFileSize(fileSize);
            }
        } else if ("9".equals(type)) {
            if (lowerPath.endsWith(".txt")
            ) {
                fileEntity = new FileEntity();
                name = file.getName();
                fileEntity.setFilePath(fileAbsPath);
                fileEntity.setFileName(name);
                fileEntity.setCheck(false);
                fileEntity.setFileType(type);
                fileEntity.setFileRealType(realType);
                fileEntity.setFileLastModifiedTime(time);
                fileEntity.setFileSize(fileSize);
            }
        } else if ("10".equals(type)) {
            // Same test as code 8; only the code stored in the entity differs.
            if (lowerPath.endsWith(".bmp") || lowerPath.endsWith(".jpg") || lowerPath.endsWith(".png") ||
                    lowerPath.endsWith(".tif") || lowerPath.endsWith(".gif") || lowerPath.endsWith(".webp") ||
                    realType.equalsIgnoreCase("bmp") || realType.equalsIgnoreCase("jpg") || realType.equalsIgnoreCase("png") ||
                    realType.equalsIgnoreCase("tif") || realType.equalsIgnoreCase("gif") ||
                    realType.equalsIgnoreCase("webp")) {
                fileEntity = new FileEntity();
                name = file.getName();
                fileEntity.setFilePath(fileAbsPath);
                fileEntity.setFileName(name);
                fileEntity.setCheck(false);
                fileEntity.setFileType(type);
                fileEntity.setFileRealType(realType);
                fileEntity.setFileLastModifiedTime(time);
                fileEntity.setFileSize(fileSize);
            }
        } else if ("101".equals(type)) {
            if (lowerPath.endsWith(".bmp") || lowerPath.endsWith(".jpg") || lowerPath.endsWith(".png") ||
                    lowerPath.endsWith(".tif") || lowerPath.endsWith(".gif") || lowerPath.endsWith(".webp") ||
                    realType.equalsIgnoreCase("bmp") || realType.equalsIgnoreCase("jpg") || realType.equalsIgnoreCase("png") ||
                    realType.equalsIgnoreCase("tif") || realType.equalsIgnoreCase("gif") ||
                    realType.equalsIgnoreCase("webp")) {
                fileEntity = new FileEntity();
                name = file.getName();
                fileEntity.setFilePath(fileAbsPath);
                fileEntity.setFileName(name);
                fileEntity.setCheck(false);
                fileEntity.setFileType(type);
                fileEntity.setFileRealType(realType);
                fileEntity.setFileLastModifiedTime(time);
                fileEntity.setFileSize(fileSize);
            }
        } else if ("102".equals(type)) {
            if (lowerPath.endsWith(".bmp") || lowerPath.endsWith(".jpg") || lowerPath.endsWith(".png") ||
                    lowerPath.endsWith(".tif") || lowerPath.endsWith(".gif") || lowerPath.endsWith(".webp") ||
                    realType.equalsIgnoreCase("bmp") || realType.equalsIgnoreCase("jpg") || realType.equalsIgnoreCase("png") ||
                    realType.equalsIgnoreCase("tif") || realType.equalsIgnoreCase("gif") ||
                    realType.equalsIgnoreCase("webp")) {
                fileEntity = new FileEntity();
                name = file.getName();
                fileEntity.setFilePath(fileAbsPath);
                fileEntity.setFileName(name);
                fileEntity.setCheck(false);
                fileEntity.setFileType(type);
                fileEntity.setFileRealType(realType);
                fileEntity.setFileLastModifiedTime(time);
                fileEntity.setFileSize(fileSize);
            }
        }
        // Null for any file that fits no branch, which is why every caller checks before posting.
        return fileEntity;
    }


    /**
     * File.lastModified gives 0 for a missing file or an I/O error, which formats as the epoch in
     * the device time zone.
     */
    public static String getFileLastModifiedTime(File file) {
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        // A new formatter per call keeps one SimpleDateFormat, which holds state while formatting,
        // from being shared by pool workers calling this method at once.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        cal.setTimeInMillis(time);

        return formatter.format(cal.getTime());
    }


}
