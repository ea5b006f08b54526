/*
 * Inflates the fixed item_loading_end row for a LoadingEndBean. The bean carries no data, so
 * binding does nothing.
 */
package com.quasarix.realtimetranslation.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.adapter.multitype.ItemViewBinder;

/** Shows a LoadingEndBean as the "no more" row. */
public class LoadingEndViewBinder extends ItemViewBinder<LoadingEndBean, LoadingEndViewBinder.ViewHolder> {

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_loading_end, parent, false));
    }

    /**
     * The row has no parts that change, so there is nothing to bind.
     */
    @Override
    protected void onBindViewHolder(ViewHolder holder, LoadingEndBean item) {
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
