/*
 * Plays the local audio file at audioPath inside a dialog and closes the dialog when playback
 * ends. showDialog creates a fresh player, which its prepared, completion and dismiss listeners
 * all use. The dialog appears only after prepare succeeds, and dismissing it stops and releases
 * that player.
 */
package com.quasarix.realtimetranslation.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quasarix.realtimetranslation.R;

public class VoicePlayerDialog2 {

    private Dialog mDialog;
    private Context context;
    private ImageView im_voice_play;

    private String audioPath;

    public VoicePlayerDialog2(Context context, String path) {
        this.audioPath = path;
        this.context = context;
    }

    public void showDialog() {
        // While the dialog is already showing, a second call returns here without starting another
        // player.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        // Each call gets its own player, and the listeners below capture it, so nothing is shared
        // between showings.
        MediaPlayer mediaPlayer = new MediaPlayer();
        // 对话框显示具体位置等设置
        mDialog = new Dialog(this.context, R.style.pub_dialog);

        View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_voice_play2, null);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));

        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(contentView);
        mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);

        mDialog.getWindow().getAttributes();
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Completion and any other dismissal both end here, so the player is stopped and released
        // whichever way the dialog closes.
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

        // Playback starts from this listener, which follows the prepare call below.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mDialog.dismiss();
            }
        });
        try {
            Log.i("xxx", "=======mp3Path==" + audioPath);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            // The dialog is shown only after prepare succeeds. If setDataSource or prepare throws,
            // the player is released and no dialog appears.
            mDialog.show();
        } catch (Exception e) {
            mediaPlayer.release();
            e.printStackTrace();
        }

    }
}
