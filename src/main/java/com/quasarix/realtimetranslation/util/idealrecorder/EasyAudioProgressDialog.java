/*
 * Records microphone audio through the shared IdealRecorder in a full-screen dialog, showing
 * elapsed time and a waveform, and relays the recorder's events to one listener. startMode1 shows
 * the listening layout, deletes the file at FileUtils.getFilePath and starts a new recording into
 * a timestamped .pcm cache file. startMode2 switches to the recognising layout and stops
 * recording, and startMode3 closes the dialog and stops. The recorder's start event starts a
 * one-second timer; its stop event cancels that timer and detaches this dialog's listener from the
 * recorder. The dialog must be shown before startMode1, because the layouts, timer and waveform
 * use views found in onCreate.
 */
package com.quasarix.realtimetranslation.util.idealrecorder;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.util.DateUtils;
import com.quasarix.realtimetranslation.util.FileUtils;
import com.quasarix.realtimetranslation.widgets.WaveView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class EasyAudioProgressDialog extends Dialog {
    private TextView easy_progress_dialog_message;
    private TextView tv_record_time;
    private ProgressBar easy_progress_bar;
    private WaveView wave_view;
    private String mMessage;
    private int mLayoutId;
    private long currentMilliseconds = 0;
    private int seconds = 0;
    private IdealRecorder idealRecorder;
    private IdealRecorder.RecordConfig recordConfig;
    private String fileName;

    /**
     * Base constructor: the window fills the screen both ways, and the layout id is kept for
     * onCreate, which inflates it on first show.
     */
    public EasyAudioProgressDialog(Context context, int themeResId, int layout_id) {
        super(context, themeResId);
        mContext = context;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        mLayoutId = layout_id;

        initAudioConfig();
    }

    /**
     * Each convenience constructor ends by calling initAudioConfig again, which only fetches the
     * same singleton and rebuilds an equal config.
     */
    public EasyAudioProgressDialog(Context context, int layout_id, String message) {
        this(context, R.style.easy_dialog_style, layout_id);

        setMessage(message);

        initAudioConfig();
    }

    public EasyAudioProgressDialog(Context context, String message) {
        this(context, R.style.easy_dialog_style, R.layout.easy_audio_progress_dialog);

        setMessage(message);

        initAudioConfig();
    }

    public EasyAudioProgressDialog(Context context) {
        this(context, R.style.easy_dialog_style, R.layout.easy_audio_progress_dialog);

        initAudioConfig();
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Unlike setMessage, this applies the text at once if onCreate has already run; otherwise it
     * appears on creation.
     */
    public void updateLoadingMessage(String message) {
        mMessage = message;
        showMessage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutId);

        tv_record_time = (TextView) findViewById(R.id.tv_record_time);
        wave_view = (WaveView) findViewById(R.id.wave_view);
        easy_progress_bar = (ProgressBar) findViewById(R.id.easy_progress_bar);
        easy_progress_dialog_message = (TextView) findViewById(R.id.easy_progress_dialog_message);

        // Applies any message set before the first show.
        showMessage();

    }

    /**
     * Needs the views found in onCreate. Show() runs onCreate on first display, so callers show
     * the dialog before startMode1. Any mode other than 1 gives the recognising layout.
     */
    public void setModeShow(int mode){
        //【可能模式1】录音中
        if (mode == 1){
            tv_record_time.setVisibility(View.VISIBLE);
            wave_view.setVisibility(View.VISIBLE);
            easy_progress_bar.setVisibility(View.GONE);
            easy_progress_dialog_message.setVisibility(View.VISIBLE);
            easy_progress_dialog_message.setText("倾听中");
        }else {//【可能模式2】录音完了，上传中
            tv_record_time.setVisibility(View.INVISIBLE);
            wave_view.setVisibility(View.INVISIBLE);
            easy_progress_bar.setVisibility(View.VISIBLE);
            easy_progress_dialog_message.setVisibility(View.VISIBLE);
            easy_progress_dialog_message.setText("识别中");
        }
    }

    /**
     * The message goes into the time label, so the next timer tick overwrites it; a null or empty
     * message changes nothing.
     */
    private void showMessage() {
        if (tv_record_time != null) {
            if (!TextUtils.isEmpty(mMessage)) {
                tv_record_time.setVisibility(View.VISIBLE);
                tv_record_time.setText(mMessage);
            }
        }
    }
    public void initAudioConfig() {
        idealRecorder = IdealRecorder.getInstance();
        // Mic input at 16000 Hz, mono, 16-bit PCM: 16000 × 2 bytes = 32,000 bytes per second of
        // audio.
        recordConfig = new IdealRecorder.RecordConfig(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

    }
    public void startMode1(){
        setModeShow(1);
        readyRecord();
    }
    public void startMode2(){
        setModeShow(2);
        stopRecord();
    }
    /**
     * Dismisses before stopping; if dismiss throws, stopRecord is skipped and the exception is
     * only printed.
     */
    public void startMode3() {
        try {
            dismiss();
            stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void readyRecord(){
        // Deletes the file at FileUtils.getFilePath, not the cache file this recording writes to,
        // which gets its own new name in record().
        FileUtils.deleteFile2(FileUtils.getFilePath());
        record();
    }

    public void stopRecord(){
        idealRecorder.stop();
    }

    /**
     * 录音
     */
    private void record() {
        // Named from the current time in milliseconds, so starts in different milliseconds write
        // to different cache files.
        fileName = "recode" + System.currentTimeMillis() + ".pcm";
        idealRecorder.setRecordFilePath(FileUtils.getCacheFilePath(fileName));
        // The recorder is a singleton, so path, config and listener are set anew on each start;
        // the maximum record time passed is 59 × 1000 = 59,000 and the volume interval 200.
        idealRecorder.setRecordConfig(recordConfig)
                .setMaxRecordTime(59 * 1000)
                .setVolumeInterval(200);
        // Set just before start, because onStopRecording clears it from the recorder.
        idealRecorder.setStatusListener(statusListener);
        idealRecorder.start();
    }



    private void startElapsedTimer() {
        // interval(0, …) fires at once with tick 0, and the counter is tick × 1000 ms. The first
        // tick shows 0 s at time zero, and after about 2 s the third tick shows 2,000 ms. Ticks are
        // moved to the main thread because onNext updates a TextView.
        timerSubscription = Observable
                .interval(0, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long tick) {
                        currentMilliseconds = tick * 1000;
                        tv_record_time.setText(DateUtils.getFormatHMS(currentMilliseconds));
                    }
                });
    }
    private Subscription timerSubscription;
    /**
     * Handed to the recorder; each event goes first to audioStatusUpdateListener, then updates
     * this dialog's timer, waveform or toast.
     */
    private StatusListener statusListener = new StatusListener() {
        @Override
        public void onStartRecording() {
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onStartRecording();
            }
            // The timer starts on the recorder's own start event, not in record(), so the count
            // begins when recording does.
            startElapsedTimer();
        }

        @Override
        public void onRecordData(short[] data, int length) {
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onRecordData(data, length);
            }
            for (int i = 0; i < length; i += 60) {//间隔取样,按60的间隔
                // With length 1600, i takes 0, 60, …, 1560, so 27 samples reach the waveform.
                wave_view.addData(data[i]);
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
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onRecordError(code, errorMsg);
            }
        }

        @Override
        public void onFileSaveFailed(String error) {
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onFileSaveFailed(error);
            }
            Toast.makeText(mContext, "文件保存失败", Toast.LENGTH_SHORT).show();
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
            // Keeps whole seconds of the last tick, so 5,000 ms gives 5; the counter then resets
            // to 0 for the next recording.
            seconds = (int) (currentMilliseconds / 1000);
            currentMilliseconds = 0;
            // Stops the ticks so the time label no longer changes.
            if (!timerSubscription.isUnsubscribed()) {
                timerSubscription.unsubscribe();
            }
            // Detaches from the shared recorder, so events it sends later do not reach this dialog
            // until record() sets the listener again.
            idealRecorder.setStatusListener(null);
        }
    };
    /**
     * Same seven events this dialog's statusListener handles; AudioRecorderProgressButton
     * implements it to pass them on.
     */
    public interface OnAudioStatusUpdateListener {
        public void onStartRecording();

        public void onRecordData(short[] data, int length);

        public void onVoiceVolume(int volume);

        public void onRecordError(int code, String errorMsg);

        public void onFileSaveFailed(String error);

        public void onFileSaveSuccess(String fileUri);

        public void onStopRecording();
    }

    private Context mContext;

    /**
     * Single receiver; null is allowed, as every relay checks for it.
     */
    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        audioStatusUpdateListener = listener;
    }
}
