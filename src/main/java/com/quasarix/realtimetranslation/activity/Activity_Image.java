/*
 * Glide takes the string from the launching intent and loads it into the layout's iv_image view.
 * Glide does the decoding and scaling off the UI thread and binds the request to this activity's
 * lifecycle.
 */
package com.quasarix.realtimetranslation.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quasarix.realtimetranslation.R;

/** Shows the image file given in the "path" extra. */
public class Activity_Image extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
        Glide.with(this).load(getIntent().getStringExtra("path")).into(iv_image);
    }
}
