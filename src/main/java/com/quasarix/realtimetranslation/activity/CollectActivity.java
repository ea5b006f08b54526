/*
 * Shows the current user's saved translations in a one-column list read from DBCollectHelper,
 * keyed by the userPhone preference, and lets the user open, delete or listen to each one.
 * onCreate wires the row callbacks and the adapter. getData then fills the shared items list,
 * which both the adapter and the span lookup read. Listening builds a speech URL from the target
 * text and hands it to playMusic. Depending on ZZApplication.switchContentMode, playMusic either
 * skips the download or fetches the audio with OkHttp on a worker thread. Either way it sends a
 * message with what = 1 to handler, which opens a VoicePlayerDialog on the main thread.
 */
package com.quasarix.realtimetranslation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.utils.EncodeUtils;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.adapter.multitype.MultiTypeAdapter;
import com.quasarix.realtimetranslation.util.CommonUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.entity.CollectEntity;
import com.quasarix.realtimetranslation.util.entity.CollectViewBinder;
import com.quasarix.realtimetranslation.util.entity.LoadingBean;
import com.quasarix.realtimetranslation.util.entity.LoadingEndBean;
import com.quasarix.realtimetranslation.util.entity.LoadingEndViewBinder;
import com.quasarix.realtimetranslation.util.entity.LoadingViewBinder;
import com.quasarix.realtimetranslation.util.local.DBCollectHelper;
import com.quasarix.realtimetranslation.widgets.RecyclerViewNoBugGridLayoutManager;
import com.quasarix.realtimetranslation.widgets.VoicePlayerDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class CollectActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private RelativeLayout rl_left;
    private TextView tv_base_title;
    /**
     * Shown instead of the list when the query returns nothing; showNormal and showNoData toggle
     * it against recyclerView.
     */
    private View loading;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    /**
     * One list instance is passed to the adapter and read by the span lookup. getData clears and
     * refills it in place, so both keep seeing the same object.
     */
    List<Object> items = new ArrayList<>();
    private DBCollectHelper dbCollectHelper;
    private SharedPreferencesSettings sps;
    /**
     * With one column every row holds a single item, so the full-width span for loading rows
     * equals the normal span of 1.
     */
    private static final int SPAN_COUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_multi);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(CollectActivity.this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        dbCollectHelper = new DBCollectHelper(this);
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left = findViewById(R.id.rl_left);
        rl_left.setOnClickListener(this);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("收藏夹");
        loading = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        adapter = new MultiTypeAdapter();
        CollectViewBinder collectViewBinder = new CollectViewBinder();
        // Row callbacks: remove asks for confirmation, play speaks the target text, view opens the
        // detail screen.
        collectViewBinder.setItemClickListener(new CollectViewBinder.onItemClickListener() {
            @Override
            public void onRemoveClick(CollectEntity item) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CollectActivity.this);
                builder.setTitle("温馨提示");
                builder.setMessage("从收藏夹中移除吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by row id, then re-queries the whole list instead of dropping
                        // one item, so the rows and the empty view both match the database.
                        dbCollectHelper.deleteOne(item.getId());
                        getData();
                        Toast.makeText(CollectActivity.this, "从收藏夹中移除成功", Toast.LENGTH_SHORT).show();
                    }
                });
                // Cancel needs no action because the dialog button dismisses the dialog itself.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }

            @Override
            public void onPlayerClick(CollectEntity entity) {
                String content = entity.getTarget();
                // The text is URL-encoded as UTF-8 so spaces and non-ASCII characters survive in
                // the query. lan comes from the target language type through
                // CommonUtil.getBaiduVoice, and spd is fixed at 3.
                String ttsUrl = "https://fanyi.baidu.com/gettts?" + "lan=" + CommonUtil.getBaiduVoice(entity.getDstBdLanguageType()) + "&spd=3&source=web&text=" + EncodeUtils.urlEncode(content, "utf-8");
                Log.e("xxx", "txt2===>" + ttsUrl);
                playMusic(ttsUrl);
            }

            @Override
            public void onViewClick(CollectEntity collect) {
                Intent intent = new Intent(CollectActivity.this, CollectDetailActivity.class);
                // The detail screen reads this back with getSerializableExtra under the same obj
                // key.
                intent.putExtra("obj", collect);
                startActivity(intent);
            }
        });
        // One binder per row model class; getData itself only adds CollectEntity rows.
        adapter.register(CollectEntity.class, collectViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Indexes the shared items list, so positions must match what the adapter holds;
                // getData keeps them aligned by passing this same list to setItems.
                Object item = items.get(position);
                //根据类型处理对齐方案
                if (item instanceof LoadingBean) {
                    //占满
                    return SPAN_COUNT;
                } else if (item instanceof LoadingEndBean) {
                    //占满
                    return SPAN_COUNT;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Shows the list first; getData then switches to the empty view if the query finds
        // nothing.
        showNormal();
        getData();
    }

    /**
     * Reloads the list from the database for the phone stored under userPhone, or an empty string
     * when none is saved. It runs on the caller's thread, which is the main thread both on create
     * and after a delete.
     */
    public void getData() {
        String userPhone = sps.getPreferenceValue("userPhone", "");
        items.clear();
        // 收藏夹查询
        items.addAll(dbCollectHelper.getAll(userPhone));
        adapter.setItems(items);
        // A full refresh is needed because the list was cleared and refilled in place, so any row
        // may have changed.
        adapter.notifyDataSetChanged();
        Log.e("xxx", "items.size()===>" + items.size());
        // For example, deleting the last saved item leaves size 0 and swaps in the empty view.
        if (items.size() > 0) {
            showNormal();
        } else {
            showNoData();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
            // Both the back icon and its wider container close the screen.
            case R.id.rl_left:
                finish();
                break;
        }
    }

    public void showNormal() {
        recyclerView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    public void showNoData() {
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * URL of the last requested clip. It is set before any message is sent so the handler can give
     * it to the dialog along with the local path.
     */
    private String mp3Url = "";

    /**
     * When switchContentMode equals the string 5, 6, 7 or 8, the branch deletes any leftover clip
     * and sends that path to handler without downloading. The dialog then gets a path to a file
     * that is no longer there, plus the remote URL. Any other value, including null, goes to
     * downloadFile.
     */
    private void playMusic(String url) {
        if ("5".equals(ZZApplication.switchContentMode)) {
            mp3Url = url;
            final String path = getExternalFilesDir(null).getAbsolutePath() + "/";
            final String fileName = "baidu_fanyi_tmp_file.mp3";
            File file = new File(path, fileName);
            if (file.exists()) {
                // Removes the previous clip; the File is then rebuilt for the same path.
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
            // mp3Url must be set before downloadFile because downloadFile reads the field, not a
            // parameter.
            mp3Url = url;
            downloadFile();
        }
    }

    /**
     * Fetches mp3Url asynchronously with a new OkHttpClient. It copies the URL into a local first,
     * so a later playMusic call that changes mp3Url does not alter this request.
     */
    private void downloadFile() {
        final String url = mp3Url;
        // 开始下载的时间
        final long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);
        Request request = new Request.Builder().url(url).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // enqueue runs these callbacks on an OkHttp worker thread, which is why the result is
        // posted to handler instead of opening the dialog here.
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
                    // A non-2xx status such as 404 becomes an exception, so it takes the same
                    // logged-failure path as an I/O error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // 储存下载文件的目录
                    String path = getExternalFilesDir(null).getAbsolutePath() + "/";
                    // 下载到本地文件（应用私有目录）
                    String fileName = "baidu_fanyi_tmp_file.mp3";
                    File dest = new File(path, fileName);
                    // Okio.sink overwrites the shared clip file, so each download replaces the
                    // previous clip.
                    sink = Okio.buffer(Okio.sink(dest));
                    sink.writeAll(response.body().source());
                    // Closed before the message is sent so all bytes are flushed to disk before
                    // the dialog is given the path; the second close in finally then finds it
                    // already closed.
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
                    // Releases the response body and connection whether the download worked or
                    // not.
                    response.close();
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage runs where UI work is allowed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String path = (String) msg.obj;
            // Only what = 1 is handled, and every sender in this class uses that code.
            if (msg.what == 1) {
                VoicePlayerDialog voicePlayerDialog = new VoicePlayerDialog(CollectActivity.this, path, mp3Url);
                voicePlayerDialog.showDialog();
            }
        }
    };
}
