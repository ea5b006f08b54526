// Stand-in for com.zhihu.matisse (listener.OnCheckedListener) written from its callers.
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
