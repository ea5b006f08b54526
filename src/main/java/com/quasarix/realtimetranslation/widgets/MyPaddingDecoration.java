package com.quasarix.realtimetranslation.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Keeps a small gap (2dp) around every list item. */
public class MyPaddingDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    public MyPaddingDecoration(Context context) {
        padding = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(padding, padding, padding, padding);
    }
}
