/*
 * Shows a playback dialog for a translation's audio and plays either a local MP3 or speech
 * produced by a remote service. showDialog builds the dialog with a spinner and plays mp3Path when
 * that file has content; otherwise it calls httpPostPeiYinMaker. That method posts the text from
 * mp3Url, and its callback passes the returned id to queryMp3UrlAndPlay, whose callback passes the
 * audio URL to downloadFile, which saves the file and prepares the shared mediaPlayer. The
 * prepared listener starts playback and swaps the spinner for the icon, completion dismisses the
 * dialog, and the dismiss listener stops and releases the player. The network methods dismiss
 * mDialog on failure, so showDialog must run before them.
 */
package com.quasarix.realtimetranslation.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

public class VoicePlayerDialog {

    private Dialog mDialog;
    private Context context;
    private ImageView im_voice_play;
    private ProgressBar pb_tips;
    /**
     * One player is shared by showDialog, its listeners and the main-thread callback in
     * downloadFile; the dismiss listener releases it.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * mp3Path is checked first; mp3Url is read only for its "lan=" and "text=" parts when the
     * local file has no content.
     */
    private String mp3Path, mp3Url;


    public VoicePlayerDialog(Context context, String path, String url) {
        this.mp3Path = path;
        this.context = context;
        this.mp3Url = url;
    }

    public void showDialog() {
        // While the dialog is visible, a second call returns here instead of building another
        // dialog over it.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        // 对话框显示具体位置等设置
        mDialog = new Dialog(this.context, R.style.pub_dialog);

        View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_voice_play, null);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));

        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(contentView);
        mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);

        mDialog.getWindow().getAttributes();
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Every end of playback or failure goes through dismiss, so stopping and releasing the
        // player in this one place covers all paths; the try keeps an error from stop or release
        // from escaping the callback.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        im_voice_play = mDialog.findViewById(R.id.im_voice_play);
        Glide.with(context).load(R.mipmap.icon_voice_play).into(im_voice_play);
        pb_tips = mDialog.findViewById(R.id.pb_tips);
        // The spinner stays visible while a file is fetched or prepared; onPrepared hides it and
        // shows the icon.
        im_voice_play.setVisibility(View.GONE);
        pb_tips.setVisibility(View.VISIBLE);

        mDialog.show();

        // Registered before any prepare call, so both the local-file path and the downloaded-file
        // path start playback through this listener rather than calling start themselves.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                im_voice_play.setVisibility(View.VISIBLE);
                pb_tips.setVisibility(View.GONE);
            }
        });
        // Dismissing here triggers the dismiss listener, which stops and releases the player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mDialog.dismiss();
            }
        });
        try {
            Log.i("xxx", "=======mp3Path==" + mp3Path);
            Log.i("xxx", "=======mp3Path.size==" + new File(mp3Path).length());
            // File.length returns 0 for a missing file as well as an empty one, so both cases go
            // to remote synthesis.
            if (new File(mp3Path).length() > 0) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mp3Path);
                mediaPlayer.prepare();
            } else {
                // In mode "444" no synthesis is requested and the dialog just closes.
                if (!"444".equals(ZZApplication.switchContentMode)) {
                    String zhuBoId = getZhuBoIdByMp3Url();
                    httpPostPeiYinMaker(zhuBoId);
                } else {
                    try {
                        mDialog.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            try {
                mDialog.dismiss();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }

    }

    /**
     * Returns the voice id sent as zhubo_id, chosen by the first "lan=" substring found in mp3Url,
     * checked in the order written. For example, a URL containing "lan=jp&text=hi" gives "81".
     * Both "cte" and "cht" give "74", and a URL that matches none of these falls back to "169",
     * the same id as "pt".
     */
    public String getZhuBoIdByMp3Url() {
        if (mp3Url.contains("lan=zh")) {
            return "37";
        } else if (mp3Url.contains("lan=uk")) {
            return "66";
        } else if (mp3Url.contains("lan=cte") || mp3Url.contains("lan=cht")) {
            return "74";
        } else if (mp3Url.contains("lan=de")) {
            return "174";
        } else if (mp3Url.contains("lan=spa")) {
            return "175";
        } else if (mp3Url.contains("lan=fra")) {
            return "170";
        } else if (mp3Url.contains("lan=id")) {
            return "83";
        } else if (mp3Url.contains("lan=it")) {
            return "172";
        } else if (mp3Url.contains("lan=jp")) {
            return "81";
        } else if (mp3Url.contains("lan=kor")) {
            return "171";
        } else if (mp3Url.contains("lan=may")) {
            return "84";
        } else if (mp3Url.contains("lan=pt")) {
            return "169";
        } else if (mp3Url.contains("lan=ru")) {
            return "176";
        } else if (mp3Url.contains("lan=th")) {
            return "173";
        } else if (mp3Url.contains("lan=vie")) {
            return "177";
        }
        return "169";
    }


    /**
     * Runs on the main thread from showDialog. It builds and checks the text, then posts it
     * asynchronously; success hands the returned id to queryMp3UrlAndPlay on OkHttp's callback
     * thread.
     */
    public void httpPostPeiYinMaker(String zhubo_id) {
        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            SharedPreferencesSettings preferencesSettings = new SharedPreferencesSettings(context);
            // The stored token is sent as-is in the Authorization header; with no stored value it
            // is the empty string.
            String token = preferencesSettings.getPreferenceValue("tokenid", "");

            // Takes the part of mp3Url after the first "text=" and before any second one. For
            // example, "...&text=hi%20there" gives "hi%20there", which is decoded to "hi there". A
            // URL with no "text=" uses a fixed placeholder sentence.
            String make_content = mp3Url.contains("text=") ? mp3Url.split("text=")[1] : "请输入要朗读的内容";
            // Each "#!200ms#" marker is 8 characters, so the two markers add 16 to the length
            // checked below.
            make_content = "#!200ms#" + URLDecoder.decode(make_content, "UTF-8") + "#!200ms#";
            // The limit depends on switchContentMode: "2" or "6" give 200, "3" or "7" give 500,
            // "4" or "8" give 1000, and any other mode keeps 100.
            int maxZiShu = 100;
            if ("1".equals(ZZApplication.switchContentMode)) {
            }
            if ("2".equals(ZZApplication.switchContentMode)) {
                maxZiShu = 200;
            }
            if ("3".equals(ZZApplication.switchContentMode)) {
                maxZiShu = 500;
            }
            if ("4".equals(ZZApplication.switchContentMode)) {
                maxZiShu = 1000;
            }

            if ("5".equals(ZZApplication.switchContentMode)) {
                maxZiShu = 100;
            }
            if ("6".equals(ZZApplication.switchContentMode)) {
                maxZiShu = 200;
            }
            if ("7".equals(ZZApplication.switchContentMode)) {
                maxZiShu = 500;
            }
            if ("8".equals(ZZApplication.switchContentMode)) {
                maxZiShu = 1000;
            }

            // With the default limit of 100, at most 84 decoded characters fit, because of the
            // markers. Longer text closes the dialog without sending any request.
            if (make_content.length() > maxZiShu) {
                try {
                    mDialog.dismiss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return;
            }
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("zhubo_id", zhubo_id);
            jsonParam.put("make_content", make_content);
            jsonParam.put("make_speed", "50");
            jsonParam.put("make_volume", "95");
            jsonParam.put("make_intonation", "50");
            jsonParam.put("make_music_volume", "20");
            jsonParam.put("make_music_url", "");
            jsonParam.put("zhubo_morale_style", "");

            MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(jsonParam.toString(), jsonType);
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://tts.example:8099/peiyin/PeiYinMake")
                    .addHeader("Authorization", token)
                    .addHeader("Content-Type", "application/json")
                    .post(requestBody)
                    .build();
            // OkHttp delivers these callbacks on a background thread, so closing the dialog is
            // posted to the main looper.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                            }
                        });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The response must be JSON with a string "data" field holding the history
                        // id; a missing field or invalid JSON throws and closes the dialog.
                        String responseValue = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseValue);
                        String historyId = jsonObject.getString("data");
                        Log.e("xxx", "====data==" + historyId);
                        // Called from the background thread; this method only enqueues another
                        // request.
                        queryMp3UrlAndPlay(historyId);

                    } catch (Exception e) {
                        try {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.dismiss();
                                }
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            try {
                mDialog.dismiss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }


    /**
     * Looks up the finished audio for a history id from the synthesis step and hands its URL to
     * downloadFile. Failures at any stage close the dialog.
     */
    public void queryMp3UrlAndPlay(String historyId) {
        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            SharedPreferencesSettings preferencesSettings = new SharedPreferencesSettings(context);
            String token = preferencesSettings.getPreferenceValue("tokenid", "");

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("history_id", historyId);

            MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(jsonParam.toString(), jsonType);

            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://tts.example:8099/peiyin/PeiYinMakeQueryById")
                    .addHeader("Authorization", token)
                    .addHeader("Content-Type", "application/json")
                    .post(requestBody)
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                            }
                        });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String responseValue = response.body().string();
                        Log.e("xxx", "====responseValue==" + responseValue);
                        JSONObject jsonObject = new JSONObject(responseValue);
                        // Expects the URL at data.resultAudioUrl; any other shape throws and
                        // closes the dialog.
                        String resultAudioUrl = jsonObject.getJSONObject("data").getString("resultAudioUrl");
                        downloadFile(resultAudioUrl);
                    } catch (Exception e) {
                        try {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.dismiss();
                                }
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Unlike the outer catch in httpPostPeiYinMaker, this one posts the dismiss, because
            // this method runs on OkHttp's callback thread rather than the main thread.
            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Downloads the synthesized audio, writes it to a local file, then prepares the shared player
     * on the main thread. The prepared listener in showDialog then starts playback.
     */
    private void downloadFile(String url) {

        // 初始化OkHttpClient
        OkHttpClient client = new OkHttpClient();
        // Used only to log the total download time on success.
        long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);
        // 创建请求
        Request request = new Request.Builder()
                .url(url)
                .build();
        // 创建一个Call对象
        Call call = client.newCall(request);
        // 异步执行请求，并在回调中处理响应结果
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD", "download failed");
                try {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try {
                    // A response that is not 2xx is turned into an exception so it takes the same
                    // dismiss path as other failures.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String baseDir = context.getExternalFilesDir(null).getAbsolutePath() + "/";
                    // Each download overwrites the same fixed file in the app's external files
                    // directory.
                    File dest = new File(baseDir, "baidu_fanyi_tmp_file.mp3");
                    sink = Okio.buffer(Okio.sink(dest));
                    // 将响应内容写入到文件中
                    sink.writeAll(response.body().source());
                    // The file is closed before playback is posted, so the player reads a fully
                    // written file.
                    sink.close();
                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));
                    // The player is prepared on the main thread, like in showDialog, and the
                    // prepared listener there starts playback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(dest.getAbsolutePath());
                                mediaPlayer.prepare();
                            } catch (Exception e) {
                                mDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                    try {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                            }
                        });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    // Covers failure paths where the close above was never reached.
                    if (sink != null) {
                        sink.close();
                    }
                    // The response is closed on every path, success or failure.
                    response.close();
                }
            }
        });
    }
}
