/*
 * Declares the position-based item access and edit operations that the concrete RecyclerView
 * adapters implement over their own storage.
 */
package cn.quavatro.core.widget.adapter.recycler;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerDataAdapter<VH extends RecyclerView.ViewHolder,T> extends RecyclerView.Adapter<VH> {
    public abstract T getItem(int position);
    public abstract void removeItem(int position);
    public abstract void changeItem(int position, T item);
    public abstract void insert(int position, T item);
}
