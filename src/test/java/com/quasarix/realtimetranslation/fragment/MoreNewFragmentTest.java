/*
 * Robolectric tests for the More tab, hosted on its own in a bare FragmentActivity. tap presses a
 * button and returns the simple name of the screen it started, with the "filetype" extra after a
 * space when there is one. The first test checks the screen each button opens in the default mode,
 * the camera button logged out and with camera permission, and the mode where
 * ZZApplication.switchRemarkMode is "3". The second checks the language spinners and the swap
 * button.
 */
package com.quasarix.realtimetranslation.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.camera.CameraActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.AudioFanYiActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.ImageFanYiActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.NewWordFanYiActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.PdfFanYiActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.TextFanYiActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.VideoFanYiActivity;
import com.quasarix.realtimetranslation.activity.filefanyi.WordFanYiActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The More tab: each button opens its screen; the spinners change the pair and swap swaps. */
@RunWith(RobolectricTestRunner.class)
public class MoreNewFragmentTest {

    /**
     * Replaced on each open(), so tap always reads from the latest host.
     */
    private FragmentActivity host;

    @After
    public void tearDown() {
        // switchRemarkMode is static on ZZApplication and would outlive this test, so it is reset
        // to the default.
        ZZApplication.switchRemarkMode = "";
    }

    private View open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreNewFragment()).commitNow();
        // Runs work the fragment posted while being added, before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return host.findViewById(android.R.id.content);
    }

    /** The screen (and filetype, if any) a tap opens. */
    private String tap(View root, int id) {
        root.findViewById(id).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        String type = next.getStringExtra("filetype");
        // Keeps only what follows the last dot of the class name, e.g. "NewWordFanYiActivity 3".
        return next.getComponent().getShortClassName().replaceAll(".*\\.", "") + (type == null ? "" : " " + type);
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        View root = open();
        assertEquals(ImageFanYiActivity.class.getSimpleName(), tap(root, R.id.bt_photo_txt));
        assertEquals(VideoFanYiActivity.class.getSimpleName(), tap(root, R.id.bt_video_txt));
        assertEquals(AudioFanYiActivity.class.getSimpleName(), tap(root, R.id.bt_audio_txt));
        String word = NewWordFanYiActivity.class.getSimpleName();
        assertEquals(word + " 3", tap(root, R.id.bt_word));
        assertEquals(word + " 4", tap(root, R.id.bt_pdf));
        assertEquals(word + " 9", tap(root, R.id.bt_txt));
        assertEquals(word + " 6", tap(root, R.id.bt_excel));
        assertEquals(word + " 5", tap(root, R.id.bt_ppt));
        // Logged out, the camera button opens login.
        assertEquals(LoginMainActivity.class.getSimpleName(), tap(root, R.id.bt_camera_txt));

        TestSupport.login(RuntimeEnvironment.getApplication(), "13900000097");
        // With the permission already granted, the tap opens the camera screen instead of asking
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(CameraActivity.class.getSimpleName(), tap(root, R.id.bt_camera_txt));

        ZZApplication.switchRemarkMode = "3";
        // The mode is set before a fresh fragment is built and opened.
        root = open();
        // In mode "3" the Excel and PowerPoint row is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.ll_excel_ppt).getVisibility());
        // In mode "3" the Word, PDF and text buttons open their own screens, with no filetype.
        assertEquals(WordFanYiActivity.class.getSimpleName(), tap(root, R.id.bt_word));
        assertEquals(PdfFanYiActivity.class.getSimpleName(), tap(root, R.id.bt_pdf));
        assertEquals(TextFanYiActivity.class.getSimpleName(), tap(root, R.id.bt_txt));
    }

    @Test
    public void spinnersChangeThePairAndSwapSwaps() {
        View root = open();
        Spinner from = root.findViewById(R.id.text_from_lang_spinner);
        Spinner to = root.findViewById(R.id.text_to_lang_spinner);
        root.findViewById(R.id.text_exchange_lang_text_view).performClick();
        // With the default source of auto-detect, swap is refused with a toast.
        assertEquals("源语言为自动检测无法交换", ShadowToast.getTextOfLatestToast());

        // Position 3 is Japanese; English is then the target.
        from.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Each item prints as a one-entry map from name to code.
        assertEquals("{日语=jp} {英语=en}", from.getSelectedItem() + " " + to.getSelectedItem());
        root.findViewById(R.id.text_exchange_lang_text_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Swap exchanges the source and target selections.
        assertEquals("{英语=en} {日语=jp}", from.getSelectedItem() + " " + to.getSelectedItem());
    }
}
