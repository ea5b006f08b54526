/*
 * Turns long presses into recordings through an EasyAudioProgressDialog and relays the dialog's
 * status events to one outside listener. A long press only asks that listener to checkPermission.
 * startLongClick, called from outside, sets mReady, shows the dialog and starts recording.
 * Releasing or cancelling the touch then calls startMode2 to stop it. Recording, volume, stop and
 * save events pass on unchanged, while an error or a failed save first dismisses the dialog.
 * mReady is shared by startLongClick and onTouchEvent and marks a press during which recording
 * began.
 */
package com.quasarix.realtimetranslation.util.idealrecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class AudioRecorderProgressButton extends RelativeLayout implements EasyAudioProgressDialog.OnAudioStatusUpdateListener {
    /**
     * Sets the single receiver of relayed events; null turns relaying off, since every relay
     * checks for null first.
     */
    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    private OnAudioStatusUpdateListener audioStatusUpdateListener;


    private EasyAudioProgressDialog progressDialog;

    @Override
    public void onStartRecording() {
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onStartRecording();
        }
    }

    @Override
    public void onRecordData(short[] data, int length) {
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onRecordData(data, length);
        }
    }

    @Override
    public void onVoiceVolume(int volume) {
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onVoiceVolume(volume);
        }
    }

    @Override
    public void onRecordError(int code, String errorMsg) {
        // The dialog is dismissed before the listener hears of the error, so the listener runs
        // with the dialog already gone.
        dismissProgressDialog();
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onRecordError(code, errorMsg);
        }
    }

    @Override
    public void onFileSaveFailed(String error) {
        dismissProgressDialog();
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onFileSaveFailed(error);
        }
    }

    @Override
    public void onFileSaveSuccess(String fileUri) {
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onFileSaveSuccess(fileUri);
        }
    }

    @Override
    public void onStopRecording() {
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onStopRecording();
        }
    }

    /**
     * Callbacks the host implements: the first seven mirror the dialog's events, and
     * checkPermission is called on each long press.
     */
    public interface OnAudioStatusUpdateListener {
        public void onStartRecording();

        public void onRecordData(short[] data, int length);

        public void onVoiceVolume(int volume);

        public void onRecordError(int code, String errorMsg);

        public void onFileSaveFailed(String error);

        public void onFileSaveSuccess(String fileUri);

        public void onStopRecording();
        public void checkPermission();
    }

    private Context mContext;

    public AudioRecorderProgressButton(Context context) {
        this(context, null);
    }

    public AudioRecorderProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // A plain tap never records; it only shows a short toast asking the user to long-press
        // instead.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "请长按使用", Toast.LENGTH_SHORT).show();
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (audioStatusUpdateListener != null) {
                    audioStatusUpdateListener.checkPermission();
                }
                // Consumed, so the release after a long press delivers no click (and no toast).
                return true;
            }
        });
    }


    /**
     * Must run while the finger is still down, because it sets mReady, which the release checks.
     * The dialog is shown before startMode1 so onCreate has found the views that mode uses. The
     * dialog is reused unless dismissProgressDialog cleared it or its context differs from this
     * view's.
     */
    public void startLongClick() {
        // recreate dialog
        if (progressDialog == null) {
            progressDialog = new EasyAudioProgressDialog(mContext);
        } else if (progressDialog.getContext() != mContext) {
            Log.e("dialog", "there is a leaked window here,orign context: " + progressDialog.getContext() + " now: "
                    + mContext);
            progressDialog.dismiss();
            progressDialog = new EasyAudioProgressDialog(mContext);
        }
        progressDialog.setCancelable(false);
        // Registered on every start, since a newly built dialog has no listener yet.
        progressDialog.setOnAudioStatusUpdateListener(this);
        mReady = true;
        progressDialog.show();
        progressDialog.startMode1();
    }

    /**
     * The field is nulled only after dismissing a showing dialog; one that is not showing stays
     * referenced and is reused by the next startLongClick.
     */
    public void dismissProgressDialog() {
        if (progressDialog == null)
            return;
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared whole, so only plain UP and CANCEL codes match; every event still
        // ends in the parent's handling.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // A release with no recording started goes straight to the parent, which delivers
                // the click and its toast after a short tap.
                if (!mReady) {
                    reset();
                    return super.onTouchEvent(event);
                }
                try {
                    // Stops the recorder and switches the dialog to its recognising layout;
                    // nothing here dismisses it, so it stays shown.
                    progressDialog.startMode2();
                    reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture stops recording the same way but does not check mReady.
                try {
                    progressDialog.startMode2();
                    reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * True from startLongClick until the next release or cancel clears it through reset.
     */
    private boolean mReady;

    private void reset() {
        mReady = false;
    }
}
