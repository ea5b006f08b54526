/*
 * Drives LoginMainActivity and LoginActivity against the test backend, with a fresh activity built
 * in each test. Each test clicks views by id and reads the outcome from ShadowToast, the shadow's
 * queue of started activities and SharedPreferencesSettings. After a successful login, serverPhone
 * asks the server for the current user through SealHttpAction, so both the local prefs and the
 * server must agree on the phone. setUp starts the backend before every test, and the
 * umverify.phone system property is changed only inside a try/finally so later tests see its
 * default.
 */
package com.quasarix.realtimetranslation.activity;

import static com.quasarix.realtimetranslation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** One-key login and SMS login store the session the server then answers for. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The Robolectric application context, shared by the prefs wrapper and SealHttpAction, so
     * values written by the activity under test are read back here.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferencesSettings sps = new SharedPreferencesSettings(context);

    @Before
    public void setUp() {
        // Runs before every test, so both the one-key and SMS flows find the backend started.
        TestSupport.startBackend();
    }

    /**
     * Fetches the current user's data with whatever session the app stored and digs out
     * data.userInfo.userPhone; a missing key throws JSONException and fails the test.
     */
    private String serverPhone() throws Exception {
        JSONObject answer = new JSONObject(new SealHttpAction(context).getUserData());
        return answer.getJSONObject("data").getJSONObject("userInfo").getString("userPhone");
    }

    private static String toastAfterClick(Activity activity, int id) {
        // Cleared first so a toast left by an earlier click cannot satisfy the wait below.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        // Network-backed clicks toast later, so the toast is read only once one has appeared.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void oneKeyLoginStoresTheSession() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are clicked.
        Activity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        activity.findViewById(R.id.shanyan_view_bt_one_key_login).performClick();
        // The screen finishes itself when login completes, so isFinishing marks the end of the
        // asynchronous flow before prefs are checked.
        waitFor(activity::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800138000", sps.getPreferenceValue("userPhone", ""));
        assertEquals("0", sps.getPreferenceValue("vipState", ""));
        // The stored session must also resolve on the server to the same phone.
        assertEquals("13800138000", serverPhone());
    }

    @Test
    public void tokenFailureAndOtherLoginOpenSmsLogin() {
        // With the property empty, the one-key click ends in the failure toast and a start of
        // LoginActivity; the finally block clears it again.
        System.setProperty("umverify.phone", "");
        try {
            Activity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
            activity.findViewById(R.id.shanyan_view_bt_one_key_login).performClick();
            waitFor(activity::isFinishing);
            assertEquals("一键登录失败切换到其他登录方式", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("umverify.phone");
        }
        // A second, fresh screen checks the other-login button, which starts LoginActivity at once
        // without a wait.
        Activity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsLoginNeedsInputAndTheRightCode() throws Exception {
        // A phone not used by the other tests here, so the backend's last SMS code for it changes
        // only through this test's clicks.
        String phone = "13900000021";
        // Snapshot taken before any click, used below to prove the rejected clicks sent no code.
        String lastCode = BackendServer.lastSmsCode(phone);
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText etPhone = activity.findViewById(R.id.et_phone);
        EditText etCode = activity.findViewById(R.id.et_code);

        // With empty fields both buttons stop at a toast and send nothing, so the toast is read
        // directly without waiting.
        activity.findViewById(R.id.btn_get_code).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        etPhone.setText(phone);
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号和验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(lastCode, BackendServer.lastSmsCode(phone));

        assertEquals("验证码已发送", toastAfterClick(activity, R.id.btn_get_code));
        // A fixed wrong code: login is refused with the error toast and the screen stays open.
        etCode.setText("12345");
        assertEquals("验证码错误", toastAfterClick(activity, R.id.btn_login));
        assertFalse(activity.isFinishing());

        // The real code the backend issued, so this login succeeds and finishes the screen.
        etCode.setText(BackendServer.lastSmsCode(phone));
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(activity::isFinishing);
        assertEquals(phone, sps.getPreferenceValue("userPhone", ""));
        // The default user name ends with the phone's last four digits, 0021 here.
        assertTrue(sps.getPreferenceValue("userName", "").endsWith("0021"));
        assertEquals(phone, serverPhone());
    }
}
