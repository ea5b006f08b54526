/*
 * Login by SMS runs in two steps. The get-code button sends the phone to sendSms, and the reply's
 * smsLsh is kept. The login button then sends the code, the phone and that smsLsh. A successful
 * login stores the token as "tokenid" plus the user's profile fields in shared preferences, then
 * closes the screen. Each step shows a progress dialog that onSuccess or onFailure closes.
 */
package com.quasarix.realtimetranslation.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.widgets.DialogMaker;

import org.json.JSONObject;

/** Login with the phone number and an SMS code: the other way LoginMainActivity offers. */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_phone;
    private EditText et_code;
    private SharedPreferencesSettings sps;
    private String phone = "";
    private String code = "";
    /**
     * Empty until a send-SMS reply succeeds. Login sends whatever is held here, so logging in
     * before requesting a code sends an empty string.
     */
    private String smsLsh = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        ((TextView) findViewById(R.id.tv_base_title)).setText("手机号登录");
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_get_code).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both inputs are copied into fields on every click, because doInBackground runs on a
        // worker thread and reads these fields rather than the views.
        phone = et_phone.getText().toString().trim();
        code = et_code.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_get_code:
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                DialogMaker.showProgressDialog(this, getString(R.string.text_loading), true);
                request(SealHttpAction.REQUEST_CODE_SEND_SMS);
                break;
            case R.id.btn_login:
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                DialogMaker.showProgressDialog(this, getString(R.string.text_loading), true);
                request(SealHttpAction.REQUEST_CODE_LOGIN);
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_SEND_SMS:
                return action.sendSms(phone, 1);
            case SealHttpAction.REQUEST_CODE_LOGIN:
                return action.login(code, phone, smsLsh);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        // A null result ends here once the dialog is closed, and no message is shown.
        if (result == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject((String) result);
            // optString also turns a numeric 200 into "200", so either form matches. Any other
            // code shows the server's message and stops.
            if (!"200".equals(object.optString("code"))) {
                Toast.makeText(this, object.optString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            // getJSONObject throws when "data" is missing. The catch below only prints the
            // exception, so the user sees nothing.
            JSONObject data = object.getJSONObject("data");
            if (requestCode == SealHttpAction.REQUEST_CODE_SEND_SMS) {
                smsLsh = data.optString("smsLsh");
                Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
            } else if (requestCode == SealHttpAction.REQUEST_CODE_LOGIN) {
                // The same session prefs LoginMainActivity stores after a one-key login.
                JSONObject userInfo = data.getJSONObject("userInfo");
                sps.setPreferenceValue("tokenid", data.getString("token"));
                // Each field is copied with optString, so a field missing from userInfo is stored
                // as an empty string over any earlier value.
                for (String key : new String[]{"userCode", "userPhone", "userName", "userUrl", "vipState",
                        "vipTime", "vipDay", "gender", "birthDay"}) {
                    sps.setPreferenceValue(key, userInfo.optString(key));
                }
                finish();
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Malformed JSON, or a missing userInfo or token, ends here silently. The dialog has
            // already been dismissed above.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        DialogMaker.dismissProgressDialog();
        Toast.makeText(this, "网络请求失败", Toast.LENGTH_SHORT).show();
    }
}
