/*
 * Covers the start flow and the home screen. On first run SplashActivity shows a consent dialog.
 * Agreeing requests the server switches and then starts MainNormalActivity, and the dialog is not
 * shown on a later start. Declining finishes without storing agreement, and a failed switch
 * request still opens home. Switch results land in static ZZApplication fields, and tearDown
 * resets switchRemarkMode and switchContentMode for later tests. Home tests check that tabs hide
 * fragments and keep their state, that back must be pressed twice to exit, and that a signed-in
 * user's profile refreshes on start.
 */
package com.quasarix.realtimetranslation.activity;

import static com.quasarix.realtimetranslation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.fragment.AudioMainFragment;
import com.quasarix.realtimetranslation.fragment.MeDouDianFragment;
import com.quasarix.realtimetranslation.fragment.TextNew2025Fragment;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start (consent, server switches) and the home screen's tabs, back key and profile refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The local backend must be running before the splash or home screen sends its requests.
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        ZZApplication.switchRemarkMode = "";
        ZZApplication.switchContentMode = "444";
    }

    @Test
    public void firstStartAsksConsentThenAgreeReachesHomeWithTheSwitches() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The consent text holds clickable spans. The first covers "《用户协议》"; the second starts
        // ProgressWebActivity with the URL held in ZZApplication.YsXieYi.
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.content2)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[1].onClick(dialog.findViewById(R.id.content2));
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProgressWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ZZApplication.YsXieYi, page.getStringExtra("url"));

        // Agreeing sends the switch request on a worker thread; waitFor turns the main looper
        // until the splash finishes.
        dialog.findViewById(R.id.yes).performClick();
        waitFor(splash::isFinishing);
        assertEquals(MainNormalActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue("switchStatus 1 and another version: the free-use checks are on", ZZApplication.isShowAd);
        // The switch answer changes the content mode from the "444" that tearDown restores to "5".
        assertEquals("5", ZZApplication.switchContentMode);
        MainNormalActivity home = Robolectric.buildActivity(MainNormalActivity.class).setup().get();
        // The More tab must show each tool entry once the backend's switches have been applied.
        home.findViewById(R.id.tab_3).performClick();
        shadowOf(home.getMainLooper()).idle();
        for (int id : new int[]{R.id.bt_video_txt, R.id.bt_audio_txt, R.id.ll_excel_ppt}) {
            assertTrue("the More tab offers every tool", home.findViewById(id).isShown());
        }

        // getLatestDialog returns the last dialog created, which must not be showing on this
        // second start; the splash still moves on.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse("consent is asked once", ShadowDialog.getLatestDialog().isShowing());
        waitFor(second::isFinishing);
    }

    @Test
    public void failedSwitchRequestStillOpensHomeWithTheChecksOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Calls the failure callback directly with request code 8 and status -999. The splash must
        // toast, finish, start home anyway and leave isShowAd on.
        splash.onFailure(8, -999, new java.io.IOException("offline"));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertEquals(MainNormalActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ZZApplication.isShowAd);
    }

    @Test
    public void declineCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The default is false, so an agreement that was never stored passes the check as well.
        assertFalse(new SharedPreferencesSettings(context).getPreferenceValue("IS_AGREE_PRIVACY_PROTOCOL", false));
    }

    @Test
    public void tabsSwitchAndKeepTheirStateAndBackTwiceExits() {
        MainNormalActivity home = Robolectric.buildActivity(MainNormalActivity.class).setup().get();
        EditText source = home.findViewById(R.id.et_src);
        // Text typed on the first tab shows whether switching tabs keeps that fragment's views or
        // rebuilds them.
        source.setText("留着");

        home.findViewById(R.id.tab_2).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertTrue(fragment(home, AudioMainFragment.class).isVisible());
        // The text fragment stays added but hidden while the audio tab is visible, which is why
        // its text survives.
        assertTrue(fragment(home, TextNew2025Fragment.class).isHidden());
        home.findViewById(R.id.tab_4).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertTrue(fragment(home, MeDouDianFragment.class).isVisible());
        home.findViewById(R.id.tab_1).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertEquals("留着", source.getText().toString());

        // onKeyDown is called directly. The first press only shows the quit_again toast; the
        // second, straight after, finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(context.getString(R.string.quit_again), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void resumeRefreshesTheProfileWhenLoggedIn() throws Exception {
        TestSupport.login(context, "13900000071");
        SharedPreferencesSettings sps = new SharedPreferencesSettings(context);
        // A stale name is stored first; the wait ends once the profile request made by the home
        // screen overwrites it.
        sps.setPreferenceValue("userName", "old name");
        ActivityController<MainNormalActivity> controller = Robolectric.buildActivity(MainNormalActivity.class).setup();
        waitFor(() -> !"old name".equals(sps.getPreferenceValue("userName", "old name")));
        assertEquals("13900000071", sps.getPreferenceValue("userPhone", ""));
        assertEquals("0", sps.getPreferenceValue("vipState", ""));
        // Drives the activity through its remaining lifecycle after the checks.
        controller.pause().stop().destroy();
    }

    /**
     * Returns the first added fragment of the given class, failing the test if none is added.
     */
    private static <T extends Fragment> T fragment(MainNormalActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }
}
