/*
 * Lists the files stored under <external storage>/androidinforecover/<name>/ in a 4-column grid
 * and opens one when tapped. onCreate reads the type code and name from the intent, sets the title
 * and path tip, and starts ScanUtil on that folder with mhandler. Each message 1 from the scan
 * appends one FileEntity to fileList and hides the empty view. The adapter draws cells from
 * fileList and routes taps by type: videos to Activity_Video, documents and archives to QbSdk's
 * file reader, images to Activity_Image.
 */
package com.quasarix.realtimetranslation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.util.ScanUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.entity.FileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileScanRestoreActivity extends BaseActivity implements View.OnClickListener {
    private String name;
    /**
     * Category code from the intent: "1" through "10" choose the icon and tap action per cell,
     * while "11" and "12" only change the title wording and hide the folder tip.
     */
    private String type;
    private ImageView return_index;
    private TextView tv_title;
    private RecyclerView id_recyclerview;
    private View v_empty;
    private TextView tips_top;
    private List<FileEntity> fileList = new ArrayList<>();
    private RecyclerViewGridAdapter recyclerViewGridAdapter;
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filestore);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        id_recyclerview = (RecyclerView) findViewById(R.id.id_recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        id_recyclerview.setLayoutManager(layoutManager);
        recyclerViewGridAdapter = new RecyclerViewGridAdapter(this);
        id_recyclerview.setAdapter(recyclerViewGridAdapter);
        v_empty = findViewById(R.id.v_empty);
        // Visible from the start and hidden by mhandler on the first entry; with no entries it
        // simply stays.
        v_empty.setVisibility(View.VISIBLE);
        tips_top = (TextView) findViewById(R.id.tips_top);
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");

        sps = new SharedPreferencesSettings(this);
        return_index = (ImageView) findViewById(R.id.return_index);
        return_index.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("已恢复"+name);
        // The tip spells out the folder the scan below reads, so the name extra must match the
        // subfolder name exactly.
        tips_top.setText("已恢复的"+name+"文件\n是存在手机存储(内部存储)的根目录下\n/androidinforecover/"+name+"/文件夹中");

        ScanUtil scanUtil = new ScanUtil(mhandler,this);
        String path = Environment.getExternalStorageDirectory().getPath();
        // Cleared before scanning so a fresh scan never appends to stale entries.
        fileList.clear();
        // The folder path is built by string concatenation, so a null name gives a folder
        // literally named "null".
        scanUtil.getFiles(new File(path+"/androidinforecover/" + name + "/"), type);

        // For the "oppo" channel with ads off, the wording says exported rather than restored,
        // except for types "11" and "12", whose title keeps the restored wording; with ads on the
        // default texts are set again unchanged.
        if("oppo".equals(ZZApplication.qudao)){
            if(ZZApplication.isShowAd){
                tv_title.setText("已恢复"+name);
                tips_top.setText("已恢复的"+name+"文件\n是存在手机存储(内部存储)的根目录下\n/androidinforecover/"+name+"/文件夹中");
            }else{
                if("11".equals(type)||"12".equals(type)){
                    tv_title.setText("已恢复"+name);
                }else{
                    tv_title.setText("已导出"+name);
                }
                tips_top.setText("已导出的"+name+"文件\n是存在手机存储(内部存储)的根目录下\n/androidinforecover/"+name+"/文件夹中");
            }
        }
        Log.e("xxx","FileScanRestoreActivity.type==>"+type);
        // Types "11" and "12" hide the folder tip entirely, which also covers the text set in the
        // channel branch above.
        if("11".equals(type)||"12".equals(type)){
            tips_top.setVisibility(View.GONE);
        }else{
            tips_top.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_index:
                finish();
                break;
        }
    }

    /**
     * Only message 1 is handled; there is no end-of-scan state here, so the screen never shows a
     * finished tip.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    FileEntity entity = (FileEntity) data.getSerializable("obj");
                    fileList.add(entity);
                    recyclerViewGridAdapter.notifyItemInserted(fileList.size() - 1);
                    // The size check is always true right after an add, so the first entry hides
                    // the empty view and later ones keep it hidden.
                    if (fileList.size() > 0) {
                        v_empty.setVisibility(View.GONE);
                    }else{
                        v_empty.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Like the other screen's adapter, it reads the outer fileList directly, so changes to
     * fileList need a notify call to reach the grid.
     */
    class RecyclerViewGridAdapter extends RecyclerView.Adapter<RecyclerViewGridAdapter.GridViewHolder> {
        private Context mContext;

        public RecyclerViewGridAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(mContext, R.layout.item_files, null);
            return new GridViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final GridViewHolder holder, final int position) {
            holder.setData(fileList.get(position));
        }

        @Override
        public int getItemCount() {
            return null != fileList ? fileList.size() : 0;

        }

        public class GridViewHolder extends RecyclerView.ViewHolder {
            private CardView cv_root;
            /**
             * The selection mark bound from isCheck, though setData hides it after setting the
             * image.
             */
            private ImageView checkbox;
            private ImageView iv_icon;
            private ImageView icon_play;
            private TextView tv_name;

            public GridViewHolder(View itemView) {
                super(itemView);
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                icon_play =(ImageView) itemView.findViewById(R.id.icon_play);
                checkbox = (ImageView) itemView.findViewById(R.id.checkbox);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                cv_root = (CardView) itemView.findViewById(R.id.cv_root);
            }

            public void setData(final FileEntity item) {
                tv_name.setText(item.getFileName());
                // The checked or unchecked image is chosen first, then the view is hidden, so
                // selection state is never visible here.
                if (item.isCheck) {
                    checkbox.setImageResource(R.drawable.rb_s);
                } else {
                    checkbox.setImageResource(R.drawable.rb_n);
                }
                checkbox.setVisibility(View.GONE);

                // Types "1", "8" and "10" load a per-item image (the video thumbnail bitmap or the
                // file itself); the others use one fixed icon per type, and the play badge appears
                // only for "1".
                if ("1".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(item.getBitmap()).into(iv_icon);
                    icon_play.setVisibility(View.VISIBLE);
                } else if ("2".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.file_voice).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("3".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.file_docx).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("4".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.file_pdf).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                }else if ("5".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.sobot_icon_file_ppt).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                }else if ("6".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.file_xlsx).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                }else if ("7".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.file_zip).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                }else if ("8".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(item.getFilePath()).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                }else if ("9".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.sobot_icon_file_txt).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                }else if ("10".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(item.getFilePath()).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                }
                // The listener is set on every bind so a recycled cell opens the item it currently
                // shows.
                cv_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tap routing mirrors the icon choice: "2" does nothing, and "11", "12" or
                        // unknown codes fall through all branches without acting.
                        if ("1".equals(type)) {
                            Intent intent = new Intent(FileScanRestoreActivity.this, Activity_Video.class);
                            intent.putExtra("path", item.getFilePath());
                            startActivity(intent);
                        } else if ("2".equals(type)) {
                        } else if ("3".equals(type) || "4".equals(type) || "5".equals(type)|| "6".equals(type)
                                || "7".equals(type)|| "9".equals(type)) {
                            // Reader options for QbSdk: "style" "1", local-file mode and the top
                            // bar colour; the callback result is ignored.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("style", "1");
                            params.put("local", "true");
                            params.put("topBarBgColor", "#1890FF");
                            QbSdk.openFileReader(FileScanRestoreActivity.this, item.getFilePath(), params, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        } else if ("8".equals(type)||"10".equals(type)) {
                            // Types "8" and "10" open the file path in the image viewer, matching
                            // the path-based thumbnail drawn for them.
                            Intent intent = new Intent(FileScanRestoreActivity.this, Activity_Image.class);
                            intent.putExtra("path", item.getFilePath());
                            startActivity(intent);
                        }
                    }
                });
            }

        }
    }
}
