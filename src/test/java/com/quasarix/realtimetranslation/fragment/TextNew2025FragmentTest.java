/*
 * Drives the text translation fragment inside a bare AppCompatActivity under Robolectric, clicking
 * its views and idling the main looper so posted work runs before each check. setUp puts the
 * static language pair in ZZApplication to zh-CN on the left and en-US on the right, and every
 * test builds on that shared static state. tearDown restores the static content mode that the
 * speaking test changes. Small helpers click and drain the looper, read view text, type and submit
 * a source, and read the class of the next launched activity, so tests chain them as type,
 * translate, wait for the tagged result, then use the result's tools.
 */
package com.quasarix.realtimetranslation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.CollectActivity;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.SelectLanguageActivity;
import com.quasarix.realtimetranslation.activity.VipPayActivity;
import com.quasarix.realtimetranslation.tts.TTSDemoActivity;
import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;
import com.quasarix.realtimetranslation.util.local.DBCollectHelper;
import com.quasarix.realtimetranslation.util.local.DBCountHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The text tab, hosted in a plain activity until the home screen lands. */
@RunWith(RobolectricTestRunner.class)
public class TextNew2025FragmentTest {

    /**
     * Account key passed to login, the free-count row and the favourites lookup; all three must
     * get the same value so they refer to one user.
     */
    private static final String PHONE = "13900000061";
    private AppCompatActivity host;

    @Before
    public void setUp() {
        // The language pair lives in static ZZApplication fields that persist across tests in one
        // JVM, so each test starts from this pair; the swap assertions in pickersSwapAndClear
        // depend on these starting values.
        ZZApplication.languageType = "0";
        ZZApplication.leftLanguageType = "zh-CN";
        ZZApplication.leftBDLanguageType = "zh";
        ZZApplication.rightLanguageType = "en-US";
        ZZApplication.rightBDLanguageType = "en";
        // setup() takes the host through create, start and resume, so the fragment below attaches
        // to a resumed activity.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches synchronously, so the fragment's views can be found as soon as setUp
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TextNew2025Fragment()).commitNow();
    }

    @After
    public void tearDown() {
        // speaksSourceAndResult sets this static mode to "5"; restoring it here keeps later tests
        // in the same process from inheriting that mode.
        ZZApplication.switchContentMode = "444";
    }

    private void click(int id) {
        host.findViewById(id).performClick();
        // Clicks may post work or start activities through the main looper; idling runs that work
        // so the next assertion sees its outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private void translate(String src) {
        ((EditText) host.findViewById(R.id.et_src)).setText(src);
        click(R.id.tv_translate);
    }

    private void translated() throws Exception {
        TestSupport.login(host, PHONE);
        translate("你好");
        // The translation completes asynchronously, so this polls until the result view shows the
        // source tagged with the right-hand code, here "[en] 你好".
        TestSupport.waitFor(() -> text(R.id.tv_show_result).equals("[en] 你好"));
    }

    private String next() {
        // getNextStartedActivity removes the intent from the shadow's queue, so two calls in a row
        // read two different launches; if nothing was started the call chain fails with a
        // NullPointerException.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    private static void await(java.util.function.BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            // Each poll moves the looper clock forward 100 ms, so delayed callbacks fire while the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void translatesTypedTextWhenLoggedIn() throws Exception {
        translated();
        // Translating leaves the typed text in the source box.
        assertEquals("你好", text(R.id.et_src));
    }

    @Test
    public void loggedOutOpensLogin() {
        translate("你好");
        assertEquals(LoginMainActivity.class.getName(), next());
        // Each control in this loop, like translate above, opens the login screen when no one is
        // logged in.
        for (int id : new int[]{R.id.ic_collect, R.id.tv_common, R.id.rl_iv_audio}) {
            click(id);
            assertEquals(LoginMainActivity.class.getName(), next());
        }
        // The result stays empty because no translation ran.
        assertEquals("", text(R.id.tv_show_result));
    }

    @Test
    public void nonVipPastTheFreeCountGetsTheVipDialog() throws Exception {
        TestSupport.login(host, PHONE);
        DBCountHelper counts = new DBCountHelper(host);
        // Seeds a count row for the user with a text count of "3", which is past the free
        // allowance for a non-VIP account, so the next translate shows the VIP dialog instead.
        counts.insert(PHONE);
        counts.updateTextCount(PHONE, "3");
        translate("你好");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开通VIP会员，解锁功能", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button leads to the payment screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VipPayActivity.class.getName(), next());
        // The blocked attempt still raised the stored count, from "3" to "4".
        assertEquals("4", counts.getTextCount(PHONE));

        // Setting vipState to "1" lifts the limit, so the same input now translates although the
        // count is past the free allowance.
        new SharedPreferencesSettings(host).setPreferenceValue("vipState", "1");
        translate("你好");
        TestSupport.waitFor(() -> text(R.id.tv_show_result).equals("[en] 你好"));
    }

    @Test
    public void emptyInputGivesTheCodesToasts() {
        // Whitespace alone counts as empty input.
        translate("   ");
        assertEquals("请输入需要翻译的内容", ShadowToast.getTextOfLatestToast());
        // After clearing, speaking and copying each meet empty text and toast instead of acting.
        click(R.id.ll_clear);
        click(R.id.tv_speek_src);
        assertEquals("需要朗读的内容为空", ShadowToast.getTextOfLatestToast());
        click(R.id.ic_copy);
        assertEquals("没有可复制的内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        TestSupport.login(host, PHONE);
        // Replacing the stored token makes the server reject the call; its message appears as a
        // toast and the result view stays blank.
        new SharedPreferencesSettings(host).setPreferenceValue("tokenid", "stale");
        translate("你好");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.tv_show_result));
    }

    @Test
    public void voiceInputFillsTheSourceBox() throws Exception {
        TestSupport.login(host, PHONE);
        // The tone is set up before the click, so it is in place when the voice button starts
        // recording.
        TestSupport.feedToneToMicrophone();
        click(R.id.rl_iv_audio);
        long start = System.nanoTime();
        // Waits 1.5 s of wall time while the looper clock also advances, so recording runs beyond
        // the tone before the dialog's get button ends it.
        await(() -> System.nanoTime() - start > 1_500_000_000L);   // past the tone
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get).performClick();
        // The recognised take lands in the source box, not in the result view.
        await(() -> text(R.id.et_src).equals("语音1段 1.0秒"));
    }

    /** The Baidu page is out of reach, so mode "5" speaks through the app's TTS endpoint. */
    @Test
    public void speaksSourceAndResult() throws Exception {
        translated();
        // Set after translating so only speaking uses this mode; tearDown puts it back.
        ZZApplication.switchContentMode = "5";
        // Every media source reports a 1000 ms length and no preparation delay, so playback
        // started by the speak buttons can prepare under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (int id : new int[]{R.id.tv_speek_src, R.id.tv_speek_dst}) {
            // Moves looper time 2 s before each click so timers left from the previous step have
            // fired.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            click(id);
            View icon = ShadowDialog.getLatestDialog().findViewById(R.id.im_voice_play);
            // The play icon turning visible in the dialog shows that speaking started for that
            // side.
            TestSupport.waitFor(() -> icon.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void copiesTheResult() throws Exception {
        translated();
        click(R.id.ic_copy);
        ClipboardManager cm = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds only the result text.
        assertEquals("[en] 你好", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesBothTextsThroughAChooser() throws Exception {
        translated();
        click(R.id.ic_share);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the source, a separator line starting with ---, the result, a blank
        // line, then ZZApplication.shareUrl followed by an app-store address ending in the package
        // name.
        assertTrue(shared, shared.startsWith("你好\n---") && shared.endsWith("[en] 你好\n\n" + ZZApplication.shareUrl
                + "https://sj.qq.com/myapp/detail.htm?apkName=" + host.getPackageName()));
        // indexOf equals lastIndexOf only when "http" occurs once, so shareUrl must contain no
        // address of its own and the store link appears exactly once.
        assertEquals("one address", shared.indexOf("http"), shared.lastIndexOf("http"));
    }

    @Test
    public void addsToFavouritesAndOpensThem() throws Exception {
        translated();
        click(R.id.ic_collect);
        assertEquals("添加到收藏夹成功", ShadowToast.getTextOfLatestToast());
        // The favourite is stored under the account key with the translated text as its target.
        assertEquals("[en] 你好", new DBCollectHelper(host).getAll(PHONE).get(0).getTarget());
        click(R.id.tv_common);
        assertEquals(CollectActivity.class.getName(), next());
        click(R.id.tv_open_vip);
        // On this page tv_open_vip opens the TTS screen, not the payment screen.
        assertEquals(TTSDemoActivity.class.getName(), next());
    }

    /** Opens a picker from the control, taps the named row there and hands its answer back. */
    private void pick(int control, String type, String name) {
        // click() idles the looper, so the picker launch is already recorded when it is peeked.
        click(control);
        // peekNextStartedActivity leaves the intent queued, unlike next(); the "type" extra tells
        // the picker which side it serves, "0" for source and "1" for target in the calls below.
        Intent asked = shadowOf(host).peekNextStartedActivity();
        assertEquals(type, asked.getStringExtra("type"));
        // The picker is built from that same intent, so it reads the same type extra.
        SelectLanguageActivity picker = Robolectric.buildActivity(SelectLanguageActivity.class, asked).setup().get();
        ((EditText) picker.findViewById(R.id.et_search)).setText(name);
        // Idling lets the search filter apply, so row 0 is the named language when it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        ShadowActivity answer = shadowOf(picker);
        // receiveResult hands the picker's result code and intent to the host as if the picker had
        // finished, which routes them to the fragment that asked.
        shadowOf(host).receiveResult(asked, answer.getResultCode(), answer.getResultIntent());
    }

    @Test
    public void pickersSwapAndClear() {
        // One language per side, chosen by its displayed name.
        pick(R.id.ll_select_src, "0", "日语");
        pick(R.id.ll_select_dst, "1", "韩语");
        assertEquals("日语 韩语", text(R.id.tv_src) + " " + text(R.id.tv_dst));

        ((EditText) host.findViewById(R.id.et_src)).setText("你好");
        // The swap needs the source text set just above; it exchanges the labels and the static
        // codes.
        click(R.id.text_exchange_lang_text_view);
        assertEquals("韩语 日语", text(R.id.tv_src) + " " + text(R.id.tv_dst));
        // After the swap the left full code is ko-KR and rightBDLanguageType is jp, so each pick
        // set both the full and the short code for its side.
        assertEquals("ko-KR jp", ZZApplication.leftLanguageType + " " + ZZApplication.rightBDLanguageType);
        // With source text present, the swap leaves that text in the result view.
        assertEquals("你好", text(R.id.tv_show_result));
        click(R.id.ll_clear);
        // Concatenating both views checks that clear emptied each of them.
        assertEquals("", text(R.id.et_src) + text(R.id.tv_show_result));
    }
}
