/*
 * Shows a full-screen dialog that records microphone audio through IdealRecorder. While listening
 * it shows the elapsed time and a waveform, and while results are recognized it shows a progress
 * bar. Callers pick the phase: startMode1 switches to the listening view and starts a fresh
 * recording, startMode2 switches to the recognizing view and stops, and startMode3 dismisses and
 * stops. Recorder events arrive in the inner StatusListener, which forwards each one to the
 * optional OnAudioStatusUpdateListener, feeds the waveform and starts or cancels a once-per-second
 * RxJava timer. The views are only found in onCreate, so the dialog must be created before
 * startMode1 or startMode2 is called.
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
import android.widget.Button;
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

/**
 * AI写作语音识别对话框
 * 显示录音时间、波形和进度条
 * 支持录音控制（开始、停止）
 */
public class EasyAudioProgressForAiWriteDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private int mLayoutId;
    private TextView easy_progress_dialog_message;
    private ProgressBar easy_progress_bar;
    private TextView tv_record_time;
    private WaveView wave_view;
    private String mMessage;
    private String language;
    private Button btn_clean,btn_get;

    /**
     * Optional receiver of recorder events and button taps; every forwarding site checks it for
     * null, so it may be left unset.
     */
    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    private IdealRecorder idealRecorder;
    /**
     * Mic source, 16000 Hz, mono, 16-bit PCM, which is 16000 × 2 = 32,000 bytes for each second of
     * audio.
     */
    private IdealRecorder.RecordConfig recordConfig;

    private String fileName;
    /**
     * Assigned when recording starts and cancelled in onStopRecording.
     */
    private Subscription timerSubscription;
    /**
     * Always a whole number of seconds times 1000, taken from the latest timer tick; set back to 0
     * when recording stops.
     */
    private long currentMilliseconds = 0;
    private int seconds = 0;

    /**
     * 录音状态监听器
     * 处理录音过程中的各种状态回调
     */
    private StatusListener statusListener = new StatusListener() {

        // Forwards the event first, then starts the timer that drives the time label.
        @Override
        public void onStartRecording() {
            // 通知外部监听器录音开始
            if (null != audioStatusUpdateListener){
                audioStatusUpdateListener.onStartRecording();
            }
            // 启动计时器
            startElapsedTimer();
        }

        @Override
        public void onRecordData(short[] data, int length) {
            // 将音频数据传递给外部监听器
            if (null != audioStatusUpdateListener){
                audioStatusUpdateListener.onRecordData(data, length);
            }
            // 更新波形显示
            for (int i = 0; i < length; i += 60) {
                // Only every 60th sample goes to the wave view, so a 1,280-sample buffer adds 22
                // points (indices 0, 60, …, 1260) and a length of 0 adds none.
                wave_view.addData(data[i]);
            }
        }

        @Override
        public void onVoiceVolume(int volume) {
            // 将音量数据传递给外部监听器
            if (null != audioStatusUpdateListener){
                // Volume is only forwarded; the dialog itself draws nothing from it.
                audioStatusUpdateListener.onVoiceVolume(volume);
            }
        }

        @Override
        public void onRecordError(int code, String errorMsg) {
            if (null != audioStatusUpdateListener){
                audioStatusUpdateListener.onRecordError(code, errorMsg);
            }
        }

        @Override
        public void onFileSaveFailed(String error) {
            if (null != audioStatusUpdateListener){
                audioStatusUpdateListener.onFileSaveFailed(error);
            }
            // The toast is shown even with no listener set, unlike onRecordError, which only
            // reaches the listener.
            Toast.makeText(mContext, "文件保存失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFileSaveSuccess(String fileUri) {
            if (null != audioStatusUpdateListener){
                audioStatusUpdateListener.onFileSaveSuccess(fileUri);
            }
        }

        @Override
        public void onStopRecording() {
            if (null != audioStatusUpdateListener){
                audioStatusUpdateListener.onStopRecording();
            }

            // Seconds must be taken before the counter is reset. For example, 6 ticks give 5000
            // ms, which is 5 seconds.
            seconds = (int) (currentMilliseconds / 1000);
            currentMilliseconds = 0;
            // Cancelling stops further ticks, so the label keeps the last time it showed.
            if (!timerSubscription.isUnsubscribed()){
                timerSubscription.unsubscribe();
            }
            // After this, recorder events no longer reach the dialog until record() attaches the
            // listener again.
            idealRecorder.setStatusListener(null);

        }
    };

    /**
     * 构造函数：创建录音进度对话框，使用默认布局
     *
     * @param context 上下文
     * @param language 语言代码
     */
    public EasyAudioProgressForAiWriteDialog(Context context, String language) {
        // initAudioConfig also runs inside the (Context, int, int) constructor, so it runs again
        // after this call.
        this(context, R.style.easy_dialog_style, R.layout.easy_audio_progress_dialog_4_aiwrite);
        this.language = language;

        // 初始化音频配置
        initAudioConfig();
    }

    /**
     * 构造函数：创建Dialog实例并设置加载消息
     *
     * @param context  上下文
     * @param message  加载消息
     * @param language 语言类型
     */
    public EasyAudioProgressForAiWriteDialog(Context context, String message, String language) {
        // The message is only stored here; it appears on the time label when onCreate calls
        // showMessage.
        this(context, R.style.easy_dialog_style, R.layout.easy_audio_progress_dialog_4_aiwrite);
        this.language = language;
        setMessage(message);

        // 初始化音频配置
        initAudioConfig();
    }

    /**
     * 构造函数：创建Dialog实例并设置加载消息和布局
     *
     * @param context           上下文
     * @param layoutId          布局ID
     * @param message           加载消息
     * @param language          语言类型
     */
    public EasyAudioProgressForAiWriteDialog(Context context, int layoutId, String message, String language) {
        // The layout must contain every view id looked up in onCreate, because the buttons get
        // click listeners without a null check.
        this(context, R.style.easy_dialog_style, layoutId);
        this.language = language;
        setMessage(message);

        // 初始化音频配置
        initAudioConfig();
    }

    /**
     * 构造函数：创建Dialog实例
     *
     * @param context    上下文
     * @param themeResId 样式
     * @param layoutId   布局ID
     */
    public EasyAudioProgressForAiWriteDialog(Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        mContext = context;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Both dimensions match the parent, so the dialog covers the screen as far as the theme
        // allows.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        this.mLayoutId = layoutId;

        // 初始化音频配置
        initAudioConfig();
    }

    /**
     * 设置加载信息
     * @param message 信息内容
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * 更新加载信息内容
     * @param message 信息内容
     */
    public void updateLoadingMessage(String message) {
        // Unlike setMessage, this shows the text at once; before onCreate, showMessage does
        // nothing and the text waits for onCreate.
        mMessage = message;
        showMessage();
    }

    /**
     * 当Dialog创建时，设置Dialog内容
     * @param savedInstanceState 保存状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置Dialog内容
        setContentView(mLayoutId);

        btn_clean = findViewById(R.id.btn_clean);
        btn_get = findViewById(R.id.btn_get);
        btn_clean.setOnClickListener(this);
        btn_get.setOnClickListener(this);

        tv_record_time = findViewById(R.id.tv_record_time);
        wave_view = findViewById(R.id.wave_view);

        // 设置进度条
        easy_progress_bar = findViewById(R.id.easy_progress_bar);
        easy_progress_dialog_message = findViewById(R.id.easy_progress_dialog_message);
        // 显示消息
        showMessage();
    }

    /**
     * 设置模式
     */
    public void setModeShow( int mode){
        // Mode 1 gives the listening view with buttons; any other value gives the recognizing view
        // with the progress bar and no buttons.
        if( mode == 1){
            tv_record_time.setVisibility(View.VISIBLE);
            wave_view.setVisibility(View.VISIBLE);
            easy_progress_bar.setVisibility(View.GONE);
            easy_progress_dialog_message.setVisibility(View.VISIBLE);
            easy_progress_dialog_message.setText("倾听中");
            btn_clean.setVisibility(View.VISIBLE);
            btn_get.setVisibility(View.VISIBLE);
        }else{
            tv_record_time.setVisibility(View.INVISIBLE);
            wave_view.setVisibility(View.INVISIBLE);
            easy_progress_bar.setVisibility(View.VISIBLE);
            easy_progress_dialog_message.setVisibility(View.VISIBLE);
            easy_progress_dialog_message.setText("识别中");
            btn_clean.setVisibility(View.GONE);
            btn_get.setVisibility(View.GONE);
        }
    }

    /**
     * 显示消息
     */
    private void showMessage() {
        // Null until onCreate; a null or empty message leaves the label unchanged.
        if (tv_record_time != null) {
            if (!TextUtils.isEmpty(mMessage)) {
                tv_record_time.setVisibility(View.VISIBLE);
                tv_record_time.setText(mMessage);
            }
        }
    }

    /**
     * 初始化音频
     */
    public void initAudioConfig(){
        idealRecorder = IdealRecorder.getInstance();
        recordConfig = new IdealRecorder.RecordConfig(
                MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * 开始模式一
     */
    public void startMode1(){
        // The view switches before recording starts, so the time label and waveform are visible
        // for the first callbacks.
        setModeShow(1);
        readyRecord();
    }

    /**
     * 开始模式二
     */
    public void startMode2(){
        setModeShow(2);
        stopRecord();
    }

    /**
     * 开始模式三
     */
    public void startMode3(){
        // Dismisses first, then stops; an exception from either call is caught and only printed.
        try{
            dismiss();
            stopRecord();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 准备录音
     */
    public void readyRecord(){
        // 删除旧的录音文件
        FileUtils.deleteFile2(FileUtils.getFilePath());
        // Removes whatever FileUtils.getFilePath() points to before a new recording begins.
        record();
    }

    /**
     * 停止录音
     */
    public void stopRecord(){
        idealRecorder.stop();
    }

    /**
     * 录音方法，初始化录音配置和状态监听器
     */
    private void record(){
        // The same name is used on every call, so each recording targets one cache file path.
        fileName = "recode_aiwrite.pcm";
        idealRecorder.setRecordFilePath(FileUtils.getCacheFilePath(fileName));
        // The maximum recording time is 2 × 60 × 60 × 1000 = 7,200,000 ms (two hours), with a
        // volume interval of 200 ms.
        idealRecorder.setRecordConfig(recordConfig)
                .setMaxRecordTime(2 * 60 * 60 * 1000L)
                .setVolumeInterval(200L);
        // The listener is attached before start() so that the start event and the first data reach
        // this dialog.
        idealRecorder.setStatusListener(statusListener);
        idealRecorder.start();
    }

    /**
     * 计时
     */
    private void startElapsedTimer() {

        // The first tick comes at once and shows 0 ms. The displayed time counts ticks, not the
        // real length of the audio.
        timerSubscription = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Timer errors are ignored.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long tick) {
                        // The ticks are moved to the main thread before this runs, which the
                        // TextView update needs; tick 2 gives 2000 ms for DateUtils.getFormatHMS.
                        currentMilliseconds = tick * 1000;
                        String time = DateUtils.getFormatHMS(currentMilliseconds);
                        tv_record_time.setText(time);
                    }
                });

    }

    /**
     * 设置音频状态更新监听器
     * @param listener 监听器实例
     */
    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener){
        // Replaces any earlier listener; passing null stops all forwarding.
        this.audioStatusUpdateListener = listener;
    }

    /**
     * 音频状态更新监听器接口，定义音频录制过程中的各种状态回调
     */
    public interface OnAudioStatusUpdateListener {
        /**
         * The same callbacks as StatusListener, minus onRecordDataOnWorkerThread and
         * onRecordedAllData, plus the two button events.
         */
        void onStartRecording();
        void onRecordData(short[] data, int length);
        void onVoiceVolume(int volume);
        void onRecordError(int code, String errorMsg);
        void onFileSaveFailed(String error);
        void onFileSaveSuccess(String fileUri);
        void onStopRecording();
        /**
         * Called from onClick; the dialog neither stops recording nor dismisses on either tap, so
         * that is left to the listener.
         */
        void onOkButtonClick();
        void onCancelButtonClick();
    }

    /**
     * 处理按钮点击事件
     * @param view 被点击的视图
     */
    @Override
    public void onClick(View view) {
        // Taps on any other view fall through and do nothing.
        switch (view.getId()) {
            case R.id.btn_clean:
                // 清理按钮：取消录音，触发onCancelButtonClick回调
                if (audioStatusUpdateListener != null){
                    audioStatusUpdateListener.onCancelButtonClick();
                }
                break;
            case R.id.btn_get:
                // 确定按钮：完成录音，触发onOkButtonClick回调
                if (audioStatusUpdateListener != null){
                    audioStatusUpdateListener.onOkButtonClick();
                }
                break;
        }
    }
}
