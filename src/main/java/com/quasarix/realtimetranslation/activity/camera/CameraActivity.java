/*
 * onCreate asks the platform camera to write into one fixed file in app-specific external storage,
 * shared through the FileProvider with a write grant. onActivityResult passes that file's path to
 * ImageFanYiActivity only when the capture succeeded and the file has data. The activity always
 * finishes afterwards, so it never shows its own screen.
 */
package com.quasarix.realtimetranslation.activity.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.quasarix.realtimetranslation.activity.filefanyi.ImageFanYiActivity;

import java.io.File;

/** 拍照翻译: takes a photo with the platform camera and hands its path to ImageFanYiActivity. */
public class CameraActivity extends AppCompatActivity {

    /** The frame the caller asks for (extra "MongolianLayerType"); the platform camera draws none. */
    public enum MongolianLayerType {
        IDCARD_POSITIVE
    }

    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = new File(getExternalFilesDir(null), "camera_photo.jpg");
        // After a re-creation, such as a rotation while the camera is open, the capture is already
        // pending and is not started again. The file field is still rebuilt above, so the result
        // can be read.
        if (savedInstanceState != null) {
            return;
        }
        // Removing the old photo means a cancelled or failed capture leaves a length of 0, which
        // is then not forwarded.
        photo.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && photo.length() > 0) {
            startActivity(new Intent(this, ImageFanYiActivity.class).putExtra("imagePath", photo.getAbsolutePath()));
        }
        finish();
    }
}
