/*
 * Lets a signed-in user pick one document, uploads it as base64 for translation between the chosen
 * source and target languages, polls the service until the job ends, then downloads the result and
 * offers to share it. The "filetype" intent extra sets the page title and which extensions are
 * accepted. A click on the select area passes the login and usage-count checks, then opens the
 * system picker, which returns as request code 1002. handleSelectFiles copies the pick into app
 * storage and fires request(REQUEST_CODE_FILE_TRANS). onSuccess stores requestId and schedules
 * result queries 5 s apart; a finished job goes to downloadFile, which saves the file, shows the
 * result panel and adds a history row. The progress dialog stays open across this whole chain, and
 * every branch that ends it dismisses the dialog.
 */
package com.quasarix.realtimetranslation.activity.filefanyi;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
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
import com.quasarix.realtimetranslation.util.CallbackAsyncTask;
import com.quasarix.realtimetranslation.util.CommonUtil;
import com.quasarix.realtimetranslation.util.FileSaveUtils;
import com.quasarix.realtimetranslation.util.FileUtil;
import com.quasarix.realtimetranslation.util.MD5;
import com.quasarix.realtimetranslation.util.PreventDoubleClickUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.entity.LanguageEntity;
import com.quasarix.realtimetranslation.util.local.DBCountHelper;
import com.quasarix.realtimetranslation.util.local.DBCountNewHelper;
import com.quasarix.realtimetranslation.util.local.DBFileHistoryHelper;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.widgets.DialogMaker;
import com.zyq.easypermission.EasyPermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
 * 文档翻译界面
 */
public class NewWordFanYiActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_left_back;
    private TextView tv_history, tv_base_title;
    private RelativeLayout rl_tip_select;

    //显示结果控件
    private FrameLayout fl_fanyi_result;
    private TextView tv_file_name;
    private TextView tv_file_path;
    private Button btn_file_share;

    private LinearLayout ll_select_src, ll_select_dst;//源语言/目标语言选择
    private LinearLayout ll_wechat_qq;

    private ImageView iv_left;

    private TextView tv_src, tv_dst, text_exchange_lang_text_view, tv_select_tips, tv_wechat_qq, tv_wechat_qq2, tv_wechat_qq3;

    /**
     * Receives one row per downloaded translation, written from the download callback.
     */
    private DBFileHistoryHelper dbFileHistoryHelper;
    private DBCountHelper dbCountHelper;

    /**
     * Second counter store; it holds the counts for filetype "6" and "5", while dbCountHelper
     * holds "3", "4" and "9".
     */
    private DBCountNewHelper dbCountNewHelper;

    /**
     * requestId is filled from the submit reply in onSuccess and sent with each result query;
     * trans_file_path is written by downloadFile and is the file shareFile sends.
     */
    private String requestId = "", trans_file_path = "";
    /**
     * Language codes sent with a job; copied from ZZApplication's left and right BD types just
     * before each submission and after a swap.
     */
    private String strFrom = "", strTo = "";
    /**
     * input_file is the local copy of the picked document and input_content is its whole body as
     * base64; both must be set before REQUEST_CODE_FILE_TRANS runs, because doInBackground reads
     * them.
     */
    private String input_file = "", input_content = "";
    /**
     * The default is replaced by the intent extra in onCreate; the value picks the title, which
     * usage counter is raised and which extension the later match in handleSelectFiles accepts.
     */
    private String filetype = "3";

    /**
     * Counts result queries for the current job: it is set to 1 for the first query and raised
     * before each re-query, and polling gives up once it reaches 120.
     */
    private int queryTimes = 0;// 查询次数，多次查询直到文档翻译完成

    /**
     * Binds every clickable view to onClick, sets the title and hint from filetype, hides the
     * result panel and fills the language labels; sps is created here because every click reads
     * the login values from it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_word_fanyi);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(NewWordFanYiActivity.this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(NewWordFanYiActivity.this);

        dbFileHistoryHelper = new DBFileHistoryHelper(this);
        dbCountHelper = new DBCountHelper(this);
        dbCountNewHelper = new DBCountNewHelper(this);
        tv_history = (TextView) findViewById(R.id.tv_history);
        tv_history.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_history.setOnClickListener(this);
        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_select_tips = (TextView) findViewById(R.id.tv_select_tips);

        Intent intent = getIntent();
        // The titles below map "3" to .doc/.docx, "6" to .xls/.xlsx, "5" to .ppt/.pptx, "4" to
        // .pdf and "9" to .txt. Any other value, including a missing extra (null), leaves the
        // layout's default title and hint.
        filetype = intent.getStringExtra("filetype");
        if ("3".equals(filetype)) {
            tv_base_title.setText("Word翻译");
            tv_select_tips.setText("点击选择Word文档");
        } else if ("6".equals(filetype)) {
            tv_base_title.setText("Excel翻译");
            tv_select_tips.setText("点击选择Excel文档");
        } else if ("5".equals(filetype)) {
            tv_base_title.setText("PPT翻译");
            tv_select_tips.setText("点击选择PPT文档");
        } else if ("4".equals(filetype)) {
            tv_base_title.setText("Pdf翻译");
            tv_select_tips.setText("点击选择Pdf文档");
        } else if ("9".equals(filetype)) {
            tv_base_title.setText("文本文件翻译");
            tv_select_tips.setText("点击选择文本文件文档");
        }


        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);

        rl_left_back.setOnClickListener(this);
        rl_tip_select = (RelativeLayout) findViewById(R.id.rl_tip_select);
        rl_tip_select.setOnClickListener(this);

        //翻译结果
        fl_fanyi_result = (FrameLayout) findViewById(R.id.fl_fanyi_result);
        // This listener is set, but onClick has no case for this id, so a tap on the panel falls
        // to the default branch.
        fl_fanyi_result.setOnClickListener(this);

        tv_file_name = findViewById(R.id.tv_file_name);
        tv_file_path = findViewById(R.id.tv_file_path);

        btn_file_share = findViewById(R.id.btn_file_share);
        btn_file_share.setOnClickListener(this);

        // The result panel stays hidden until a translated file has been downloaded.
        showResultOrNot(false);

        //源语言/目标语言选择
        ll_select_src = (LinearLayout) findViewById(R.id.ll_select_src);
        ll_select_dst = (LinearLayout) findViewById(R.id.ll_select_dst);
        ll_select_src.setOnClickListener(this);
        ll_select_dst.setOnClickListener(this);

        tv_src = (TextView) findViewById(R.id.tv_src);
        tv_dst = (TextView) findViewById(R.id.tv_dst);

        text_exchange_lang_text_view = (TextView) findViewById(R.id.text_exchange_lang_text_view);
        text_exchange_lang_text_view.setOnClickListener(this);

        // Must run after tv_src and tv_dst are bound, because it writes into them.
        initLang();

        ll_wechat_qq = (LinearLayout) findViewById(R.id.ll_wechat_qq);

        tv_wechat_qq = (TextView) findViewById(R.id.tv_wechat_qq);
        tv_wechat_qq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_wechat_qq.setOnClickListener(this);

        tv_wechat_qq2 = (TextView) findViewById(R.id.tv_wechat_qq2);
        tv_wechat_qq2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_wechat_qq2.setOnClickListener(this);

        tv_wechat_qq3 = (TextView) findViewById(R.id.tv_wechat_qq3);
        tv_wechat_qq3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_wechat_qq3.setOnClickListener(this);
    }

    /**
     * Walks three parallel CommonUtil arrays by the same index (display name, English name, code),
     * so the arrays must have equal length. The last entry whose English name equals
     * ZZApplication's left or right type supplies that label.
     */
    private void initLang() {
        List<LanguageEntity> languageEntities = new ArrayList<LanguageEntity>();

        LanguageEntity leftLanguageEntity = null;
        LanguageEntity rightLanguageEntity = null;

        for (int i = 0; i < CommonUtil.transferZHLanguages.length; i++) {
            LanguageEntity entity = new LanguageEntity();
            entity.setName(CommonUtil.transferZHLanguages[i]);
            entity.setEnglishName(CommonUtil.transferLanguages[i]);
            entity.setCode(CommonUtil.transferBDLanguages[i]);
            entity.setSelected(false);
            languageEntities.add(entity);

            if (entity.getEnglishName().equals(ZZApplication.rightLanguageType)) {
                rightLanguageEntity = entity;
            }

            if (entity.getEnglishName().equals(ZZApplication.leftLanguageType)) {
                leftLanguageEntity = entity;
            }
        }

        // languageType "0" shows the localized names and any other value shows the English names.
        // Both types must match an entry, because a type missing from the arrays leaves its entity
        // null here.
        if ("0".equals(ZZApplication.languageType)) {
            tv_src.setText(leftLanguageEntity.getName());
            tv_dst.setText(rightLanguageEntity.getName());
        } else {
            tv_src.setText(leftLanguageEntity.getEnglishName());
            tv_dst.setText(rightLanguageEntity.getEnglishName());
        }
    }

    // 是否显示翻译结果控件
    public void showResultOrNot(boolean isShow) {
        if (isShow) {
            fl_fanyi_result.setVisibility(View.VISIBLE);
        } else {
            fl_fanyi_result.setVisibility(View.GONE);
        }
    }

    @Override
    public Object doInBackground(int actionId, String id) throws HttpException {
        switch (actionId) {
            case SealHttpAction.REQUEST_CODE_FILE_TRANS: { // 提交文档翻译
                // Only the last path part of input_file is used for the name and the extension.
                String inputFileName = new File(input_file).getName();
                // Takes the text after the last dot. For "report.docx" the last dot is at index 6,
                // so the extension is "docx"; a name with no dot gives lastIndexOf -1 and the
                // whole name.
                String extension = inputFileName.substring(inputFileName.lastIndexOf(".") + 1, inputFileName.length());
                // The name sent to the service is the result of MD5.get on the file name, not the
                // name itself.
                String filename = MD5.get(inputFileName);
                // The fourth argument is passed empty; strFrom and strTo must already hold the
                // language codes.
                return action.fileTrans(input_content, extension, filename, "", strFrom, strTo);
            }
            case SealHttpAction.REQUEST_CODE_FILE_TRANS_QUERY: { // 查询文档翻译结果
                return action.fileTransQuery(requestId);
            }
        }
        return null;
    }

    @Override
    public void onSuccess(int actionId, Object result) {
        // A null result, such as the one from an unknown action id, is ignored and leaves the
        // progress dialog as it is.
        if (result == null) {
            return;
        }
        int code;
        switch (actionId) {
            case SealHttpAction.REQUEST_CODE_FILE_TRANS:
                try {
                    String data = (String) result;
                    JSONObject obj = new JSONObject(data);
                    // Replies have two layers. The outer code is 200 when the call went through,
                    // and the data field holds a JSON string with its own code and msg, where 0
                    // means the service accepted the job.
                    code = obj.getInt("code");

                    if (code == 200) {
                        String dataStr = obj.getString("data");
                        // data is read as a string and parsed again, so the inner layer must
                        // arrive as serialized JSON text.
                        JSONObject systemContentObj = new JSONObject(dataStr);
                        int systemCode = systemContentObj.getInt("code");
                        String systemMsg = systemContentObj.getString("msg");
                        if (systemCode == 0) {
                            JSONObject jsonData = systemContentObj.getJSONObject("data");
                            requestId = jsonData.getString("requestId");
                            // The progress dialog stays open. After 5000 ms the first query goes
                            // out with queryTimes reset to 1, so a new job never inherits the
                            // count of an earlier one.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    queryTimes = 1;
                                    request(SealHttpAction.REQUEST_CODE_FILE_TRANS_QUERY);
                                }
                            }, 1000 * 5);
                        } else {//翻译错误
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(NewWordFanYiActivity.this, systemMsg, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Only these three outer codes open the VIP dialog with the server
                        // message; any other non-200 code shows the message as a toast.
                        if ("356".equals("" + code) || "359".equals("" + code) || "358".equals("" + code)) {
                            DialogMaker.dismissProgressDialog();
                            CommonUtil.showVipDialog(this, obj.getString("message"));
                        } else {
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // A parse failure, such as a missing key, ends the flow here and closes the
                    // dialog so it does not stay open.
                    DialogMaker.dismissProgressDialog();
                    e.printStackTrace();
                }
                break;


            case SealHttpAction.REQUEST_CODE_FILE_TRANS_QUERY:
                try {
                    String data = (String) result;
                    JSONObject obj = new JSONObject(data);

                    code = obj.getInt("code");
                    if (code == 200) {
                        String dataStr = obj.getString("data");
                        JSONObject systemContentObj = new JSONObject(dataStr);
                        int systemCode = systemContentObj.getInt("code");
                        String systemMsg = systemContentObj.getString("msg");
                        if (systemCode == 0) {
                            JSONObject jsonData = systemContentObj.getJSONObject("data");

                            // status 0 means the job is still translating, 1 means it is done and
                            // the reply carries the download fields, and any other value is a
                            // failure with a reason.
                            int status = jsonData.getInt("status");
                            if (status == 0) {//翻译中
                                // 5s后再次查询结果
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 再次查询文档翻译结果
                                        queryTimes++;
                                        // Query k is sent with queryTimes equal to k. After the
                                        // reply to query 119 the counter becomes 120, this test
                                        // fails and polling stops, so a job gets at most 119
                                        // queries about 5 s apart, roughly ten minutes plus
                                        // response time.
                                        if (queryTimes < 3 * 40) {
                                            request(SealHttpAction.REQUEST_CODE_FILE_TRANS_QUERY);
                                        } else {
                                            DialogMaker.dismissProgressDialog();
                                            Toast.makeText(NewWordFanYiActivity.this, "文档翻译过程中碰到问题", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, 5000);
                            } else if (status == 1) {//翻译成功
                                // The dialog stays open through the download; downloadFile closes
                                // it when the attempt ends, whether it succeeds or fails.
                                String fileSrcUrl = jsonData.getString("fileSrcUrl");
                                String outPutDocType = jsonData.getString("outPutDocType");
                                String name = jsonData.getString("name");
                                //下载翻译后的文件
                                downloadFile(fileSrcUrl, outPutDocType, name);
                            } else {//翻译失败
                                DialogMaker.dismissProgressDialog();
                                Toast.makeText(NewWordFanYiActivity.this, jsonData.getString("reason"), Toast.LENGTH_SHORT).show();
                            }
                        } else {//翻译错误
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(NewWordFanYiActivity.this, systemMsg, Toast.LENGTH_SHORT).show();
                        }

                    } else {//请求失败
                        // Unlike the submit branch, a failed query never opens the VIP dialog.
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    DialogMaker.dismissProgressDialog();
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int actionId, int state, Object result) {
        // A failure of either request only closes the dialog. No message is shown, and polling
        // stops because no new query is scheduled.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Read in onCreate, onClick and the download callback for the login token, the phone and the
     * VIP state.
     */
    private SharedPreferencesSettings sps;

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Both values are read on every click. The select and history actions need both to be
        // non-empty; otherwise the login page opens.
        String userToken = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {

            case R.id.rl_left:
            case R.id.iv_left:
                finish();
                break;

            case R.id.rl_tip_select:
                // Returns early for a tap that follows the previous one too closely, so one
                // gesture cannot open two pickers or raise the counter twice.
                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }

                if (!TextUtils.isEmpty(userToken) && !TextUtils.isEmpty(userPhone)) {
                    int current = 0;
                    // With ads off, or when the stored vipState is "1", the picker opens at once.
                    // Otherwise the per-phone usage counter for this filetype is raised first.
                    if (ZZApplication.isShowAd) {//需要弹出广告
                        String vipState = sps.getPreferenceValue("vipState", "").trim();
                        if ("1".equals(vipState)) {
                            doRequestPermission();
                        } else {
                            // Creates the counter row on first use so the getters below have a
                            // value to parse.
                            if (!dbCountHelper.isExists(userPhone)) {
                                dbCountHelper.insert(userPhone);
                            }
                            if ("3".equals(filetype)) {
                                current = Integer.parseInt(dbCountHelper.getWordFileCount(userPhone));
                                current += 1;
                                dbCountHelper.updateWordFileCount(userPhone, String.valueOf(current));
                            } else if ("4".equals(filetype)) {
                                current = Integer.parseInt(dbCountHelper.getPdfFileCount(userPhone));
                                current += 1;
                                dbCountHelper.updatePdfFileCount(userPhone, String.valueOf(current));
                            } else if ("9".equals(filetype)) {
                                current = Integer.parseInt(dbCountHelper.getTxtFileCount(userPhone));
                                current += 1;
                                dbCountHelper.updateTxtFileCount(userPhone, String.valueOf(current));
                            }
                            if (!dbCountNewHelper.isExists(userPhone)) {
                                dbCountNewHelper.insert(userPhone);
                            }
                            if ("6".equals(filetype)) {
                                current = Integer.parseInt(dbCountNewHelper.getExcelFileCount(userPhone));
                                current += 1;
                                dbCountNewHelper.updateExcelFileCount(userPhone, String.valueOf(current));
                            }
                            if ("5".equals(filetype)) {
                                current = Integer.parseInt(dbCountNewHelper.getPPTFileCount(userPhone));
                                current += 1;
                                dbCountNewHelper.updatePPTFileCount(userPhone, String.valueOf(current));
                            }
                            // current holds the count just written for this filetype. A stored 0
                            // becomes 1 and the picker opens; a stored 1 becomes 2 and the VIP
                            // prompt shows instead. The count is raised before this test, so every
                            // tap counts, and a filetype with no counter leaves current at 0.
                            if (current > 1) {
                                this.showNormalDialog2("开通VIP会员，解锁功能");
                            } else {
                                doRequestPermission();
                            }
                        }

                    } else {
                        doRequestPermission();
                    }
                } else {
                    startActivity(new Intent(this, LoginMainActivity.class));
                }

                break;

            case R.id.text_exchange_lang_text_view:
                // Swaps both the display types and the BD codes in the static ZZApplication
                // fields, so other screens reading them see the swap too. It then redraws the
                // labels and copies the new codes into strFrom and strTo.
                String oldLeftLanguageType = ZZApplication.leftLanguageType;
                String oldLeftBDLanguageType = ZZApplication.leftBDLanguageType;
                ZZApplication.leftLanguageType = ZZApplication.rightLanguageType;
                ZZApplication.leftBDLanguageType = ZZApplication.rightBDLanguageType;
                ZZApplication.rightLanguageType = oldLeftLanguageType;
                ZZApplication.rightBDLanguageType = oldLeftBDLanguageType;
                initLang();
                strFrom = ZZApplication.leftBDLanguageType;
                strTo = ZZApplication.rightBDLanguageType;
                break;

            case R.id.ll_select_dst:
                // 目标语种选择
                intent = new Intent(this,
                        SelectLanguageActivity.class);
                // Type "1" asks for the target language and returns as request code 101; the
                // source picker below uses type "0" and code 100.
                intent.putExtra("type", "1");
                intent.putExtra("isAudio", "0");
                startActivityForResult(intent, 101);
                break;

            case R.id.ll_select_src:
                // 源语种选择
                intent = new Intent(this,
                        SelectLanguageActivity.class);
                intent.putExtra("type", "0");
                intent.putExtra("isAudio", "0");
                startActivityForResult(intent, 100);
                break;

            case R.id.btn_file_share:
                // Shares whatever path downloadFile stored most recently.
                shareFile();
                break;

            case R.id.tv_wechat_qq: {
                //其他应用中的文档
                intent = new Intent(this, ProgressWebActivity.class);
                // The first and third links open the same page at ZZApplication.fileopen_other;
                // the second link uses ZZApplication.fileopenUrl.
                intent.putExtra("title", "翻译其他应用中的文档");
                intent.putExtra("url", ZZApplication.fileopen_other);
                startActivity(intent);
                break;
            }

            case R.id.tv_wechat_qq2: {
                //微信/QQ中的文档
                intent = new Intent(this, ProgressWebActivity.class);
                intent.putExtra("title", "翻译微信/QQ中的文档");
                intent.putExtra("url", ZZApplication.fileopenUrl);
                startActivity(intent);
                break;
            }

            case R.id.tv_wechat_qq3: {
                //其他应用中的文档
                intent = new Intent(this, ProgressWebActivity.class);
                intent.putExtra("title", "翻译其他应用中的文档");
                intent.putExtra("url", ZZApplication.fileopen_other);
                startActivity(intent);
                break;
            }

            case R.id.tv_history:
                // History needs the same token and phone check as file selection.
                if (!TextUtils.isEmpty(userToken) && !TextUtils.isEmpty(userPhone)) {
                    intent = new Intent(this, FileTransHistoryActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginMainActivity.class));
                }

                break;

            default:
                break;
        }
    }

    /**
     * The prompt cannot be cancelled. The positive button opens VipPayActivity, and the negative
     * button's empty listener relies on AlertDialog closing itself when a button is pressed.
     */
    private void showNormalDialog2(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(NewWordFanYiActivity.this, VipPayActivity.class));
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void shareFile() {
        File file = new File(trans_file_path);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(NewWordFanYiActivity.this, "com.quasarix.realtimetranslation.provider", file) : Uri.fromFile(file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("text/plain");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, "分享到"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Results for 1001 belong to EasyPermissionHelper and are forwarded before the null check,
        // since that screen can return without data.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // A cancelled pick or language screen gives null data, and the method returns here without
        // reaching super.onActivityResult.
        if (data == null) return;
        // 1002 is the system picker opened by doRequestPermission; handleSelectFiles copies the
        // chosen Uri and submits it.
        if (requestCode == 1002 && resultCode == RESULT_OK) {//文件选择返回
            if (data != null) {
                Uri selectedFileUri = data.getData();
                handleSelectFiles(selectedFileUri);
            }

        }

        switch (requestCode) {
            // 24 is the in-app list opened by doPassPermission. Its data_return extra is already a
            // file path, so the file is encoded and submitted directly, with no copy step and no
            // filetype match.
            case 24:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        input_file = data.getStringExtra("data_return");
                        input_content = FileUtil.encodeFileToBase64Binary(new File(input_file));
                        strFrom = ZZApplication.leftBDLanguageType;
                        strTo = ZZApplication.rightBDLanguageType;
                        DialogMaker.showProgressDialog(NewWordFanYiActivity.this, "翻译中..", false);
                        request(SealHttpAction.REQUEST_CODE_FILE_TRANS);
                    }
                }
                break;
            // Cases 100 and 101 only change the labels; the codes sent with a job are read from
            // ZZApplication when the job is submitted.
            case 100:
                String sName = data.getStringExtra("name");
                String sEnglishName = data.getStringExtra("englishName");
                if ("0".equals(ZZApplication.languageType)) {
                    tv_src.setText(sName);
                } else {
                    tv_src.setText(sEnglishName);
                }
                break;
            case 101:
                sName = data.getStringExtra("name");
                sEnglishName = data.getStringExtra("englishName");
                if ("0".equals(ZZApplication.languageType)) {
                    tv_dst.setText(sName);
                } else {
                    tv_dst.setText(sEnglishName);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 下载翻译后的文件
     *
     * @param fileSrcUrl
     */
    private void downloadFile(String fileSrcUrl, String outPutDocType, String name) {
        // Fetches fileSrcUrl with a new OkHttpClient. enqueue runs the callbacks off the main
        // thread, which is why every view and dialog change is posted through runOnUiThread.
        long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);
        Request request = new Request.Builder().url(fileSrcUrl).build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //下载失败
                NewWordFanYiActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                    }
                });
                e.printStackTrace();
                Log.i("DOWNLOAD", "download failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //将下载结果写入本地文件
                BufferedSink sink = null;
                try {
                    // A non-2xx reply becomes an IOException so it takes the same catch and
                    // finally as a write failure: it is logged, no result panel appears and the
                    // dialog closes.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String fileBasePath = NewWordFanYiActivity.this.getExternalFilesDir(null).getAbsolutePath() + "/";
                    // Saves the file as name.outPutDocType under the app's external files
                    // directory, overwriting any earlier file with the same name. The path is kept
                    // in trans_file_path for shareFile.
                    trans_file_path = fileBasePath + "/" + name + "." + outPutDocType;
                    sink = Okio.buffer(Okio.sink(new File(trans_file_path)));
                    // Streams the whole body to disk without holding it in memory.
                    sink.writeAll(response.body().source());
                    sink.close();
                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));
                    NewWordFanYiActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NewWordFanYiActivity.this.showResultOrNot(true);
                            tv_file_name.setText("文件名称:" + name + "." + outPutDocType);
                            tv_file_path.setText("翻译后的文件存储位置:" + trans_file_path);

                            String userPhone = sps.getPreferenceValue("userPhone", "");
                            // The history row pairs the phone with the local source copy, the
                            // saved result and the label texts as they read when the download
                            // finishes.
                            dbFileHistoryHelper.insert(userPhone, input_file, trans_file_path, tv_src.getText().toString(), tv_dst.getText().toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    //下载过程出现异常
                    Log.i("DOWNLOAD", "download failed");
                } finally {
                    // Runs on success and on every failure, so the dialog from the submit step is
                    // closed once a download attempt ends.
                    response.close();
                    NewWordFanYiActivity.this.runOnUiThread(new Runnable() {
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
     * 调起系统文件选择器选择文档
     */
    public void doRequestPermission() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                "application/msword", // .doc
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
                "application/pdf", // .pdf
                "application/vnd.ms-powerpoint", // .ppt
                "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
                "application/vnd.ms-excel", // .xls
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx
                "text/plain" // .txt
        });
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "选择一个文件"), 1002);
    }

    /**
     * 打开本地文档选择界面
     */
    public void doPassPermission() {
        // Opens FileScanActivity filtered by filetype; its pick returns as request code 24.
        Intent intent = new Intent(NewWordFanYiActivity.this,
                FileScanActivity.class);
        intent.putExtra("type", filetype);
        intent.putExtra("name", "文档");
        startActivityForResult(intent, 24);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results go on to EasyPermissionHelper with this activity as its host.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    private void handleSelectFiles(Uri selectedFileUri) {
        //选择后处理操作 如果是可操作的文件则上传到后台去进行翻译
        //先看后缀
        String fileName = "";
        // The picker Uri carries no usable path, so the display name is looked up to check the
        // extension and to name the local copy.
        Cursor cursor = getContentResolver().query(selectedFileUri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!TextUtils.isEmpty(fileName)) {
            // Keeps only the last path part, so a name containing separators cannot place the copy
            // outside SelectFile.
            fileName = new File(fileName).getName();
        }
        // Empty, "." and ".." would name a directory rather than a file.
        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {

            Toast.makeText(this, "文件格式不正确", Toast.LENGTH_LONG).show();
            return;
        }
        // This is a case-insensitive list of the eight extensions the picker offers, and any of
        // them passes here. The match against this page's filetype comes later, in OnPostExecute.
        if (!fileName.toLowerCase().endsWith(".doc")  // Word 97-2003 文档
                && !fileName.toLowerCase().endsWith(".docx")  // Word 2007/2010/2013/2016 文档
                && !fileName.toLowerCase().endsWith(".pdf")  // PDF 文档
                && !fileName.toLowerCase().endsWith(".ppt")  // PowerPoint 97-2003 文档
                && !fileName.toLowerCase().endsWith(".pptx")  // PowerPoint 2007/2010/2013/2016 文档
                && !fileName.toLowerCase().endsWith(".xls")  // Excel 97-2003 文档
                && !fileName.toLowerCase().endsWith(".xlsx")  // Excel 2007/2010/2013/2016 文档
                && !fileName.toLowerCase().endsWith(".txt")

        ) {

            Toast.makeText(this, "文件格式不正确", Toast.LENGTH_LONG).show();
            return;
        }
        FileSaveUtils fileSaveUtils = new FileSaveUtils();
        // Copies land in SelectFile under the app's external files directory, replacing an earlier
        // pick with the same name.
        String selectFileDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "SelectFile";

        fileSaveUtils.mkdir(selectFileDir);
        fileSaveUtils.createFile(selectFileDir, fileName);
        File destFile = new File(selectFileDir, fileName);


        new CallbackAsyncTask() {
            @Override
            public void run() {

                try {
                    // Copies the file in 1 KB chunks. An IOException is only printed, so a partial
                    // copy is not reported here.
                    OutputStream outputStream = new FileOutputStream(destFile);
                    InputStream inputStream = getContentResolver().openInputStream(selectedFileUri);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void OnPostExecute() {

                // Reads destFile, so it depends on the copy in run having finished. The extension
                // must suit the page: a .docx on filetype "3" is encoded and submitted, while a
                // .pdf picked there only shows a mismatch toast.
                String input_file_path = destFile.getAbsolutePath();
                if ("3".equals(filetype) && (input_file_path.toLowerCase().contains(".doc") || input_file_path.toLowerCase().contains(".docx"))) {
                    input_file = input_file_path;
                    // Each branch sets the same four fields and shows the dialog before calling
                    // request, because doInBackground reads input_file, input_content, strFrom and
                    // strTo.
                    input_content = FileUtil.encodeFileToBase64Binary(new File(input_file));
                    strFrom = ZZApplication.leftBDLanguageType;
                    strTo = ZZApplication.rightBDLanguageType;
                    DialogMaker.showProgressDialog(NewWordFanYiActivity.this, "翻译中..", false);
                    request(SealHttpAction.REQUEST_CODE_FILE_TRANS);
                } else if ("6".equals(filetype) && (input_file_path.toLowerCase().contains(".xls") || input_file_path.toLowerCase().contains(".xlsx"))) {
                    input_file = input_file_path;
                    input_content = FileUtil.encodeFileToBase64Binary(new File(input_file));
                    strFrom = ZZApplication.leftBDLanguageType;
                    strTo = ZZApplication.rightBDLanguageType;
                    DialogMaker.showProgressDialog(NewWordFanYiActivity.this, "翻译中..", false);
                    request(SealHttpAction.REQUEST_CODE_FILE_TRANS);
                } else if ("5".equals(filetype) && (input_file_path.toLowerCase().contains(".ppt") || input_file_path.toLowerCase().contains(".pptx"))) {
                    input_file = input_file_path;
                    input_content = FileUtil.encodeFileToBase64Binary(new File(input_file));
                    strFrom = ZZApplication.leftBDLanguageType;
                    strTo = ZZApplication.rightBDLanguageType;
                    DialogMaker.showProgressDialog(NewWordFanYiActivity.this, "翻译中..", false);
                    request(SealHttpAction.REQUEST_CODE_FILE_TRANS);
                } else if ("4".equals(filetype) && input_file_path.toLowerCase().contains(".pdf")) {
                    input_file = input_file_path;
                    input_content = FileUtil.encodeFileToBase64Binary(new File(input_file));
                    strFrom = ZZApplication.leftBDLanguageType;
                    strTo = ZZApplication.rightBDLanguageType;
                    DialogMaker.showProgressDialog(NewWordFanYiActivity.this, "翻译中..", false);
                    request(SealHttpAction.REQUEST_CODE_FILE_TRANS);
                } else if ("9".equals(filetype) && input_file_path.toLowerCase().contains(".txt")) {
                    input_file = input_file_path;
                    input_content = FileUtil.encodeFileToBase64Binary(new File(input_file));
                    strFrom = ZZApplication.leftBDLanguageType;
                    strTo = ZZApplication.rightBDLanguageType;
                    DialogMaker.showProgressDialog(NewWordFanYiActivity.this, "翻译中..", false);
                    request(SealHttpAction.REQUEST_CODE_FILE_TRANS);
                } else {
                    Toast.makeText(NewWordFanYiActivity.this, "文件格式不符合", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

}
