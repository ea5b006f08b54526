/*
 * onCreate asks for the plans (53) and the pay types (56), and each reply fills its own RadioGroup
 * through addChoice. Buy checks that the user is signed in, then copies the checked buttons' tags
 * and text into fields and places the order (57). The 57 reply stores outTradeNo and chains the
 * order-state query (64), whose reply closes the progress dialog and shows paid or unpaid. Buy
 * shows the progress dialog, and it stays up across 57 and 64.
 */
package com.quasarix.realtimetranslation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.network.http.HttpException;
import com.quasarix.realtimetranslation.widgets.DialogMaker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The VIP purchase page every gate opens: the plans (request 53) and pay types (56) from the
 * server; Buy places the order (57) and asks for its state (64).
 */
public class VipPayActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup rg_plans;
    private RadioGroup rg_pay_types;
    private TextView tv_status;
    private SharedPreferencesSettings sps;
    /**
     * These fields are set on the UI thread before a request is made and read by doInBackground on
     * the worker thread. outTradeNo is set from the 57 reply before 64 is requested.
     */
    private String specsId;
    private String specsName;
    private String configId;
    private String outTradeNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        ((TextView) findViewById(R.id.tv_base_title)).setText("开通VIP会员");
        rg_plans = findViewById(R.id.rg_plans);
        rg_pay_types = findViewById(R.id.rg_pay_types);
        tv_status = findViewById(R.id.tv_status);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        // The two requests are independent. Each reply fills only its own group, so the order in
        // which they arrive does not matter.
        request(53);
        request(56);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_buy:
                // Without both a token and a phone, the login screen opens and no order is placed.
                if (TextUtils.isEmpty(sps.getPreferenceValue("tokenid", ""))
                        || TextUtils.isEmpty(sps.getPreferenceValue("userPhone", ""))) {
                    startActivity(new Intent(this, LoginMainActivity.class));
                    return;
                }
                // With nothing checked, getCheckedRadioButtonId gives -1 and findViewById(-1)
                // gives null. The check below catches this, for example when a list failed to
                // load.
                View plan = findViewById(rg_plans.getCheckedRadioButtonId());
                View payType = findViewById(rg_pay_types.getCheckedRadioButtonId());
                if (plan == null || payType == null) {
                    Toast.makeText(this, "请选择套餐和支付方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The tags hold the server ids that addChoice set. specsName is the whole button
                // text, for example "Year  ¥98", not the bare plan name.
                specsId = (String) plan.getTag();
                specsName = ((RadioButton) plan).getText().toString();
                configId = (String) payType.getTag();
                DialogMaker.showProgressDialog(this, getString(R.string.text_loading), true);
                request(57);
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 53:
                return action.getPaySpecs();
            case 56:
                return action.getPayTypeList();
            case 57:
                return action.startPay(specsId, configId, specsName, "");
            case 64:
                return action.queryOrder(outTradeNo);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The dialog is closed here too, in case a 57 or 64 call was the one in progress.
        if (result == null) {
            DialogMaker.dismissProgressDialog();
            tv_status.setText("网络请求失败");
            return;
        }
        try {
            JSONObject object = new JSONObject((String) result);
            if (!"200".equals(object.optString("code"))) {
                DialogMaker.dismissProgressDialog();
                tv_status.setText(object.optString("message"));
                return;
            }
            switch (requestCode) {
                case 53:
                    JSONArray plans = object.getJSONArray("data");
                    // Each plan becomes one button. For example specsName "Year" with price "98"
                    // shows "Year  ¥98".
                    for (int i = 0; i < plans.length(); i++) {
                        JSONObject p = plans.getJSONObject(i);
                        addChoice(rg_plans, p.optString("specsId"), p.optString("specsName") + "  ¥" + p.optString("price"));
                    }
                    break;
                case 56:
                    JSONArray types = object.getJSONArray("data");
                    for (int i = 0; i < types.length(); i++) {
                        JSONObject t = types.getJSONObject(i);
                        addChoice(rg_pay_types, t.optString("configId"), t.optString("payName"));
                    }
                    break;
                case 57:
                    outTradeNo = object.getJSONObject("data").optString("outTradeNo");
                    // The dialog is not closed here. It stays up until the 64 reply, an error or a
                    // failure.
                    request(64);
                    break;
                case 64:
                    DialogMaker.dismissProgressDialog();
                    // Only payState "1" counts as paid. Any other value, or none, shows unpaid.
                    boolean paid = "1".equals(object.getJSONObject("data").optString("payState"));
                    tv_status.setText(paid ? "支付成功" : "订单未支付");
                    break;
            }
        } catch (Exception e) {
            // Parse errors only close the dialog; tv_status is left as it was.
            e.printStackTrace();
            DialogMaker.dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        DialogMaker.dismissProgressDialog();
        tv_status.setText("网络请求失败");
    }

    /** One radio choice carrying its id as tag; the first one is checked. */
    private void addChoice(RadioGroup group, String id, String text) {
        RadioButton button = new RadioButton(this);
        // A generated id lets the buy handler find the checked button with findViewById.
        button.setId(View.generateViewId());
        button.setTag(id);
        button.setText(text);
        group.addView(button);
        // The first button added to each group is checked, so a plan and a pay type are already
        // chosen when their lists arrive.
        if (group.getChildCount() == 1) {
            group.check(button.getId());
        }
    }
}
