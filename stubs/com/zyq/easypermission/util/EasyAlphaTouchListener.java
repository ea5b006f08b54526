// Stand-in for com.zyq.easypermission (util.EasyAlphaTouchListener) written from its callers.
package com.zyq.easypermission.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed. It returns false, so the view's click listener still runs.
 */
public class EasyAlphaTouchListener implements View.OnTouchListener {
    private static final float PRESSED_ALPHA = 0.6f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(PRESSED_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
