/*
 * Receives the adapter position of a tapped row from BaseViewHolder.
 */
package app.adapter;

public interface ItemClickListener {
    void OnItemClick(int position);
}
