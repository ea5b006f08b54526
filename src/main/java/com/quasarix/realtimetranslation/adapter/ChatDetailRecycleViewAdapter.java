/*
 * Binds ChatMessage rows to two layouts chosen by role. updateShow swaps in a new list and redraws
 * everything. Click handling is delegated to an optional listener that can be set at any time.
 */
package com.quasarix.realtimetranslation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.util.entity.ChatMessage;

import java.util.List;

/**
 * The conversation list: the left speaker's lines (role "0") on the left, the right speaker's on
 * the right, each with what was said and its translation. A tap hands the line to the listener.
 */
public class ChatDetailRecycleViewAdapter extends RecyclerView.Adapter<ChatDetailRecycleViewAdapter.Holder> {

    /**
     * View types. Their values pick the inflated layout in onCreateViewHolder.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;

    private final Context context;
    /**
     * Not copied. The adapter shows the caller's list, so changes to it appear only after a notify
     * or updateShow.
     */
    private List<ChatMessage> list;
    private onItemClickListener itemClickListener;

    public interface onItemClickListener {
        void onClick(ChatMessage chatMessage);
    }

    public ChatDetailRecycleViewAdapter(Context context, List<ChatMessage> list) {
        this.context = context;
        this.list = list;
    }

    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the whole list and redraws every row, which suits appending lines as well as
     * clearing.
     */
    public void updateShow(List<ChatMessage> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "0" goes left. Any other role, null included, is drawn as the
        // right speaker.
        return "0".equals(list.get(position).getRole()) ? LEFT : RIGHT;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == LEFT ? R.layout.item_chat_left : R.layout.item_chat_right;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final ChatMessage message = list.get(position);
        holder.tv_source.setText(message.getSource());
        holder.tv_target.setText(message.getTarget());
        // itemClickListener is read at tap time, so a listener set after binding still gets taps,
        // and with none set a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(message);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so no other method reads it.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tv_source;
        final TextView tv_target;

        Holder(View itemView) {
            super(itemView);
            tv_source = itemView.findViewById(R.id.tv_source);
            tv_target = itemView.findViewById(R.id.tv_target);
        }
    }
}
