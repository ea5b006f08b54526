/*
 * Binds CollectEntity items to item_collect rows for the multitype list adapter. Each bind shows
 * both texts and routes three taps to one shared listener: play, remove and the whole row. The
 * listener may be absent, in which case taps do nothing.
 */
package com.quasarix.realtimetranslation.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.adapter.multitype.ItemViewBinder;

/** A favourites row: source and target text, with play and remove buttons; the row opens the detail. */
public class CollectViewBinder extends ItemViewBinder<CollectEntity, CollectViewBinder.ViewHolder> {

    /**
     * The binder only reports taps; removing the item or playing audio is left to the implementer.
     */
    public interface onItemClickListener {
        void onRemoveClick(CollectEntity item);

        void onPlayerClick(CollectEntity item);

        void onViewClick(CollectEntity item);
    }

    /**
     * One listener serves every row. The click lambdas read this field when tapped, so a listener
     * set after binding still receives the taps.
     */
    private onItemClickListener itemClickListener;

    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_collect, parent, false));
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, CollectEntity item) {
        holder.tv_src.setText(item.getSource());
        holder.tv_dst.setText(item.getTarget());
        // Listeners are replaced on every bind, so a recycled view reports the item bound to it
        // now, not one it showed earlier.
        holder.iv_player.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onPlayerClick(item);
            }
        });
        holder.iv_remove.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onRemoveClick(item);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onViewClick(item);
            }
        });
    }

    /**
     * Holds the row's views, which are looked up once per inflated row rather than on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_src;
        final TextView tv_dst;
        final ImageView iv_player;
        final ImageView iv_remove;

        ViewHolder(View itemView) {
            super(itemView);
            tv_src = itemView.findViewById(R.id.tv_src);
            tv_dst = itemView.findViewById(R.id.tv_dst);
            iv_player = itemView.findViewById(R.id.iv_player);
            iv_remove = itemView.findViewById(R.id.iv_remove);
        }
    }
}
