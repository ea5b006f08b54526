// Stand-in for com.zyq.easypermission (EasyPermission) written from its callers.
package com.zyq.easypermission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One permission request, set up with the chained calls and sent by requestPermission(). If
 * everything is granted already, the result hears onPermissionsAccess at once. Otherwise the
 * platform is asked and the host's onRequestPermissionsResult must be passed on to
 * EasyPermissionHelper, which answers the result.
 */
public class EasyPermission {
    private Activity activity;
    private int requestCode;
    private String[] perms = new String[0];
    private boolean autoOpenAppDetails;
    private PermissionAlertInfo alertInfo;
    private EasyPermissionResult result;

    private EasyPermission() {
    }

    public static EasyPermission build() {
        return new EasyPermission();
    }

    public EasyPermission setContext(Activity activity) {
        this.activity = activity;
        return this;
    }

    public EasyPermission mRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission mPerms(String... perms) {
        this.perms = perms == null ? new String[0] : perms;
        return this;
    }

    /** When true, a permission refused for good leads to the app details screen, after the alert. */
    public EasyPermission setAutoOpenAppDetails(boolean autoOpenAppDetails) {
        this.autoOpenAppDetails = autoOpenAppDetails;
        return this;
    }

    public EasyPermission mAlertInfo(PermissionAlertInfo alertInfo) {
        this.alertInfo = alertInfo;
        return this;
    }

    public EasyPermission mResult(EasyPermissionResult result) {
        this.result = result;
        return this;
    }

    public void requestPermission() {
        if (activity == null) {
            return;
        }
        EasyPermissionHelper helper = EasyPermissionHelper.getInstance();
        helper.watch(activity);
        List<String> missing = deniedPermissions(activity);
        if (missing.isEmpty()) {
            if (result != null) {
                result.onPermissionsAccess(requestCode);
            }
            return;
        }
        helper.setPending(this);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /** The permissions of this request that are not granted now. */
    List<String> deniedPermissions(Activity context) {
        List<String> denied = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                denied.add(perm);
            }
        }
        return denied;
    }

    Activity getActivity() {
        return activity;
    }

    int getRequestCode() {
        return requestCode;
    }

    boolean isAutoOpenAppDetails() {
        return autoOpenAppDetails;
    }

    PermissionAlertInfo getAlertInfo() {
        return alertInfo;
    }

    EasyPermissionResult getResult() {
        return result;
    }
}
