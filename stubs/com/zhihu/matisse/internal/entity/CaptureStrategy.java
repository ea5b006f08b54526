// Stand-in for com.zhihu.matisse (internal.entity.CaptureStrategy) written from its callers.
package com.zhihu.matisse.internal.entity;

/** Where camera captures would go: public storage or not, and the FileProvider authority. */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
