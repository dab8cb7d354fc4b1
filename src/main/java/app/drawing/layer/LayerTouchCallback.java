/*
 * Lets the layer list be reordered by long-press dragging rows up or down, but only outside batch
 * selection; swiping is off. Each move is handed to the adapter, which swaps the layers and
 * notifies the list itself.
 */
package app.drawing.layer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.xinyu.R;

import app.toast.Alerts;

public class LayerTouchCallback extends ItemTouchHelper.Callback {
    public final LayerAdapter adapter;

    public LayerTouchCallback(LayerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter != null && !adapter.isSelectionMode();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags=ItemTouchHelper.DOWN|ItemTouchHelper.UP;
        int swipeFlags=0;
        return makeMovementFlags(dragFlags,swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if(adapter!=null) {
            adapter.moveLayer(viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
        }
        // Returns false because moveLayer already sends the move notification when the swap
        // succeeds.
        return false;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state highlights the picked row and shows a toast. The idle call can pass a
        // null holder, so it is skipped here.
        if(actionState!=ItemTouchHelper.ACTION_STATE_IDLE){
            viewHolder.itemView.setBackgroundResource(R.drawable.ic_menu_item_edit_background_touch_selected);
            Alerts.toastRes(R.string.string_msg_layer_move_change);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Removes the highlight when the drag ends.
        viewHolder.itemView.setBackground(null);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) { }
}
