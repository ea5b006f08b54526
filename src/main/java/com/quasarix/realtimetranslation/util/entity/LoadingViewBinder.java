/*
 * Inflates the fixed item_loading row for a LoadingBean. The bean carries no data, so binding
 * leaves the row as inflated.
 */
package com.quasarix.realtimetranslation.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.adapter.multitype.ItemViewBinder;

/** Shows a LoadingBean as a "loading" row. */
public class LoadingViewBinder extends ItemViewBinder<LoadingBean, LoadingViewBinder.ViewHolder> {

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
    }

    /**
     * The row is static, so there is nothing to bind.
     */
    @Override
    protected void onBindViewHolder(ViewHolder holder, LoadingBean item) {
    }

    /**
     * The holder keeps no view references because none are updated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
