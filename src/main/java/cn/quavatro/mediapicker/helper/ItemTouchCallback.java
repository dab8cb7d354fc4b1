/*
 * Lets the user reorder a RecyclerView's items by long-pressing and dragging them horizontally,
 * with swiping turned off. Each drag step swaps two entries in the adapter's data list and
 * notifies the adapter, and when the gesture ends the item's background is removed.
 */
package cn.quavatro.mediapicker.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;

import java.util.Collections;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * May be null; then long-press drag is off and onMove declines every move.
     */
    public final SimpleRecyclerAdapter adapter;

    public ItemTouchCallback(SimpleRecyclerAdapter itemTouchAdapter) {
        adapter = itemTouchAdapter;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Sets the background to null outright, so whatever background the item view had is gone
        // after the gesture, not only one shown while dragging.
        viewHolder.itemView.setBackground(null);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags LEFT|RIGHT allow horizontal dragging only, and the swipe flags of 0 mean no
        // swipe is ever reported.
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter != null;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (adapter != null) {
            int fromPosition = source.getAbsoluteAdapterPosition();
            int toPosition = target.getAbsoluteAdapterPosition();
            // Swapping the data before notifyItemMoved keeps the list and the displayed rows in
            // the same order; returning true tells ItemTouchHelper the move took effect.
            Collections.swap(adapter.getDatas(), fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }
}
