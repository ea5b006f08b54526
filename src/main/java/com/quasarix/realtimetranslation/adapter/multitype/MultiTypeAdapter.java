/*
 * Maps each item's class to a view type by its index in the registration lists, so register must
 * be called for every class before setItems and the first layout.
 */
package com.quasarix.realtimetranslation.adapter.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A list of items of several classes, each shown by the binder registered for its class. */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Parallel lists: index i of classes and of binders form one pair, and i is the view type.
     */
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemViewBinder<?, ?>> binders = new ArrayList<>();
    private List<?> items = Collections.emptyList();

    /**
     * A class registered twice keeps its first binder, because indexOf finds the first match.
     */
    public <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> binder) {
        classes.add(clazz);
        binders.add(binder);
    }

    /**
     * Sends no notify. Callers refresh the RecyclerView themselves after setting items.
     */
    public void setItems(List<?> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the exact runtime class, so a subclass of a registered class has no binder and
        // throws.
        int type = classes.indexOf(items.get(position).getClass());
        if (type < 0) {
            throw new IllegalStateException("no binder for " + items.get(position).getClass());
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return binders.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    /**
     * The binder comes from the holder's view type, the same index that created it. The raw cast
     * lets any item type through unchecked.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewBinder) binders.get(holder.getItemViewType())).onBindViewHolder(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
