/*
 * Robolectric tests that drive the image translation screen through a picked picture, a camera
 * photo and its gates. The first test writes a 4x4 red PNG into the cache and hands its file Uri
 * back as the result of the picker the screen starts. The second goes through CameraActivity
 * instead: it writes the same PNG where the capture intent's EXTRA_OUTPUT points, then builds the
 * screen from the intent the camera screen starts next. Both end in assertTranslated, which waits
 * for the result text and compares the recognised and translated strings. The third test checks
 * the login redirect, a cancelled pick and the dialog that replaces the picker.
 */
package com.quasarix.realtimetranslation.activity.filefanyi;

import static com.quasarix.realtimetranslation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.activity.LoginMainActivity;
import com.quasarix.realtimetranslation.activity.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Image translation: a picked picture and a camera photo are recognised and translated. */
@RunWith(RobolectricTestRunner.class)
public class ImageFanYiActivityTest {

    /**
     * Robolectric's application, used for login, the cache folder and the prefs the screens read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a solid red 4x4 bitmap as a lossless PNG into the caller's stream and leaves closing
     * it to the caller; the expected text in assertTranslated names this size and colour.
     */
    private static void red4x4(OutputStream out) {
        // 16 = 4 x 4 pixels, one ARGB int each.
        int[] pixels = new int[16];
        java.util.Arrays.fill(pixels, Color.RED);
        Bitmap.createBitmap(pixels, 4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** Taps the picker and returns what it started, if anything. */
    private static Intent tapPick(Activity activity) {
        activity.findViewById(R.id.rl_tip_select).performClick();
        // Null when the tap started nothing, which the last test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertTranslated(ImageFanYiActivity activity) {
        TextView result = activity.findViewById(R.id.tv_show_result);
        // The translation arrives after the click returns, so this polls until the result view
        // holds any text.
        waitFor(() -> result.length() > 0);
        assertEquals("图片 4x4 主色红", ((TextView) activity.findViewById(R.id.tv_ocr_text)).getText().toString());
        // The translated text is the recognised text with a "[en] " prefix.
        assertEquals("[en] 图片 4x4 主色红", result.getText().toString());
    }

    @Test
    public void pickedImageIsRecognisedAndTranslated() throws Exception {
        // Each test logs in with its own phone number.
        TestSupport.login(context, "13900000091");
        File png = new File(context.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            red4x4(out);
        }
        ImageFanYiActivity activity = Robolectric.buildActivity(ImageFanYiActivity.class).setup().get();
        Intent picker = tapPick(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picked file is returned as the data of an OK result for exactly the intent the
        // screen started.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTranslated(activity);
    }

    @Test
    public void cameraPhotoIsRecognisedAndTranslated() throws Exception {
        TestSupport.login(context, "13900000092");
        TestSupport.resetFileProvider();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // CameraActivity starts the capture for a result as soon as it is set up, with no tap
        // needed.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written under the app's external files folder with the last segment of the
        // output Uri as its name, so the file exists before the OK result arrives.
        try (OutputStream out = new FileOutputStream(new File(camera.getExternalFilesDir(null), output.getLastPathSegment()))) {
            red4x4(out);
        }
        // No result data: with EXTRA_OUTPUT the photo is read from the file, not from the returned
        // intent.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(ImageFanYiActivity.class.getName(), next.getComponent().getClassName());
        // The image screen is built from the intent the camera screen started, as the system would
        // start it.
        assertTranslated(Robolectric.buildActivity(ImageFanYiActivity.class, next).setup().get());
    }

    @Test
    public void loggedOutNoPictureAndPastTheFreeUse() throws Exception {
        ImageFanYiActivity activity = Robolectric.buildActivity(ImageFanYiActivity.class).setup().get();
        // Logged out, the first tap opens the login screen instead of the picker.
        assertEquals(LoginMainActivity.class.getName(), tapPick(activity).getComponent().getClassName());

        TestSupport.login(context, "13900000093");
        Intent picker = tapPick(activity);
        // Cancelling the picker gives a toast and no translation.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("未选择图片", ShadowToast.getTextOfLatestToast());

        // After that, the next tap starts nothing and shows a dialog instead.
        assertNull(tapPick(activity));
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("免费次数已用完", ((TextView) vip.findViewById(android.R.id.message)).getText().toString());
    }
}
