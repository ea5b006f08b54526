// Stand-in for com.zyq.easypermission (EasyPermissionHelper) written from its callers.
package com.zyq.easypermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the request that waits for the platform's answer and hands that answer to its
 * EasyPermissionResult. Hosts pass on onRequestPermissionsResult and onActivityResult (the latter
 * for the return from the app details screen). It also tracks the activity on top.
 */
public class EasyPermissionHelper {
    private static EasyPermissionHelper instance;

    private EasyPermission pending;
    private boolean waitingForSettings;
    private WeakReference<Activity> topActivity = new WeakReference<>(null);
    private Application watchedApplication;

    private EasyPermissionHelper() {
    }

    public static synchronized EasyPermissionHelper getInstance() {
        if (instance == null) {
            instance = new EasyPermissionHelper();
        }
        return instance;
    }

    /** Starts tracking the resumed activity of this application (done once). */
    public void init(Application application) {
        if (application == null || application == watchedApplication) {
            return;
        }
        watchedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }
        });
    }

    /** The activity last resumed, or else the one last seen in a request; null if none. */
    public Activity getTopActivity() {
        Activity activity = topActivity.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    void watch(Activity activity) {
        topActivity = new WeakReference<>(activity);
        init(activity.getApplication());
    }

    void setPending(EasyPermission request) {
        pending = request;
        waitingForSettings = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           Activity activity) {
        EasyPermission request = pending;
        if (request == null || request.getRequestCode() != requestCode) {
            return;
        }
        Activity host = activity != null ? activity : request.getActivity();
        List<String> denied = new ArrayList<>();
        if (permissions == null || grantResults == null || permissions.length == 0) {
            // The request was interrupted; look at what is granted now.
            denied = request.deniedPermissions(host);
        } else {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
        }
        if (!denied.isEmpty() && request.isAutoOpenAppDetails() && isRefusedForGood(host, denied)) {
            showAppDetailsAlert(host, request, denied);
            return;
        }
        pending = null;
        dispatch(request, denied);
    }

    /** Called by the host for its request code; on return from the app details screen it re-checks. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EasyPermission request = pending;
        if (request == null || !waitingForSettings || request.getRequestCode() != requestCode) {
            return;
        }
        pending = null;
        waitingForSettings = false;
        dispatch(request, request.deniedPermissions(request.getActivity()));
    }

    private void dispatch(EasyPermission request, List<String> denied) {
        EasyPermissionResult result = request.getResult();
        if (result == null) {
            return;
        }
        if (denied.isEmpty()) {
            result.onPermissionsAccess(request.getRequestCode());
        } else {
            result.onPermissionsDismiss(request.getRequestCode(), denied);
        }
    }

    /** The platform no longer shows its own dialog for one of these ("don't ask again"). */
    private boolean isRefusedForGood(Activity activity, List<String> denied) {
        for (String perm : denied) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /** Explains the need with the request's alert info and offers the app details screen. */
    private void showAppDetailsAlert(final Activity activity, final EasyPermission request,
                                     final List<String> denied) {
        if (activity == null || activity.isFinishing()) {
            pending = null;
            dispatch(request, denied);
            return;
        }
        PermissionAlertInfo info = request.getAlertInfo();
        String title = info != null && info.getTitle() != null ? info.getTitle() : "权限使用说明";
        String message = info != null && info.getMessage() != null ? info.getMessage() : "缺少权限,功能将无法正常使用";
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("去设置", (dialog, which) -> {
                    waitingForSettings = true;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, request.getRequestCode());
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    pending = null;
                    dispatch(request, denied);
                })
                .show();
    }
}
