/*
 * Lets the user reorder puzzle images by long-press dragging along the list's own axis, with
 * swiping turned off. Each move step is handed to PuzzleRecyclerAdapter.moveItem, and the held
 * item is highlighted and announced by a toast until the drag ends.
 */
package cn.quavatro.xinyu.module.plugin.puzzle.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.xinyu.R;

import app.toast.Alerts;

public class PuzzleItemTouchCallback extends ItemTouchHelper.Callback {

    public final PuzzleRecyclerAdapter adapter;

    public PuzzleItemTouchCallback(PuzzleRecyclerAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Removes the drag highlight set in onSelectedChanged once the item is dropped.
        viewHolder.itemView.setBackground(null);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int flag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Assumes a LinearLayoutManager; a horizontal list drags left and right, anything else up
        // and down.
        if(((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL){
            flag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(flag,0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Dragging only starts when there is an adapter to apply the moves.
        return this.adapter != null;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if(this.adapter != null){
            // Absolute positions index the adapter's data directly; moveItem returns false for
            // out-of-range positions, which rejects the step.
            return adapter.moveItem(viewHolder.getAbsoluteAdapterPosition(),target.getAbsoluteAdapterPosition());
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper supplies the held item with every non-idle state, so the non-null view
        // holder is used only there.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundResource(R.drawable.ic_menu_item_edit_background_touch_selected);
            Alerts.toastRes(R.string.string_msg_layer_move_change);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
}
