/*
 * Lets the user edit their profile: the avatar, nickname and gender are shown from values saved in
 * SharedPreferences, and saving sends them to the server through updateUserData. Choosing an
 * avatar goes from the header row to a storage-permission request (code 1001), then to a
 * single-image Matisse picker (code 1). onActivityResult then previews the picked file and posts a
 * handler message that uploads it, and the upload callback stores the returned URL in imageUrl.
 * Saving reads the nickname and the gender label, maps the label to a code, and sends whatever
 * imageUrl holds at that moment, so the avatar changes only if the upload has already finished. A
 * "200" reply code closes the screen; any other reply shows the server's message.
 */
package com.quasarix.realtimetranslation.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.StatusBarCompat;
import com.quasarix.realtimetranslation.util.UriUtils;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.widgets.CircleImageView;
import com.quasarix.realtimetranslation.widgets.DialogMaker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviseInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_right;
    private ImageView iv_left;
    private RelativeLayout mNicknameLayout;
    private RelativeLayout mHeaderLayout;
    private CircleImageView mSrivEditHeader;
    private EditText mNickname;
    private TextView mTvEditGender;
    private RelativeLayout genderlayout;
    private Button mBtnEditSave;

    private TextView tv_base_title;

    private SharedPreferencesSettings sps;

    /**
     * Absolute path of the picked avatar file. It is empty until a picked file is found on disk,
     * and it is reset to empty when the picked path does not resolve to a file.
     */
    private String imagePath = "";

    /**
     * Starts as the saved user name, or as the app name followed by the user code when no name is
     * saved. On save it is replaced by the trimmed text of the nickname field.
     */
    private String nickname = "";

    private String base64Face = "";

    /**
     * Gender code sent with the update: "1" or "2" when the displayed label equals the matching
     * string resource, otherwise "0".
     */
    String genderCode = "0";

    /**
     * Remote avatar URL taken from the first entry of the upload reply's data array. It stays
     * empty until an upload succeeds, and it is the value passed to updateUserData.
     */
    String imageUrl = "";

    /**
     * Message 1 is posted from onActivityResult once a picked file exists, so the progress dialog
     * and the upload start from the handler after the result callback returns.
     */
    private Handler mHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(1 == msg.what){
                DialogMaker.showProgressDialog(ReviseInfoActivity.this, getString(R.string.text_loading), false);
                startUploadImageFile();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_edit_info);

        ZZApplication.getInstance().addActivity(this);

        sps = new SharedPreferencesSettings(this);

        tv_base_title = (TextView)findViewById(R.id.tv_base_title);
        tv_base_title.setText(R.string.edit_info);
        tv_right = (TextView)findViewById(R.id.tv_right);
        tv_right.setVisibility(View.GONE);
        iv_left = (ImageView)findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        StatusBarCompat.changeToLightStatusBar(this);

        initView();
    }

    private void initView() {
        mSrivEditHeader = findViewById(R.id.sriv_edit_header);
        mHeaderLayout = findViewById(R.id.headerLayout);
        mNickname = findViewById(R.id.nickname);
        mNicknameLayout = findViewById(R.id.nicknameLayout);
        mTvEditGender = findViewById(R.id.tv_edit_gender);
        mBtnEditSave = findViewById(R.id.btn_edit_save);
        genderlayout = findViewById(R.id.genderlayout);
        genderlayout.setOnClickListener(this);
        mBtnEditSave.setOnClickListener(this);
        mNicknameLayout.setOnClickListener(this);
        mHeaderLayout.setOnClickListener(this);

        // Preference keys read here: userUrl for the avatar, userName, gender ("0", "1" or "2")
        // and userCode, which is used for the fallback nickname.
        String headUrl = sps.getPreferenceValue("userUrl", "");
        nickname = sps.getPreferenceValue("userName", "");
        String gender = sps.getPreferenceValue("gender", "");
        String userCode = sps.getPreferenceValue("userCode", "");
        try {
            // Crops the saved avatar into the circle view and falls back to the default image when
            // loading fails. DiskCacheStrategy.ALL keeps both the original and the transformed
            // image on disk.
            RequestOptions requestOptions = new RequestOptions().centerCrop()
                    .error (R.drawable.mine_image_defaul_n)
                    . diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this).load(headUrl).apply(requestOptions).into(mSrivEditHeader);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Example: with no saved name and userCode "123", the field shows the app name followed by
        // "123".
        if(TextUtils.isEmpty(nickname)){
            nickname = getString(R.string.app_name) + userCode;
        }
        mNickname.setText(nickname);

        // A gender value other than "0", "1" or "2" leaves the label's layout text in place. The
        // save step maps that text to "0" unless it equals one of the two gender strings.
        if("0".equals(gender)){
            mTvEditGender.setText("未知");
        }else if("1".equals(gender)){
            mTvEditGender.setText(getResources().getString(R.string.text_nan));
        }else if("2".equals(gender)){
            mTvEditGender.setText(getResources().getString(R.string.text_niv));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_edit_save:
                // An empty or whitespace-only nickname stops the save with a toast, before any
                // dialog is shown or request is made.
                nickname = mNickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(this, getString(R.string.must_nickname),  Toast.LENGTH_SHORT).show();
                    return;
                }
                DialogMaker.showProgressDialog(this, getString(R.string.text_upload), true);
                // The code is derived from the label text rather than stored separately. For
                // example, after the second dialog item is chosen the label equals text_niv, so
                // genderCode becomes "2"; the unknown label yields "0".
                String sexText = mTvEditGender.getText().toString().trim();
                genderCode = "0";
                if(getResources().getString(R.string.text_niv).equals(sexText)){
                    genderCode = "2";
                }
                if(getResources().getString(R.string.text_nan).equals(sexText)){
                    genderCode = "1";
                }
                // This request code is the one that doInBackground and onSuccess switch on.
                request(SealHttpAction.REQUEST_CODE_USER_CHANGE_INFO);
                break;
            case R.id.genderlayout:
                showGenderDialog(this);
                break;
            case R.id.headerLayout:
                doRequestPermission();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code given to EasyPermission in doRequestPermission, so that result
        // is handed back to its helper.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // A null intent, for example from a cancelled picker, returns here and skips the super
        // call at the end of the method.
        if (data == null) {
            return;
        }
        // Code 1 is the Matisse picker started by doPassPermission. Because maxSelectable is 1,
        // only the first URI is used.
        if(requestCode == 1 && data != null){
            List<Uri> result = Matisse.obtainResult(data);
            Uri uri = result.get(0);
            imagePath = UriUtils.getRealFilePath(ReviseInfoActivity.this, uri);
            File file = new File(imagePath);
            // Only an existing file triggers the upload and the local preview. Otherwise imagePath
            // is cleared and an error toast is shown.
            if(file.exists()){
                mHandle.sendEmptyMessage(1);
                try {
                    RequestOptions requestOptions = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(this).load(imagePath).apply(requestOptions).into(mSrivEditHeader);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                imagePath = "";
                Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode){
            case SealHttpAction.REQUEST_CODE_USER_CHANGE_INFO:
                return action.updateUserData(nickname, genderCode, "", imageUrl);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        // The result is cast to a JSON string. A "200" code closes the screen and any other code
        // shows the reply's message. Parse errors are only printed, so the screen stays open.
        if (result != null) {
            String jsonStr = (String) result;
            if(requestCode == SealHttpAction.REQUEST_CODE_USER_CHANGE_INFO){
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String code = jsonObject.optString("code");
                    if(code.equals("200")){
                        finish();
                    }else{
                        Toast.makeText(this, jsonObject.optString("message"),  Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Lets the base class handle the failure, then closes the progress dialog opened by the
        // save button.
        super.onFailure(requestCode, state, result);
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Posts imagePath as a multipart field named file, with a 30000 ms timeout. The reply must be
     * an object whose data array's first element carries fileUrl. A missing array or key lands in
     * the catch, shows the upload-failed toast and leaves imageUrl unchanged. Both success and
     * failure dismiss the progress dialog shown by the handler.
     */
    public void startUploadImageFile(){
        RequestParams params = new RequestParams();
        File file = new File(imagePath);
        params.addBodyParameter("file", file);
        HttpUtils httpUtils = new HttpUtils(30000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://upload.example:8099/file/uploadFile?",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        DialogMaker.dismissProgressDialog();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            JSONObject uploadedFile = jsonArray.getJSONObject(0);
                            imageUrl = uploadedFile.getString("fileUrl");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ReviseInfoActivity.this, "图片上传失败",  Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(ReviseInfoActivity.this, msg,  Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                });
    }

    /**
     * 性别选择对话框
     */
    private void showGenderDialog(Context context) {
        // Only two choices are offered, so the unknown label can come only from the saved value.
        // Items 0 and 1 set text_nan and text_niv, which onClick later turns into codes "1" and
        // "2".
        String[] items = new String[]{getString(R.string.text_nan), getString(R.string.text_niv)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择性别：");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mTvEditGender.setText(getString(R.string.text_nan));
                        break;
                    case 1:
                        mTvEditGender.setText(getString(R.string.text_niv));
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * 将Bitmap转换成字符串
     *
     * @param bitmap
     * @return string
     */
    public String bitmap2StrByBase64(Bitmap bitmap) {
        // Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which inserts line
        // breaks into the output string.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }


    public Bitmap file2Bitmap(String imagePath){
        // BitmapFactory.decodeFile returns null when the path cannot be decoded as an image.
        return BitmapFactory.decodeFile(imagePath);
    }

    public void doRequestPermission() {
        // Below Android 6.0, storage permissions are granted at install, so the picker opens
        // directly. From 6.0 on, read and write storage are requested with code 1001, and the
        // picker opens only from the granted callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                .setContext(ReviseInfoActivity.this)
                .mRequestCode(1001)
                .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setAutoOpenAppDetails(true)
                .mAlertInfo(new PermissionAlertInfo("权限使用说明",
                        "1.选择相册（共享媒体库）图片设为头像时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
                .mResult(new EasyPermissionResult() {
                    @Override
                    public void onPermissionsAccess(int requestCode) {
                        super.onPermissionsAccess(requestCode);
                        doPassPermission();
                    }

                    @Override
                    public void onPermissionsDismiss(int requestCode, @NonNull List<String> permissions) {
                        super.onPermissionsDismiss(requestCode, permissions);
                    }
                })
                .requestPermission();

        } else {
            doPassPermission();
        }
    }

    public void doPassPermission(){
        // Opens an image-only picker limited to one selection, with no camera entry, portrait
        // orientation and an original-size cap of 10. The result comes back to onActivityResult
        // under request code 1.
        Matisse.from(ReviseInfoActivity.this)
                .choose(MimeType.ofImage())//选择进入匹配的媒体类型
                .countable(true)//true:选中后显示数字;false:选中后显示对号
                .capture(false)//是否显示相机
                .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))
                .maxSelectable(1)//最大选择数
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .setOnSelectedListener((uriList, pathList) -> {

                })
                .showSingleMediaType(true)//是否只显示单个媒体类型
                .maxOriginalSize(10)//设置图片原图最大大小
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(isChecked -> {

                })
                .forResult(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,
                                           int[] grantResults) {
        // Passes the grant result to EasyPermissionHelper so that its onPermissionsAccess or
        // onPermissionsDismiss callback can run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);
    }

}
