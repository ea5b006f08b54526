// Stand-in for com.zyq.easypermission (bean.PermissionAlertInfo) written from its callers.
package com.zyq.easypermission.bean;

/**
 * Title and message of the alert that explains why a permission is needed. EasyPermissionHelper
 * shows it when a permission was refused for good and the request asked to open the app details.
 */
public class PermissionAlertInfo {
    private final String title;
    private final String message;

    public PermissionAlertInfo(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
