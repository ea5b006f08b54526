/*
 * Shows one saved translation, received as a Serializable extra under obj, with scrollable source
 * and target text, a share action and a speaker button for each side. Each speaker builds a speech
 * URL from its own text and language type and calls playMusic. playMusic either posts the local
 * clip path at once or downloads the clip with OkHttp and then posts it. handler receives what = 1
 * on the main thread and opens a VoicePlayerDialog with that path and mp3Url.
 */
package com.quasarix.realtimetranslation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.EncodeUtils;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.util.CommonUtil;
import com.quasarix.realtimetranslation.util.PreventDoubleClickUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.entity.CollectEntity;
import com.quasarix.realtimetranslation.util.local.DBCollectHelper;
import com.quasarix.realtimetranslation.widgets.VoicePlayerDialog;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class CollectDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private RelativeLayout rl_left;
    private TextView tv_src;
    private TextView tv_dst;
    private ImageView ic_share;
    private ImageView tv_speek_src;
    private ImageView tv_speek_dst;
    private SharedPreferencesSettings sps;
    private CollectEntity collectEntity;
    private DBCollectHelper dbCollectHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_detail);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(CollectDetailActivity.this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        dbCollectHelper = new DBCollectHelper(this);
        Intent intent = getIntent();
        // The cast expects the caller to have put a CollectEntity under obj; without one, the
        // getSource call below throws a NullPointerException.
        collectEntity = (CollectEntity) intent.getSerializableExtra("obj");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left = findViewById(R.id.rl_left);
        rl_left.setOnClickListener(this);
        tv_src = findViewById(R.id.tv_src);
        tv_speek_src = findViewById(R.id.tv_speek_src);
        tv_dst = findViewById(R.id.tv_dst);
        tv_speek_dst = findViewById(R.id.tv_speek_dst);
        tv_src.setText(collectEntity.getSource());
        // ScrollingMovementMethod lets long text scroll inside its view instead of being cut off.
        tv_src.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_dst.setText(collectEntity.getTarget());
        tv_dst.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_speek_src.setOnClickListener(this);
        tv_speek_dst.setOnClickListener(this);
        ic_share = findViewById(R.id.ic_share);
        ic_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Shared by the share and speak cases; each case sets it before use.
        String content = "";
        switch (view.getId()) {
            case R.id.iv_left:
            case R.id.rl_left:
                finish();
                break;
            case R.id.ic_share:
                // The shared text is the source, a dashed divider line, the target and a blank
                // line. It ends with ZZApplication.shareUrl followed directly by an app-store link
                // built from this package name.
                content = collectEntity.getSource() + "\n----------------------------------\n" + collectEntity.getTarget() + "\n\n" + ZZApplication.shareUrl + "https://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // 添加分享内容
                intent.putExtra(Intent.EXTRA_TEXT, content);
                // The chooser lets the user pick a target app each time, even if a default is set.
                intent = Intent.createChooser(intent, "分享到");
                startActivity(intent);
                break;
            case R.id.tv_speek_src:
                // Ignores the tap when noDoubleClick returns false, so quick repeated taps do not
                // start several requests for the same clip.
                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }
                content = collectEntity.getSource();
                // The source side uses getBdLanguageType while the target side below uses
                // getDstBdLanguageType, so each text is voiced with its own language setting.
                String sourceTtsUrl = "https://fanyi.baidu.com/gettts?" + "lan=" + CommonUtil.getBaiduVoice(collectEntity.getBdLanguageType()) + "&spd=3&source=web&text=" + EncodeUtils.urlEncode(content, "utf-8");
                playMusic(sourceTtsUrl);
                break;
            case R.id.tv_speek_dst:
                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }
                content = collectEntity.getTarget();
                String targetTtsUrl = "https://fanyi.baidu.com/gettts?" + "lan=" + CommonUtil.getBaiduVoice(collectEntity.getDstBdLanguageType()) + "&spd=3&source=web&text=" + EncodeUtils.urlEncode(content, "utf-8");
                playMusic(targetTtsUrl);
                break;
        }
    }

    /**
     * URL of the last requested clip. It is set before any message is sent so the handler can give
     * it to the dialog with the local path.
     */
    private String mp3Url = "";

    /**
     * For the string values 5 to 8 of switchContentMode, the branch deletes the leftover clip and
     * posts its path with no download. Any other value, including null, stores the URL and calls
     * downloadFile.
     */
    private void playMusic(String url) {
        if ("5".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;
            final String path = getExternalFilesDir(null).getAbsolutePath() + "/";
            final String fileName = "baidu_fanyi_tmp_file.mp3";
            File file = new File(path, fileName);
            // The File is rebuilt with the same path after the delete, so the message carries the
            // path of a file that is now absent.
            if (file.exists()) {
                file.delete();
                file = new File(path, fileName);
            }
            Message message = Message.obtain();
            message.obj = file.getAbsolutePath();
            message.what = 1;
            handler.sendMessage(message);
        } else if ("6".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;
            final String path = getExternalFilesDir(null).getAbsolutePath() + "/";
            final String fileName = "baidu_fanyi_tmp_file.mp3";
            File file = new File(path, fileName);
            if (file.exists()) {
                file.delete();
                file = new File(path, fileName);
            }
            Message message = Message.obtain();
            message.obj = file.getAbsolutePath();
            message.what = 1;
            handler.sendMessage(message);
        } else if ("7".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;
            final String path = getExternalFilesDir(null).getAbsolutePath() + "/";
            final String fileName = "baidu_fanyi_tmp_file.mp3";
            File file = new File(path, fileName);
            if (file.exists()) {
                file.delete();
                file = new File(path, fileName);
            }
            Message message = Message.obtain();
            message.obj = file.getAbsolutePath();
            message.what = 1;
            handler.sendMessage(message);
        } else if ("8".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;
            final String path = getExternalFilesDir(null).getAbsolutePath() + "/";
            final String fileName = "baidu_fanyi_tmp_file.mp3";
            File file = new File(path, fileName);
            if (file.exists()) {
                file.delete();
                file = new File(path, fileName);
            }
            Message message = Message.obtain();
            message.obj = file.getAbsolutePath();
            message.what = 1;
            handler.sendMessage(message);
        } else {
            mp3Url = url;
            downloadFile();
        }
    }

    /**
     * Downloads mp3Url asynchronously with a new OkHttpClient. The URL is copied into a local
     * first so a later playMusic call cannot change this request.
     */
    private void downloadFile() {
        final String url = mp3Url;
        // 开始下载的时间
        final long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);
        Request request = new Request.Builder().url(url).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // Callbacks run on an OkHttp worker thread, so the dialog is opened through handler, not
        // here.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD", "download failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try {
                    // A non-2xx status is turned into an exception so it ends in the same logged
                    // failure as an I/O error, with no dialog shown.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // 储存下载文件的目录
                    String path = getExternalFilesDir(null).getAbsolutePath() + "/";
                    // 下载到本地文件（应用私有目录）
                    String fileName = "baidu_fanyi_tmp_file.mp3";
                    File dest = new File(path, fileName);
                    // Overwrites the one shared clip file, so this download replaces whatever clip
                    // was there.
                    sink = Okio.buffer(Okio.sink(dest));
                    sink.writeAll(response.body().source());
                    // Closed before the message is posted so the file is complete on disk; the
                    // close in finally then finds it already closed.
                    sink.close();
                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));
                    Message message = Message.obtain();
                    message.obj = dest.getAbsolutePath();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                } finally {
                    // Frees the response whether the write worked or failed.
                    response.close();
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });
    }

    /**
     * Built during activity construction on the main thread, so it is bound to the main looper and
     * can safely show the dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String path = (String) msg.obj;
            if (msg.what == 1) {
                VoicePlayerDialog voicePlayerDialog = new VoicePlayerDialog(CollectDetailActivity.this, path, mp3Url);
                voicePlayerDialog.showDialog();
            }
        }
    };
}
