/*
 * Turns one picture into recognised text and its translation. A picture comes either from the
 * "imagePath" extra at start or from the one-item picker, and each source must first pass
 * allowed(). upload() posts the file, keeps the returned address in imageUrl and starts the OCR
 * request. The OCR text becomes strSrc and starts the translation request. doInBackground picks
 * the server call by request code, and onSuccess chains the second request after the first. One
 * progress dialog covers upload and recognition, and a second one covers translation.
 */
package com.quasarix.realtimetranslation.activity.filefanyi;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.BaseActivity;
import com.quasarix.realtimetranslation.activity.SelectImageLanguageActivity;
import com.quasarix.realtimetranslation.util.CommonUtil;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.WordPdfTxtUtil;
import com.quasarix.realtimetranslation.util.local.DBCountNewHelper;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.widgets.DialogMaker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * 图片翻译: a picked picture, or the photo CameraActivity hands in as "imagePath", is uploaded,
 * its text recognised (83) and translated (80) with the image pair.
 */
public class ImageFanYiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read by allowed() for vipState and userPhone.
     */
    private SharedPreferencesSettings sps;
    /**
     * Holds the per-user camera counter that allowed() raises and checks.
     */
    private DBCountNewHelper dbCountNewHelper;
    private ImageView iv_image;
    private TextView tv_src, tv_dst, tv_ocr_text, tv_show_result;
    /**
     * imageUrl is written by the upload callback and read by the OCR request. strSrc is the
     * trimmed OCR text sent for translation. Both start empty and keep the last picture's values.
     */
    private String imageUrl = "", strSrc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_fanyi);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        dbCountNewHelper = new DBCountNewHelper(this);
        for (int id : new int[]{R.id.iv_left, R.id.rl_tip_select, R.id.ll_select_src, R.id.ll_select_dst}) {
            findViewById(id).setOnClickListener(this);
        }
        iv_image = findViewById(R.id.iv_image);
        tv_src = findViewById(R.id.tv_src);
        tv_dst = findViewById(R.id.tv_dst);
        tv_ocr_text = findViewById(R.id.tv_ocr_text);
        tv_show_result = findViewById(R.id.tv_show_result);
        initLang();

        String photo = getIntent().getStringExtra("imagePath");
        // Runs only on a fresh start. After recreation the extra is still in the intent, so
        // without the null check the same photo would be uploaded, and counted, again.
        if (savedInstanceState == null && !TextUtils.isEmpty(photo) && allowed()) {
            upload(photo);
        }
    }

    /**
     * Shows the names of the image language pair kept in ZZApplication's statics. The language
     * pickers change those statics, so this is re-run when they return.
     */
    private void initLang() {
        tv_src.setText(AudioFanYiActivity.languageName(ZZApplication.leftLanguageTypeImage));
        tv_dst.setText(AudioFanYiActivity.languageName(ZZApplication.rightLanguageTypeImage));
    }

    /** Login, then the camera counter: past one free use only a VIP goes on while ads are on. */
    private boolean allowed() {
        if (!AudioFanYiActivity.loggedIn(this)) {
            return false;
        }
        // With ads off, or for a user whose vipState is "1", access is granted before the counter
        // is touched.
        if (!ZZApplication.isShowAd || "1".equals(sps.getPreferenceValue("vipState", "").trim())) {
            return true;
        }
        String userPhone = sps.getPreferenceValue("userPhone", "");
        if (!dbCountNewHelper.isExists(userPhone)) {
            dbCountNewHelper.insert(userPhone);
        }
        // The count is raised before it is judged, so refused tries are counted too. A new user
        // stored at 0 reaches 1 and passes; the next try reaches 2, which is over 1, so the VIP
        // dialog is shown and false is returned.
        int current = Integer.parseInt(dbCountNewHelper.getCamareCount(userPhone)) + 1;
        dbCountNewHelper.updateCamareCount(userPhone, String.valueOf(current));
        if (current > 1) {
            CommonUtil.showVipDialog(this, "免费次数已用完");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_tip_select:
                if (allowed()) {
                    // Request code 1 is the one onActivityResult treats as the picker's reply.
                    Matisse.from(this).choose(MimeType.ofImage()).maxSelectable(1).forResult(1);
                }
                break;
            case R.id.ll_select_src:
            case R.id.ll_select_dst:
                // Both language rows share one path. "type" "0" asks for the source language and
                // "1" for the target, and codes 100 and 101 route the reply back to initLang.
                boolean src = v.getId() == R.id.ll_select_src;
                Intent intent = new Intent(this, SelectImageLanguageActivity.class);
                intent.putExtra("type", src ? "0" : "1");
                startActivityForResult(intent, src ? 100 : 101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The labels are refreshed whatever the result code, so a cancelled language picker just
        // shows the pair unchanged.
        if (requestCode == 100 || requestCode == 101) {
            initLang();
        } else if (requestCode == 1) {
            List<Uri> uris = Matisse.obtainResult(data);
            // An empty selection stops here with a toast and no upload.
            if (uris.isEmpty()) {
                Toast.makeText(this, "未选择图片", Toast.LENGTH_SHORT).show();
                return;
            }
            // The picked Uri is turned into a local file path, which upload needs for both
            // decoding and posting. A null path means the picture could not be read.
            String path = WordPdfTxtUtil.getPathFromInputStreamUri(this, uris.get(0), "image_" + System.currentTimeMillis());
            if (path == null) {
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            } else {
                upload(path);
            }
        }
    }

    /** Shows the picture and uploads it; its address goes to recognition. */
    private void upload(String path) {
        // If the file cannot be decoded, decodeFile gives null and the view goes empty. The old
        // texts are cleared so that a failed run never shows the previous picture's results.
        iv_image.setImageBitmap(BitmapFactory.decodeFile(path));
        tv_ocr_text.setText("");
        tv_show_result.setText("");
        // Not dismissed here: it stays open through the OCR request and is closed in onSuccess or
        // onFailure.
        DialogMaker.showProgressDialog(this, "识别中..", false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(path));
        // The 30000 passed to xUtils' HttpUtils is a timeout in milliseconds. The file goes as the
        // multipart part "file".
        new HttpUtils(30000).send(HttpRequest.HttpMethod.POST, "https://upload.example:8099/file/uploadFile?",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // The reply must hold data[0].fileUrl. A missing key, an empty array
                            // or a body that is not JSON all throw into the catch, which closes
                            // the dialog.
                            imageUrl = new JSONObject(responseInfo.result).getJSONArray("data")
                                    .getJSONObject(0).getString("fileUrl");
                            request(SealHttpAction.REQUEST_CODE_OCR);
                        } catch (Exception e) {
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(ImageFanYiActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(ImageFanYiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Any code other than OCR is treated as the translation request.
        if (requestCode == SealHttpAction.REQUEST_CODE_OCR) {
            return action.imageOcr(imageUrl, "general");
        }
        // The server gets the image pair's codes (left as source, right as target), not the
        // display names initLang shows.
        return action.translateText(strSrc, ZZApplication.leftBDLanguageTypeImage, ZZApplication.rightBDLanguageTypeImage);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Dismissed before any branch, so every early return leaves no dialog open.
        DialogMaker.dismissProgressDialog();
        if (requestCode == SealHttpAction.REQUEST_CODE_TRANS_TXT) {
            // A null translation leaves the result view as it was.
            String dst = AudioFanYiActivity.translation(this, result);
            if (dst != null) {
                tv_show_result.setText(dst);
            }
            return;
        }
        JSONObject data = AudioFanYiActivity.replyData(this, result);
        if (data == null) {
            return;
        }
        strSrc = data.optString("text").trim();
        tv_ocr_text.setText(strSrc);
        // Whitespace-only text becomes empty after the trim and ends the chain without a
        // translation call.
        if (strSrc.isEmpty()) {
            Toast.makeText(this, "未识别到文字", Toast.LENGTH_SHORT).show();
        } else {
            DialogMaker.showProgressDialog(this, "翻译中..", false);
            request(SealHttpAction.REQUEST_CODE_TRANS_TXT);
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Reached by a failure of either the OCR or the translation request; both end with the
        // same toast.
        super.onFailure(requestCode, state, result);
        DialogMaker.dismissProgressDialog();
        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
    }
}
