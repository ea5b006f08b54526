/*
 * Runs a recording dialog with OK and Cancel buttons, then sends the recorded file for
 * speech-to-text and hands the text to an outside listener. startClick stores the language, shows
 * the dialog and starts it. OK sets isNeedAudio2Text and stops recording, while Cancel clears the
 * flag and closes the dialog. When recording stops, the path stored by onFileSaveSuccess is
 * uploaded through CommonUtil after 500 ms, but only if the network is up and the flag is set.
 * Volume, error and save-failure events are not passed on; the last two only dismiss the dialog.
 */
package com.quasarix.realtimetranslation.util.idealrecorder;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.blankj.utilcode.utils.NetworkUtils;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.util.CommonUtil;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.async.AsyncTaskManager;

public class AudioRecorderProgressRelativeLayout extends RelativeLayout implements EasyAudioProgressForAiWriteDialog.OnAudioStatusUpdateListener {
    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    private OnAudioStatusUpdateListener audioStatusUpdateListener;


    private EasyAudioProgressForAiWriteDialog progressDialog;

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

    }

    /**
     * Errors end the session quietly: the dialog closes and the outside listener is not told.
     */
    @Override
    public void onRecordError(int code, String errorMsg) {
        dismissProgressDialog();

    }

    @Override
    public void onFileSaveFailed(String error) {
        dismissProgressDialog();
    }

    @Override
    public void onFileSaveSuccess(String fileUri) {
        // Kept for the delayed upload started in onStopRecording.
        audioFilePath = fileUri;
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onFileSaveSuccess(fileUri);
        }
    }

    @Override
    public void onStopRecording() {
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onStopRecording();
        }
        // Offline: the dialog closes at once and nothing is uploaded, even after OK.
        if (!NetworkUtils.isConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }

        // The flag and audioFilePath are read when the Runnable runs, 500 ms after this callback,
        // so a save-success event arriving within that time still supplies the path. new Handler()
        // binds to the calling thread's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNeedAudio2Text) {
                    // Cleared before uploading, so a second stop event after the same OK finds the
                    // flag false and starts no second upload.
                    isNeedAudio2Text = false;
                    CommonUtil commonUtil = new CommonUtil();
                    commonUtil.setAudio2TextListener(new CommonUtil.Audio2TextListener() {
                        @Override
                        public void onResultText(String text) {
                            // A reply containing the recogniser's empty-result string becomes "",
                            // so the listener gets empty text rather than that message.
                            if (text.contains(mContext.getResources().getString(R.string.audio_reco_empty))) {
                                text = "";
                            }
                            if (audioStatusUpdateListener != null) {
                                audioStatusUpdateListener.onResultText(text);
                            }
                            dismissProgressDialog();
                        }

                        @Override
                        public void onResultFail(String error) {
                            // A failed recognition only closes the dialog; the listener hears
                            // nothing.
                            dismissProgressDialog();
                        }
                    });
                    // Sends the last saved path with the language given to startClick.
                    commonUtil.startUploadFile(mContext, audioFilePath, false, language);

                }
            }
        }, 500);

    }

    @Override
    public void onOkButtonClick() {
        // Set before startMode2, so the flag is already true when the stop event and its delayed
        // check follow.
        isNeedAudio2Text = true;
        if (progressDialog != null) {
            progressDialog.startMode2();
        }
    }


    @Override
    public void onCancelButtonClick() {
        // Cleared so that any stop event caused by startMode3 uploads nothing.
        isNeedAudio2Text = false;
        if (progressDialog != null) {
            progressDialog.startMode3();
        }
    }

    /**
     * Reduced listener: it has no volume, error or save-failure events, and onResultText carries
     * the recognised text or "".
     */
    public interface OnAudioStatusUpdateListener {
        public void onStartRecording();

        public void onRecordData(short[] data, int length);


        public void onFileSaveSuccess(String fileUri);

        public void onStopRecording();

        public void onResultText(String text);
    }

    private Context mContext;

    public AudioRecorderProgressRelativeLayout(Context context) {
        this(context, null);
    }

    public AudioRecorderProgressRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mAsyncTaskManager = AsyncTaskManager.getInstance(context);
        action = new SealHttpAction(mContext);
    }

    /**
     * language is kept for the upload and passed to any newly built dialog; a reused dialog keeps
     * the language it was built with.
     */
    public void startClick(String language) {
        this.language = language;
        // recreate dialog
        if (progressDialog == null) {
            progressDialog = new EasyAudioProgressForAiWriteDialog(mContext, language);
        } else if (progressDialog.getContext() != mContext) {
            Log.e("dialog", "there is a leaked window here,orign context: " + progressDialog.getContext() + " now: "
                    + mContext);
            progressDialog.dismiss();
            progressDialog = new EasyAudioProgressForAiWriteDialog(mContext, language);
        }
        progressDialog.setCancelable(false);
        progressDialog.setOnAudioStatusUpdateListener(this);
        progressDialog.show();
        progressDialog.startMode1();
    }

    /**
     * Nulls the field only after dismissing a showing dialog, so the next startClick builds a new
     * one in that case.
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

    public AsyncTaskManager mAsyncTaskManager;


    protected SealHttpAction action;


    private String language;

    /**
     * Set only by OK, cleared by Cancel and by the delayed upload check.
     */
    private boolean isNeedAudio2Text = false;
    /**
     * Starts as "" and holds the last path reported by onFileSaveSuccess.
     */
    private String audioFilePath = "";
}
