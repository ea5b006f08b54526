/*
 * onCreate reads the signed-in phone from preferences and loads that phone's history rows from the
 * local database. It sorts them by id, newest first, then shows either the list or the loading
 * view. The inner adapter binds each row and sends row taps and share taps to handOn. handOn turns
 * the stored target path into a content URI and starts a view intent, or a share chooser, for
 * another app.
 */
package com.quasarix.realtimetranslation.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.entity.FileTransHistory;
import com.quasarix.realtimetranslation.util.local.DBFileHistoryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's translated documents, newest first. Tapping a row opens its translated
 * file in another app; "分享" shares it.
 */
public class FileTransHistoryActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private View loading;
    /**
     * Filled once in onCreate. The adapter reads this list by position and keeps no copy of its
     * own, so any later change here needs a notify call on the adapter.
     */
    private final List<FileTransHistory> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_trans_history);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        findViewById(R.id.rl_left).setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        loading = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HistoryAdapter());

        // With no stored phone the lookup key is the empty string.
        String userPhone = new SharedPreferencesSettings(this).getPreferenceValue("userPhone", "");
        // The sort below parses ids as longs, so every id must be a numeric string. For example
        // "12" sorts above "9", where a string comparison would put "9" first.
        items.addAll(new DBFileHistoryHelper(this).getAll(userPhone));
        // getAll has no order: the newest row has the highest id
        items.sort((a, b) -> Long.compare(Long.parseLong(b.getId()), Long.parseLong(a.getId())));
        recyclerView.getAdapter().notifyDataSetChanged();
        // With no rows the loading view stays visible and the list is hidden; with any rows the
        // reverse holds.
        loading.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /** ACTION_VIEW (open) or ACTION_SEND (share) of the translated file through the FileProvider. */
    private void handOn(FileTransHistory item, boolean share) {
        File file = new File(item.getTarget());
        // isFile is false for a missing path and for a directory, and in both cases nothing is
        // launched.
        if (!file.isFile()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // Another app cannot read this private path, so the file is wrapped as a content URI from
        // the provider registered under the package name plus ".provider". The read-grant flag
        // added below lets the receiving app open it.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(share ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
        // ACTION_SEND expects the URI in EXTRA_STREAM along with a type. ACTION_VIEW takes it as
        // the intent's data, so the chosen app opens it directly.
        if (share) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(type);
        } else {
            intent.setDataAndType(uri, type);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Sharing always goes through a chooser. Viewing starts the intent itself, so a
            // default handler can take it without asking.
            startActivity(share ? Intent.createChooser(intent, "分享到") : intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses a bare anonymous ViewHolder and looks up the row's views with findViewById on every
     * bind, instead of caching them.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_trans_history, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FileTransHistory item = items.get(position);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.tv_name)).setText(new File(item.getSource()).getName());
            ((TextView) row.findViewById(R.id.tv_lang)).setText(item.getFromLanguage() + " → " + item.getToLanguage());
            // Listeners are set again on every bind. A recycled row therefore acts on the item now
            // at its position, not on the one it showed before.
            row.setOnClickListener(v -> handOn(item, false));
            row.findViewById(R.id.tv_share).setOnClickListener(v -> handOn(item, true));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
