// Stand-in for com.zyq.easypermission (EasyPermissionResult) written from its callers.
package com.zyq.easypermission;

import java.util.List;

/**
 * Answer of one permission request. Callers override both methods and call super.
 */
public abstract class EasyPermissionResult {

    /** Every permission asked for is granted. */
    public void onPermissionsAccess(int requestCode) {
    }

    /** At least one permission was refused; permissions lists the refused ones. */
    public void onPermissionsDismiss(int requestCode, List<String> permissions) {
    }
}
