/*
 * Exercises ReviseInfoActivity for a user logged in before each test, checking both that saved
 * edits reach the server and that a chosen avatar is uploaded. The save test first hits the
 * blank-nickname guard, then picks a gender from the dialog, saves, and reads the user back
 * through SealHttpAction. The avatar test writes a tiny PNG, grants storage, and answers the
 * screen's GET_CONTENT request with a FileProvider content Uri. It then waits for the activity's
 * imageUrl field to be filled and the header drawable to change, and compares the bytes served at
 * that URL with the file.
 */
package com.quasarix.realtimetranslation.activity;

import static com.quasarix.realtimetranslation.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.TestSupport;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The profile screen: save changes the server's user; a picked avatar is uploaded and shown. */
@RunWith(RobolectricTestRunner.class)
public class ReviseInfoActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Logs in this phone before each test, so the screen loads and saves that user on the
        // server.
        TestSupport.login(context, "13900000031");
    }

    @Test
    public void saveChangesTheServerUser() throws Exception {
        ReviseInfoActivity activity = Robolectric.buildActivity(ReviseInfoActivity.class).setup().get();
        EditText nickname = activity.findViewById(R.id.nickname);
        // A nickname of one space is refused the same way as an empty one, and the screen stays
        // open.
        nickname.setText(" ");
        activity.findViewById(R.id.btn_edit_save).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        nickname.setText("小明");
        activity.findViewById(R.id.genderlayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the gender dialog shows 女 on screen and is stored on the server as gender "2",
        // as the asserts below check.
        shadowOf(dialog.getListView()).performItemClick(1);
        assertEquals("女", ((TextView) activity.findViewById(R.id.tv_edit_gender)).getText().toString());
        activity.findViewById(R.id.btn_edit_save).performClick();
        // Save finishes the screen after the server call, so the server user is read only once
        // finishing is seen.
        waitFor(activity::isFinishing);

        JSONObject user = new JSONObject(new SealHttpAction(context).getUserData())
                .getJSONObject("data").getJSONObject("userInfo");
        assertEquals("小明", user.getString("userName"));
        assertEquals("2", user.getString("gender"));
    }

    @Test
    public void pickedAvatarIsUploadedAndShown() throws Exception {
        // Granted up front so choosing an avatar is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A valid 2×2 PNG in the cache dir; its exact bytes are compared at the end with what the
        // server returns.
        File png = new File(context.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE, Color.GREEN, Color.RED}, 2, 2,
                    Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ReviseInfoActivity activity = Robolectric.buildActivity(ReviseInfoActivity.class).setup().get();
        ImageView header = activity.findViewById(R.id.sriv_edit_header);
        // The current avatar loads asynchronously; its drawable is kept so a later change can be
        // told apart from it.
        waitFor(() -> header.getDrawable() != null);
        Drawable before = header.getDrawable();

        activity.findViewById(R.id.headerLayout).performClick();
        // The header click starts the picker for a result; the same intent is used below to route
        // the fake result back.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // a content Uri with no file path behind it, as the platform picker may hand back
        TestSupport.resetFileProvider();
        // The authority is the package name plus ".provider", the one FileProvider must resolve
        // for this file.
        Uri content = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", png);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(content));

        // imageUrl is filled once the upload answers; the header must then show a drawable other
        // than the one kept before.
        waitFor(() -> !activity.imageUrl.isEmpty());
        waitFor(() -> header.getDrawable() != null && header.getDrawable() != before);
        // Downloading from the returned URL must yield exactly the bytes written, so the upload
        // stored the file unchanged.
        try (InputStream in = new URL(activity.imageUrl).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
    }
}
