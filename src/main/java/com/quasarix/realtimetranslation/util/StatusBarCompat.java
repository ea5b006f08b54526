/*
 * Adjusts an activity window's status bar: its background colour, whether content is laid out
 * beneath it, and whether it uses dark icons on a light background.
 */
package com.quasarix.realtimetranslation.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

/** Status bar colour and icon tone. */
public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int color) {
        // setStatusBarColor only takes effect while the window draws its own system bar
        // backgrounds.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public static void translucentStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // ORing keeps the flags already set and lets content extend under the bar; the transparent
        // colour below lets that content show through.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(activity, Color.TRANSPARENT);
    }

    public static void changeToLightStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void cancelLightStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Clears only the light-status-bar bit and leaves the other flags intact.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
