// Stand-in for com.zhihu.matisse (listener.OnSelectedListener) written from its callers.
package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
