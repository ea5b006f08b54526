/*
 * Robolectric tests for the me tab, hosted on its own in a plain AppCompatActivity. open adds the
 * fragment with commitNow so its view exists right after. The tests write the same
 * SharedPreferencesSettings keys the tab reads (tokenid, userPhone, vipState, vipTime, vipDay) and
 * check the header, the VIP row and remove account in both login states. A confirmed removal
 * clears the session locally and on the server; a token the server refuses leaves the session as
 * it was.
 */
package com.quasarix.realtimetranslation.fragment;

import static com.quasarix.realtimetranslation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.ReviseInfoActivity;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab, hosted in a plain activity: both login states, the VIP row and remove account. */
@RunWith(RobolectricTestRunner.class)
public class MeDouDianFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The app's own prefs, so values written here are what the fragment sees.
     */
    private final SharedPreferencesSettings sps = new SharedPreferencesSettings(context);
    /**
     * Rebuilt by each open(); the screens the tab starts are read from this activity.
     */
    private AppCompatActivity host;
    private View root;

    private void open() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MeDouDianFragment fragment = new MeDouDianFragment();
        // commitNow runs the transaction at once, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the class name of the activity the tap started.
     */
    private String clickAndNextStarted(int id) {
        root.findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Opens the confirm dialog and presses the given button on it.
     */
    private void removeAccount(int button) {
        root.findViewById(R.id.tv_remove_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void loggedOutHeaderOpensLogin() {
        open();
        assertEquals("点击登录", text(R.id.tv_user_name));
        assertEquals(View.GONE, root.findViewById(R.id.tv_remove_account).getVisibility());
        assertEquals(LoginMainActivity.class.getName(), clickAndNextStarted(R.id.rl_user_header));
    }

    @Test
    public void loggedInShowsUserAndRemoveAccountEndsTheSession() throws Exception {
        // The token is kept to check it survives a cancel and is refused by the server after
        // removal.
        String token = TestSupport.login(context, "13900000101");
        open();
        assertEquals("13900000101", text(R.id.tv_user_phone));
        assertEquals("开通VIP会员，解锁全部功能", text(R.id.tv_vip_state));
        // Logged in, the header opens profile editing instead of login.
        assertEquals(ReviseInfoActivity.class.getName(), clickAndNextStarted(R.id.rl_user_header));
        assertEquals(VipPayActivity.class.getName(), clickAndNextStarted(R.id.rl_vip));

        // a refresh of the prefs while the tab is shown (as MainNormalActivity's) is shown at once
        sps.setPreferenceValue("vipState", "1");
        sps.setPreferenceValue("vipTime", "2030-01-01");
        sps.setPreferenceValue("vipDay", "30");
        waitFor(() -> text(R.id.tv_vip_state).equals("VIP会员"));
        // The expiry line combines vipTime and vipDay.
        assertEquals("到期时间：2030-01-01（剩余30天）", text(R.id.tv_vip_time));

        removeAccount(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling leaves the session untouched.
        assertEquals(token, sps.getPreferenceValue("tokenid", ""));

        removeAccount(DialogInterface.BUTTON_POSITIVE);
        // The removal finishes after the click returns, so the cleared token is waited for.
        waitFor(() -> sps.getPreferenceValue("tokenid", "").isEmpty());
        assertEquals("", sps.getPreferenceValue("userPhone", ""));
        assertEquals("", sps.getPreferenceValue("vipState", ""));
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The header is back to its logged-out text.
        assertEquals("点击登录", text(R.id.tv_user_name));

        sps.setPreferenceValue("tokenid", token);
        // Putting the old token back does not restore the account: the server answers the
        // user-data request with code 401.
        assertEquals(401, new JSONObject(new SealHttpAction(context).getUserData()).getInt("code"));
    }

    @Test
    public void staleSessionIsRefusedAndKept() {
        // The backend is started so removal reaches a server that does not know the token.
        TestSupport.startBackend();
        sps.setPreferenceValue("tokenid", "stale");
        sps.setPreferenceValue("userPhone", "13900000102");
        open();
        removeAccount(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("stale", sps.getPreferenceValue("tokenid", ""));
        // The refused removal opens no login screen.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
