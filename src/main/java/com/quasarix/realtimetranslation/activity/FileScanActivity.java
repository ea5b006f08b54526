/*
 * Lets the user pick a Word, PDF, PPT, Excel or text file found under external storage and returns
 * its path to the caller. onCreate sets up a 4-column grid and hands the storage root and the type
 * code to ScanMulThreadUtil together with mhandler. The scanner reports back through mhandler:
 * message 1 carries one FileEntity, which is appended to fileList if it is non-empty, and message
 * 3 ends the progress display. fileList is shared by the handler and the adapter. Tapping a cell
 * puts the file's path into the launching intent as "data_return" and finishes with RESULT_OK.
 */
package com.quasarix.realtimetranslation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.util.ScanMulThreadUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.entity.FileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileScanActivity extends BaseActivity implements View.OnClickListener {
    private String name;
    /**
     * Category code from the launching intent ("3" Word, "4" PDF, "5" PPT, "6" Excel, "9" text);
     * it picks the title, the filter passed to the scanner and the icon drawn in each cell.
     */
    private String type;
    private ImageView return_index;
    private TextView tv_title;
    private RecyclerView id_recyclerview;
    private TextView tv_tips;
    private ProgressBar pb_tips;
    /**
     * Backing list of the grid, written only by mhandler and read by the adapter; both run on the
     * main thread, so no locking is used.
     */
    private List<FileEntity> fileList = new ArrayList<>();
    private RecyclerViewGridAdapter recyclerViewGridAdapter;
    private SharedPreferencesSettings sps;
    private View v_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.white));
        //取消状态栏减色
        StatusBarCompat.cancelLightStatusBar(this);

        sps = new SharedPreferencesSettings(this);
        id_recyclerview = (RecyclerView) findViewById(R.id.id_recyclerview);
        v_empty =  findViewById(R.id.v_empty);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        id_recyclerview.setLayoutManager(layoutManager);
        recyclerViewGridAdapter = new RecyclerViewGridAdapter(this);
        id_recyclerview.setAdapter(recyclerViewGridAdapter);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        pb_tips = (ProgressBar) findViewById(R.id.pb_tips);
        // The grid stays hidden until mhandler adds the first entry, so an empty grid is never
        // shown while scanning.
        id_recyclerview.setVisibility(View.GONE);

        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");

        sps = new SharedPreferencesSettings(this);
        return_index = (ImageView) findViewById(R.id.return_index);
        return_index.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);

        //多线程加载
        ScanMulThreadUtil threadUtil = new ScanMulThreadUtil(mhandler, this);

        File storageRoot = Environment.getExternalStorageDirectory();
        // The storage root is added only if it exists, so the scan can start with no roots.
        List<File> scanRoots=new ArrayList<>();
        try {
            if(storageRoot.exists()){
                scanRoots.add(storageRoot);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Each known code sets the title, clears fileList and starts the scan with the same code;
        // any other code starts no scan, so the progress bar and tip text stay as laid out.
        switch (type){
            case "3"://word
                tv_title.setText("Word文件");
                this.fileList.clear();
                threadUtil.getFilesNew(scanRoots, type);
                break;
            case "4"://pdf
                tv_title.setText("PDF文件");
                this.fileList.clear();
                threadUtil.getFilesNew(scanRoots, type);
                break;
            case "5"://ppt
                tv_title.setText("PPT文件");
                this.fileList.clear();
                threadUtil.getFilesNew(scanRoots, type);
                break;
            case "6"://excel
                tv_title.setText("Excel文件");
                this.fileList.clear();
                threadUtil.getFilesNew(scanRoots, type);
                break;
            case "9"://txt
                tv_title.setText("文本文件");
                this.fileList.clear();
                threadUtil.getFilesNew(scanRoots, type);
                break;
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
     * Created with the no-argument constructor on the main thread, so handleMessage runs there and
     * may safely change fileList and the views.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    FileEntity entity = (FileEntity) data.getSerializable("obj");
                    File file = new File(entity.getFilePath());
                    try {
                        // Entries whose file measures 0 bytes or does not exist are dropped, for
                        // example an empty .txt; if measuring throws an unchecked exception the
                        // entry is listed anyway.
                        if(getFileSize(file)>0) {
                            fileList.add(entity);
                            // Notifying the single inserted position lets the grid append one cell
                            // without rebinding the whole list.
                            recyclerViewGridAdapter.notifyItemInserted(fileList.size() - 1);
                        }
                    }catch (Exception e){
                        fileList.add(entity);
                        recyclerViewGridAdapter.notifyItemInserted(fileList.size() - 1);
                    }
                        // Shows the grid once anything is listed; it is never hidden again after
                        // that, since entries are only added.
                        if (fileList.size() > 0) {
                            id_recyclerview.setVisibility(View.VISIBLE);
                        } else {
                            id_recyclerview.setVisibility(View.GONE);
                        }
                    break;
                // Scan finished: the empty view is shown only if nothing was kept, and the tip
                // switches to green "search complete" while the progress bar is removed.
                case 3:
                    if (fileList.size() > 0) {
                        v_empty.setVisibility(View.GONE);
                    }else{
                        v_empty.setVisibility(View.VISIBLE);
                    }
                    tv_tips.setText("深度检索完成");
                    tv_tips.setTextColor(Color.parseColor("#01d169"));
                    pb_tips.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Reads the outer fileList directly rather than holding its own copy, so every change to
     * fileList must be followed by a notify call for the grid to stay in step.
     */
    class RecyclerViewGridAdapter extends RecyclerView.Adapter<RecyclerViewGridAdapter.GridViewHolder> {
        private Context mContext;

        public RecyclerViewGridAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the cell's layout params come from the grid layout
            // manager rather than from the parent.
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
            private ImageView iv_icon;
            private TextView tv_name;

            public GridViewHolder(View itemView) {
                super(itemView);
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                cv_root = (CardView) itemView.findViewById(R.id.cv_root);
            }

            public void setData(final FileEntity item) {
                tv_name.setText(item.getFileName());
                // All cells share one icon chosen by the screen's type code, not by the individual
                // file's extension.
                if ("3".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.file_docx).into(iv_icon);
                } else if ("4".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.file_pdf).into(iv_icon);
                } else if ("9".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.sobot_icon_file_txt).into(iv_icon);
                } else if ("6".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.file_xlsx).into(iv_icon);
                } else if ("5".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.sobot_icon_file_ppt).into(iv_icon);
                }
                // The listener is set again on every bind so a recycled cell always returns the
                // item it currently shows.
                cv_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            doClick(item);
                    }
                });
            }

            public void doClick(FileEntity item) {
                // Same five codes that start a scan in onCreate, so any listed cell passes this
                // check.
                if ("3".equals(type) || "4".equals(type) || "9".equals(type) || "6".equals(type)|| "5".equals(type)) {
                    // The launching intent is reused as the result, so the caller gets back its
                    // own extras plus "data_return".
                    Intent intent = getIntent();
                    intent.putExtra("data_return",item.getFilePath());
                    //设置返回数据
                    FileScanActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }


    /**
     * Returns the stream's available() count as the size, or 0 when the file is missing or cannot
     * be opened; an IOException is printed and also yields 0.
     */
    public long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                size = fis.available();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Returns false only when the stored "vipState" is exactly "0"; a missing or empty value
     * becomes "" and returns true, as does any other value such as "1".
     */
    public boolean isVip() {
        String flag = "";
        String news = sps.getPreferenceValue("vipState", "");
        if (!TextUtils.isEmpty(news)) {
            flag = news;
        }
        if ("0".equals(flag)) {
            return false;
        } else {
            return true;
        }
    }
}
