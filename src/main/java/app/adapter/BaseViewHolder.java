package app.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A tap on the row reports the holder's adapter position to the click listener.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView, @Nullable ItemClickListener clickListener) {
        super(itemView);
        if (clickListener != null) {
            itemView.setOnClickListener(v -> clickListener.OnItemClick(getAdapterPosition()));
        }
    }

    public abstract void bind(@Nullable T item);
}
