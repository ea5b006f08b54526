/*
 * Receives a document that another app shares or opens here, turns it into a local file path, and
 * submits it for translation as a Base64 payload through the base activity's request,
 * doInBackground and onSuccess hooks. A good submission returns a requestId, which is polled every
 * five seconds until the server reports success or failure, an error occurs, or the poll limit is
 * reached. On success the translated file is downloaded with OkHttp into the app's external files
 * folder and recorded in the history database. The fields input_file, input_content, strFrom,
 * strTo, requestId and trans_file_path carry state between these steps, so each must be set before
 * the step that reads it. Language choice lives in static ZZApplication fields shared with other
 * screens, and non-VIP users are metered by a per-phone counter database before they submit.
 */
package com.quasarix.realtimetranslation.activity.filefanyi;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.BaseActivity;
import com.quasarix.realtimetranslation.activity.FileScanActivity;
import com.quasarix.realtimetranslation.activity.FileTransHistoryActivity;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.ProgressWebActivity;
import com.quasarix.realtimetranslation.activity.SelectLanguageActivity;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.util.CommonUtil;
import com.quasarix.realtimetranslation.util.FileUtil;
import com.quasarix.realtimetranslation.util.MD5;
import com.quasarix.realtimetranslation.util.PreventDoubleClickUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.UriUtils;
import com.quasarix.realtimetranslation.util.WordPdfTxtUtil;
import com.quasarix.realtimetranslation.util.entity.LanguageEntity;
import com.quasarix.realtimetranslation.util.local.DBCountHelper;
import com.quasarix.realtimetranslation.util.local.DBFileHistoryHelper;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.widgets.DialogMaker;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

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

import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so one onClick dispatches each view registered in
 * onCreate by its id; doInBackground, onSuccess and onFailure override BaseActivity hooks that are
 * started through request(int).
 */
public class WordFanYiFromWechatQQActivity extends BaseActivity implements View.OnClickListener {
    private TextView text_exchange_lang_text_view;
    private LinearLayout ll_select_src;
    private LinearLayout ll_select_dst;

    private TextView tv_src;
    private TextView tv_dst;

    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private TextView tv_history;
    /**
     * Read for tokenid, userPhone and vipState; the first two together gate the actions that need
     * a login.
     */
    private SharedPreferencesSettings sps;
    /**
     * Gets one row for each successful download, pairing the source path, the translated path and
     * the two language labels.
     */
    private DBFileHistoryHelper dbFileHistoryHelper;

    private FrameLayout fl_fanyi_result;
    private Button btn_file_fanyi;
    private TextView tv_file_name;
    private TextView tv_file_path;
    private Button btn_file_share;
    private RelativeLayout rl_tip_select;
    private TextView tv_select_tips;
    private TextView tv_show_result_for_file_path;
    /**
     * Holds per-phone counters of Word and PDF submissions, which limit non-VIP users when
     * ZZApplication.isShowAd is true.
     */
    private DBCountHelper dbCountHelper;
    private LinearLayout ll_show_begin_fanyi;

    /**
     * Set from the submission response and sent unchanged on every poll; a new submission
     * overwrites it.
     */
    private String requestId = "";
    /**
     * Stays empty until a download writes a file; shareFile and the history row both read it.
     */
    private String trans_file_path = "";
    /**
     * The direction is stored as the codes in ZZApplication.leftBDLanguageType and
     * rightBDLanguageType, captured at submit time and on a swap, and read by doInBackground.
     */
    private String strFrom = "";
    private String strTo = "";
    /**
     * Absolute path of the file to translate, set from an incoming intent or from
     * FileScanActivity; empty means no file is loaded.
     */
    private String input_file = "";
    /**
     * Holds the whole file in memory as Base64, so the payload is about four thirds of the file
     * size.
     */
    private String input_content = "";
    /**
     * Category code that onClick derives from the extension (3 Word, 4 PDF, 5 PowerPoint, 6 Excel,
     * 9 text), also passed to FileScanActivity by doPassPermission.
     */
    private String filetype="3";

    /**
     * Counts polls for the current requestId; it is reset to 1 at each first poll and checked
     * against 120.
     */
    private int queryTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_office_fanyi);

        ZZApplication.getInstance().addActivity(this);


        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(WordFanYiFromWechatQQActivity.this);
        dbFileHistoryHelper = new DBFileHistoryHelper(this);
        dbCountHelper = new DBCountHelper(this);

        tv_history = (TextView) findViewById(R.id.tv_history);
        tv_history.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_history.setOnClickListener(this);

        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        btn_file_fanyi = findViewById(R.id.btn_file_fanyi);
        btn_file_fanyi.setOnClickListener(this);
        tv_select_tips = (TextView) findViewById(R.id.tv_select_tips);

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        rl_tip_select = findViewById(R.id.rl_tip_select);
        rl_tip_select.setOnClickListener(this);

        fl_fanyi_result = findViewById(R.id.fl_fanyi_result);
        fl_fanyi_result.setOnClickListener(this);
        tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        tv_file_path = (TextView) findViewById(R.id.tv_file_path);
        btn_file_share = findViewById(R.id.btn_file_share);
        btn_file_share.setOnClickListener(this);

        ll_select_src =  findViewById(R.id.ll_select_src);
        ll_select_dst =  findViewById(R.id.ll_select_dst);
        ll_select_src.setOnClickListener(this);
        ll_select_dst.setOnClickListener(this);
        tv_src = (TextView) findViewById(R.id.tv_src);
        tv_dst = (TextView) findViewById(R.id.tv_dst);

        text_exchange_lang_text_view = (TextView) findViewById(R.id.text_exchange_lang_text_view);
        text_exchange_lang_text_view.setOnClickListener(this);
        ll_show_begin_fanyi = findViewById(R.id.ll_show_begin_fanyi);

        tv_show_result_for_file_path = (TextView) findViewById(R.id.tv_show_result_for_file_path);
        tv_show_result_for_file_path.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_show_result_for_file_path.setOnClickListener(this);

        // These two calls run last because both write into the views found above;
        // receiveActionSend handles the intent that launched the screen, and onNewIntent handles
        // later ones.
        initLang();
        receiveActionSend(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        receiveActionSend(intent);
    }

    /**
     * Loads a file from a VIEW or SEND intent and switches the screen between the
     * ready-to-translate panel and the help link; each call replaces input_file, so a later shared
     * file supersedes a pending one.
     */
    public void receiveActionSend(Intent intent){
        String action = intent.getAction();
        String type = intent.getType();

        // An intent without a MIME type leaves the screen unchanged.
        if (type == null) {
            return;
        }

        if (Intent.ACTION_VIEW.equals(action) ||
                Intent.ACTION_SEND.equals(action)) {

            // ACTION_VIEW carries the content in getData while ACTION_SEND uses EXTRA_STREAM, so
            // the data URI is tried first and the extra second.
            Uri intentUri = intent.getData();
            if (intentUri == null) {
                intentUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }

            //文件uri转绝对地址
            input_file = UriUtils.getFileFromUri(this,intentUri);
            // When the URI cannot be mapped to a path, the content is copied to a new file named
            // openfile plus the current milliseconds, e.g. openfile<millis>.pdf; the extension
            // comes from the MIME type because onClick and doInBackground both rely on it.
            // text/plain and PDF match with contains, so a suffix such as a charset parameter
            // still matches, while the Office types need an exact match; any other type leaves
            // input_file empty.
            if(TextUtils.isEmpty(input_file)){
                String fileName = "openfile"+System.currentTimeMillis();

                if(type.contains("text/plain")){
                    fileName = fileName + ".txt";
                    input_file = WordPdfTxtUtil.getPathFromInputStreamUri(this, intentUri, fileName);
                }else if(type.contains("application/pdf")){
                    fileName = fileName + ".pdf";
                    input_file = WordPdfTxtUtil.getPathFromInputStreamUri(this, intentUri, fileName);
                }else if(type.equals("application/msword")){
                    fileName = fileName + ".doc";
                    input_file = WordPdfTxtUtil.getPathFromInputStreamUri(this, intentUri, fileName);
                }else if(type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")){
                    fileName = fileName + ".docx";
                    input_file = WordPdfTxtUtil.getPathFromInputStreamUri(this, intentUri, fileName);
                }else if(type.equals("application/vnd.ms-powerpoint")){
                    fileName = fileName + ".ppt";
                    input_file = WordPdfTxtUtil.getPathFromInputStreamUri(this, intentUri, fileName);
                }else if(type.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")){
                    fileName = fileName + ".pptx";
                    input_file = WordPdfTxtUtil.getPathFromInputStreamUri(this, intentUri, fileName);
                }else if(type.equals("application/vnd.ms-excel")){
                    fileName = fileName + ".xls";
                    input_file = WordPdfTxtUtil.getPathFromInputStreamUri(this, intentUri, fileName);
                }else if(type.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")){
                    fileName = fileName + ".xlsx";
                    input_file = WordPdfTxtUtil.getPathFromInputStreamUri(this, intentUri, fileName);
                }
            }

            // With no usable file the start panel is hidden and the help link is shown instead.
            if(TextUtils.isEmpty(input_file)){
                ll_show_begin_fanyi.setVisibility(View.GONE);
                tv_show_result_for_file_path.setVisibility(View.VISIBLE);
            }else{
                ll_show_begin_fanyi.setVisibility(View.VISIBLE);
                tv_show_result_for_file_path.setVisibility(View.GONE);
                tv_select_tips.setText("文件地址:"+input_file);
                // When ZZApplication.switchRemarkMode is "3" the translate button is hidden, so
                // the path is shown but this button cannot submit it.
                if("3".equals(ZZApplication.switchRemarkMode)){
                    btn_file_fanyi.setVisibility(View.GONE);
                }else{
                    btn_file_fanyi.setVisibility(View.VISIBLE);
                }
                // Hides the result panel of any earlier translation, since the new file has no
                // result yet.
                showResultOrNot(false);
            }

        }
    }

    /**
     * Builds entities from three CommonUtil arrays read at the same index and keeps those whose
     * English name equals ZZApplication.leftLanguageType and rightLanguageType as the source and
     * target labels. The arrays are walked by the length of transferZHLanguages, so the other two
     * must be at least as long. languageType "0" shows the getName values and any other value the
     * English names; it is called again after a swap to refresh both labels.
     */
    private void initLang() {

        LanguageEntity defaultSrcLanguage = null;
        LanguageEntity defaultDstLanguage = null;

        List<LanguageEntity> languages = new ArrayList<LanguageEntity>();

        for (int i = 0; i < CommonUtil.transferZHLanguages.length; i++) {
            LanguageEntity entity = new LanguageEntity();
            entity.setName(CommonUtil.transferZHLanguages[i]);
            entity.setEnglishName(CommonUtil.transferLanguages[i]);
            entity.setCode(CommonUtil.transferBDLanguages[i]);
            entity.setSelected(false);
            languages.add(entity);
            if(entity.getEnglishName().equals(ZZApplication.rightLanguageType)){
                defaultDstLanguage = entity;
            }
            if(entity.getEnglishName().equals(ZZApplication.leftLanguageType)){
                defaultSrcLanguage = entity;
            }
        }

        if("0".equals(ZZApplication.languageType)){
            tv_src.setText(defaultSrcLanguage.getName());
            tv_dst.setText(defaultDstLanguage.getName());
        }else{
            tv_src.setText(defaultSrcLanguage.getEnglishName());
            tv_dst.setText(defaultDstLanguage.getEnglishName());
        }

    }

    /**
     * Shown after a download completes and hidden when a new file arrives.
     */
    public void showResultOrNot(boolean show){
        if(show){
            fl_fanyi_result.setVisibility(View.VISIBLE);
        }else{
            fl_fanyi_result.setVisibility(View.GONE);
        }
    }

    /**
     * Performs the call for the given request code and returns the raw response, which onSuccess
     * casts to a String and parses as JSON under the same code.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {

        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_FILE_TRANS: // 提交文档翻译
                String strFileName = new File(input_file).getName();
                // The document type is the text after the last dot, e.g. report.docx gives docx; a
                // name with no dot yields the whole name, because lastIndexOf returns -1.
                String docType=strFileName.substring(strFileName.lastIndexOf(".")+1, strFileName.length());
                // The output type is sent empty; the success reply names the actual type in
                // outPutDocType, which downloadFile uses as the extension.
                String out_put_doc_type="";
                // input_content, strFrom and strTo must be set before
                // request(REQUEST_CODE_FILE_TRANS). The MD5 is taken of the file name, not of its
                // content.
                return action.fileTrans(input_content,docType, MD5.get(strFileName),out_put_doc_type,strFrom,strTo);
            case SealHttpAction.REQUEST_CODE_FILE_TRANS_QUERY: // 查询文档翻译结果
                // Polls with the requestId stored by the last successful submission.
                return action.fileTransQuery(requestId);
            default:
                return null;
        }
    }

    /**
     * Both replies are wrapped twice: the outer object must have code 200, and its data field is
     * parsed again as JSON with its own code, where 0 means success, and msg. The progress dialog
     * opened at submit stays up across the whole polling loop and is dismissed on each failure
     * path here, including parse errors caught below; on success downloadFile dismisses it.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        if (result == null)
            return;
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_FILE_TRANS:
                try {
                    String response = (String) result;
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if(code==200){
                        String data = object.getString("data");
                        JSONObject dataJson = new JSONObject(data);
                        int codeVal = dataJson.getInt("code");
                        String message = dataJson.getString("msg");
                        if(codeVal==0) {
                            JSONObject jsonData = dataJson.getJSONObject("data");
                            requestId = jsonData.getString("requestId");
                            // Waits five seconds before the first poll and resets queryTimes to 1,
                            // so each new submission gets the full poll budget.
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    queryTimes = 1;
                                    request(SealHttpAction.REQUEST_CODE_FILE_TRANS_QUERY);
                                }
                            }, 5000);
                        }else{
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Outer codes 356, 358 and 359 open the VIP dialog with the server
                        // message; any other non-200 code only shows it as a toast.
                        if("356".equals(""+code) || "359".equals(""+code) || "358".equals(""+code)){
                            DialogMaker.dismissProgressDialog();
                            CommonUtil.showVipDialog(this, object.getString("message"));
                        }else{
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(this,object.getString("message"),Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    DialogMaker.dismissProgressDialog();
                    e.printStackTrace();
                }
                break;
            case SealHttpAction.REQUEST_CODE_FILE_TRANS_QUERY:
                try {
                    String response = (String) result;
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if(code==200){
                        String data = object.getString("data");
                        JSONObject dataJson = new JSONObject(data);
                        int codeVal = dataJson.getInt("code");
                        String message = dataJson.getString("msg");
                        if(codeVal==0) {
                            JSONObject jsonData = dataJson.getJSONObject("data");
                            int status = jsonData.getInt("status");
                            // Status 0 schedules another poll in five seconds. queryTimes is 1 on
                            // the first poll and the loop gives up when the increment reaches 120,
                            // that is after 119 polls and about 600 seconds after the submission
                            // reply.
                            if(status==0){//waiting
                                new Handler().postDelayed(new Runnable(){
                                    public void run() {
                                        queryTimes++;
                                        if(queryTimes<120){
                                            request(SealHttpAction.REQUEST_CODE_FILE_TRANS_QUERY);
                                        }else{
                                            DialogMaker.dismissProgressDialog();
                                            Toast.makeText(WordFanYiFromWechatQQActivity.this,"文档翻译过程中碰到问题",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, 5000);
                            }else if(status==1){//success
                                // Status 1 passes the download URL, output extension and base name
                                // to downloadFile, which closes the dialog in its finally block.
                                String fileSrcUrl = jsonData.getString("fileSrcUrl");
                                String outPutDocType = jsonData.getString("outPutDocType");
                                String outputName = jsonData.getString("name");
                                downloadFile(fileSrcUrl,outPutDocType,outputName);
                            }else{//fail
                                DialogMaker.dismissProgressDialog();
                                Toast.makeText(WordFanYiFromWechatQQActivity.this,jsonData.getString("reason"),Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(WordFanYiFromWechatQQActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(WordFanYiFromWechatQQActivity.this,object.getString("message"),Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    DialogMaker.dismissProgressDialog();
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * A failed submission or poll only closes the dialog; no message is shown, and a failed poll
     * ends the loop because no further request is scheduled.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        // Token and phone are re-read on each click, so a login finished in LoginMainActivity
        // takes effect when the user returns.
        String tokenID = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone","");
        switch (v.getId()){
            case R.id.btn_file_fanyi:
                // The checks use contains on the lowercased path, so .docx already matches the
                // .doc test and .xlsx and .pptx match the .xls and .ppt tests; an unmatched type
                // shows a toast and breaks before any login or quota check.
                if(input_file.toLowerCase().contains(".doc")||input_file.toLowerCase().contains(".docx")){
                    filetype="3";
                }else if(input_file.toLowerCase().contains(".pdf")){
                    filetype="4";
                }else if(input_file.toLowerCase().contains(".xls")||input_file.toLowerCase().contains(".xlsx")){
                    filetype="6";
                }else if(input_file.toLowerCase().contains(".ppt")||input_file.toLowerCase().contains(".pptx")){
                    filetype="5";
                }else if(input_file.toLowerCase().contains(".txt")){
                    filetype="9";
                }else{
                    Toast.makeText(this,"不支持的格式",Toast.LENGTH_SHORT).show();
                    break;
                }
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    // A tap that passes the double-click filter but lacks either tokenid or
                    // userPhone opens the login screen instead of submitting.
                    if (TextUtils.isEmpty(tokenID) || TextUtils.isEmpty(userPhone)) {
                        Intent intent = new Intent(this, LoginMainActivity.class);
                        startActivity(intent);
                    } else {
                        // With isShowAd false no quota applies and the file goes straight to
                        // submission in the else branch; with it true only vipState "1" skips the
                        // counter.
                        if(ZZApplication.isShowAd){
                            String vipstate = sps.getPreferenceValue("vipState", "").trim();
                            if ("1".equals(vipstate)) {
                                // Each submit path sets input_content, strFrom and strTo before
                                // request, because doInBackground reads these fields.
                                input_content=FileUtil.encodeFileToBase64Binary(new File(input_file));
                                strFrom=ZZApplication.leftBDLanguageType;
                                strTo=ZZApplication.rightBDLanguageType;

                                DialogMaker.showProgressDialog(WordFanYiFromWechatQQActivity.this, "翻译中..", false);
                                request(SealHttpAction.REQUEST_CODE_FILE_TRANS);
                            } else {
                                //判断次数是否已经存入了数据库,如果不存在则是第一次
                                boolean isExists = dbCountHelper.isExists(userPhone);
                                // A row is created the first time a phone is seen, so the count
                                // getters below have a value to read.
                                if (!isExists) {//第一次
                                    dbCountHelper.insert(userPhone);
                                }

                                // Starts far above 1, so for a non-VIP user any type other than
                                // Word (3) or PDF (4), such as Excel, PowerPoint or text, always
                                // reaches the VIP dialog.
                                String new_file_translate_count = "10000000";

                                if("3".equals(filetype)){
                                    String translate_count = dbCountHelper.getWordFileCount(userPhone);
                                    // The counter is raised and saved before the limit check, so
                                    // it counts attempts, not finished translations. Example: a
                                    // stored Word count of 0 becomes 1 and the file is submitted;
                                    // the next Word file makes it 2 and shows the dialog. Word and
                                    // PDF keep separate counts.
                                    new_file_translate_count = (Integer.parseInt(translate_count)+1)+"";
                                    dbCountHelper.updateWordFileCount(userPhone, new_file_translate_count);
                                }else if("4".equals(filetype)){
                                    String translate_count = dbCountHelper.getPdfFileCount(userPhone);
                                    new_file_translate_count = (Integer.parseInt(translate_count)+1)+"";
                                    dbCountHelper.updatePdfFileCount(userPhone, new_file_translate_count);
                                }

                                //超过1次时提示开通VIP
                                if (Integer.parseInt(new_file_translate_count) > 1) {
                                    showNormalDialog2("开通VIP会员，解锁功能");

                                } else {
                                    input_content=FileUtil.encodeFileToBase64Binary(new File(input_file));
                                    strFrom=ZZApplication.leftBDLanguageType;
                                    strTo=ZZApplication.rightBDLanguageType;

                                    DialogMaker.showProgressDialog(WordFanYiFromWechatQQActivity.this, "翻译中..", false);
                                    request(SealHttpAction.REQUEST_CODE_FILE_TRANS);
                                }
                            }
                        }else{
                            input_content=FileUtil.encodeFileToBase64Binary(new File(input_file));
                            strFrom=ZZApplication.leftBDLanguageType;
                            strTo=ZZApplication.rightBDLanguageType;

                            DialogMaker.showProgressDialog(WordFanYiFromWechatQQActivity.this, "翻译中..", false);
                            request(SealHttpAction.REQUEST_CODE_FILE_TRANS);
                        }
                    }
                }
                break;
            case R.id.btn_file_share:
                shareFile();
                break;
            case R.id.rl_left:
            case R.id.iv_left:
                finish();
                break;

            case R.id.ll_select_src:
                Intent srcLangIntent = new Intent(WordFanYiFromWechatQQActivity.this, SelectLanguageActivity.class);
                srcLangIntent.putExtra("type","0");
                srcLangIntent.putExtra("isAudio","0");
                startActivityForResult(srcLangIntent, 100);
                break;
            case R.id.ll_select_dst:
                Intent dstLangIntent = new Intent(WordFanYiFromWechatQQActivity.this, SelectLanguageActivity.class);
                dstLangIntent.putExtra("type","1");
                dstLangIntent.putExtra("isAudio","0");
                startActivityForResult(dstLangIntent, 101);
                break;

            case R.id.text_exchange_lang_text_view:
                // Swaps the display names and the BD codes in the shared ZZApplication fields, so
                // other screens that read them see the new direction too, then refreshes the
                // labels and the pending direction.
                String tempLeftType = ZZApplication.leftLanguageType;
                String tempLeftBDType = ZZApplication.leftBDLanguageType;
                ZZApplication.leftLanguageType = ZZApplication.rightLanguageType;
                ZZApplication.leftBDLanguageType = ZZApplication.rightBDLanguageType;

                ZZApplication.rightLanguageType = tempLeftType;
                ZZApplication.rightBDLanguageType = tempLeftBDType;

                initLang();
                strFrom=ZZApplication.leftBDLanguageType;
                strTo=ZZApplication.rightBDLanguageType;
                break;
            case R.id.tv_history:
                if (TextUtils.isEmpty(tokenID) || TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(this, LoginMainActivity.class);
                    startActivity(intent);
                } else {
                    Intent fanyi_intent = new Intent(this, FileTransHistoryActivity.class);
                    startActivity(fanyi_intent);
                }
                break;
            // Opens ZZApplication.fileopenUrl in ProgressWebActivity; this link is what the screen
            // shows when an incoming intent yields no file.
            case R.id.tv_show_result_for_file_path:
                Intent intent = new Intent(this, ProgressWebActivity.class);
                intent.putExtra("title","翻译微信/QQ中的文档");
                intent.putExtra("url",ZZApplication.fileopenUrl);
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows a prompt that cannot be cancelled by tapping outside it; the positive button opens
     * VipPayActivity, and the empty negative listener relies on AlertDialog closing itself after a
     * button press.
     */
    private void showNormalDialog2(String msg){
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(WordFanYiFromWechatQQActivity.this, VipPayActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Shares the file at trans_file_path. From Android N a content URI is built through
     * FileProvider, whose authority is the package name plus .provider and must match the provider
     * declared in the manifest; older versions pass a plain file URI. The MIME type is text/plain
     * whatever the document type.
     */
    private void shareFile(){
        Uri fileUri;
        File transFile = new File(trans_file_path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = getPackageName() + ".provider";
            fileUri =
                    FileProvider.getUriForFile(WordFanYiFromWechatQQActivity.this, authority, transFile);
        } else {
            fileUri = Uri.fromFile(transFile);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setType("text/plain");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1001 is the EasyPermission code from doRequestPermission; it is forwarded before
        // the null check, so a return with no data still reaches the helper.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        if(data==null){
            return;
        }

        // Codes 100 and 101 come from the language pickers and only update the labels; the codes
        // used for submission are read from ZZApplication at submit time.
        switch (requestCode) {
            case 100:
                String src_name = data.getStringExtra("name");
                String src_englishName = data.getStringExtra("englishName");
                if("0".equals(ZZApplication.languageType)){
                    tv_src.setText(src_name);
                }else{
                    tv_src.setText(src_englishName);
                }
                break;
            case 101:
                String dst_name = data.getStringExtra("name");
                String dst_englishName = data.getStringExtra("englishName");
                if("0".equals(ZZApplication.languageType)){
                    tv_dst.setText(dst_name);
                }else{
                    tv_dst.setText(dst_englishName);
                }
                break;
            case 24:
                if (resultCode == RESULT_OK && data != null) {
                    // A file picked through FileScanActivity is submitted at once,
                    // without the login and quota checks done in onClick.
                    input_file = data.getStringExtra("data_return");
                    input_content= FileUtil.encodeFileToBase64Binary(new File(input_file));
                    strFrom=ZZApplication.leftBDLanguageType;
                    strTo=ZZApplication.rightBDLanguageType;

                    DialogMaker.showProgressDialog(WordFanYiFromWechatQQActivity.this, "翻译中..", false);
                    request(SealHttpAction.REQUEST_CODE_FILE_TRANS);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Fetches the translated file asynchronously with a new OkHttpClient, whose callbacks run off
     * the main thread, so every view and dialog change goes through runOnUiThread. The file is
     * saved as name.outPutDocType in getExternalFilesDir(null).
     */
    private void downloadFile(String url,String outPutDocType,String name) {
        long startTime=System.currentTimeMillis();
        Log.i("DOWNLOAD","startTime="+startTime);
        Request request=new Request.Builder()
                .url(url)
                .build();

        OkHttpClient okHttpClient=new OkHttpClient();
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                    }

                });
                e.printStackTrace();
                Log.i("DOWNLOAD","download failed");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try {
                    // A non-2xx status is turned into an exception, so it follows the same catch
                    // and finally path as a write error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String baseDir = getExternalFilesDir(null).getAbsolutePath() + "/";
                    // baseDir already ends with a slash, so the built path holds a double slash;
                    // getCanonicalPath in isInsideFolder normalises it before comparing.
                    String destPath = baseDir + "/" + name+"."+outPutDocType;
                    File dest = new File(destPath);
                    // The name and extension come from the server reply, so the resolved path must
                    // stay inside baseDir; a name of ../x, for example, resolves to the parent
                    // folder and is rejected before anything is written.
                    if (!isInsideFolder(new File(baseDir), dest)) {
                        throw new IOException("Invalid output file name: " + name + "." + outPutDocType);
                    }
                    // Set on the worker thread before writing; shareFile and the UI runnable below
                    // read it later.
                    trans_file_path = destPath;
                    Log.e("xxx","trans_file_path===>"+trans_file_path);
                    sink = Okio.buffer(Okio.sink(dest));
                    sink.writeAll(response.body().source());
                    sink.close();
                    Log.i("DOWNLOAD","download success");
                    Log.i("DOWNLOAD","totalTime="+ (System.currentTimeMillis()-startTime));


                    // Shows the result and stores the history row on the main thread after the
                    // bytes are written; the row takes the label texts as they are at this moment,
                    // not as they were at submit time.
                    runOnUiThread(new Runnable(){
                        public void run() {
                            showResultOrNot(true);
                            tv_file_name.setText("文件名称:"+name+"."+outPutDocType);
                            tv_file_path.setText("翻译后的文件存储位置:"+trans_file_path);

                            String userPhone = sps.getPreferenceValue("userPhone", "");
                            dbFileHistoryHelper.insert(userPhone,
                                    input_file,
                                    trans_file_path,
                                    tv_src.getText().toString(),
                                    tv_dst.getText().toString());
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD","download failed");
                } finally {
                    // Runs on success and failure alike: it closes the response and dismisses the
                    // progress dialog on the main thread.
                    response.close();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                        }

                    });
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The separator added
     * to basePath stops a sibling such as /a/files2 from passing as inside /a/files, and the base
     * folder itself also fails the test.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

    /**
     * On Android M and later, asks for read and write external storage under request code 1001
     * with an explanation dialog and automatic opening of app details, and goes on to
     * doPassPermission only once access is granted. Earlier versions grant these permissions at
     * install time, so the method goes straight on.
     */
    public void doRequestPermission(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            EasyPermission.build()
                    .setContext(this)
                    .mRequestCode(1001)
                    .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明","1.选择共享存储空间的文件进行翻译时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            doPassPermission();
                        }
                        @Override
                        public void onPermissionsDismiss(int requestCode,List<String> permission) {
                            super.onPermissionsDismiss(requestCode,permission);
                        }
                    })
                    .requestPermission();
        }else{
            doPassPermission();
        }
    }

    /**
     * Opens FileScanActivity filtered by the current filetype; the chosen path returns under
     * request code 24, and onActivityResult submits it at once.
     */
    public void doPassPermission(){
        Intent requestIntent = new Intent(WordFanYiFromWechatQQActivity.this, FileScanActivity.class);
        requestIntent.putExtra("type", filetype);
        requestIntent.putExtra("name", "文档");
        startActivityForResult(requestIntent, 24);
    }

    /**
     * Forwarded so EasyPermission can deliver the grant or denial to the result callback set in
     * doRequestPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults,this);
    }

}
