/*
 * Gives a RecyclerView adapter a list of items and a click listener for the view holders that
 * subclasses create.
 */
package app.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Draws the list it was given; callers change that list and notify the adapter.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    private final ArrayList<T> items;
    private final ItemClickListener clickListener;

    public BaseAdapter(ArrayList<T> items, ItemClickListener clickListener) {
        // The list is stored by reference, so changes a caller makes to it later show once the
        // adapter is notified.
        this.items = items;
        this.clickListener = clickListener;
    }

    @Nullable
    public T getItem(int position) {
        // Returns null only for a null element in the list; a position outside the list throws.
        return items.get(position);
    }

    public ItemClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
