/*
 * Binds LanguageEntity items to item_language rows. Each row shows a name chosen by the app-wide
 * language setting and a check mark for the selected entry. A tap is reported to an optional
 * listener.
 */
package com.quasarix.realtimetranslation.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.adapter.multitype.ItemViewBinder;

/** A picker row: the language name (Chinese when ZZApplication.languageType is "0") and a check when selected. */
public class LanguageViewBinder extends ItemViewBinder<LanguageEntity, LanguageViewBinder.ViewHolder> {

    /**
     * The binder does not change selected itself; the listener decides what a tap does, then the
     * list must be rebound to show it.
     */
    public interface onItemClickListener {
        void onCheck(LanguageEntity entity);
    }

    /**
     * Read when a row is tapped, so it may be set after the rows are bound.
     */
    private onItemClickListener itemClickListener;

    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_language, parent, false));
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final LanguageEntity item) {
        // The app language is read on each bind, so rebinding after it changes switches the names.
        holder.tvName.setText("0".equals(ZZApplication.languageType) ? item.getName() : item.getEnglishName());
        // INVISIBLE rather than GONE keeps the check's space, so the row's layout stays the same
        // whether or not it is checked.
        holder.tvCheck.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // A new listener on each bind makes a recycled row report the item it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onCheck(item);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvCheck;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_language_name);
            tvCheck = itemView.findViewById(R.id.tv_language_check);
        }
    }
}
