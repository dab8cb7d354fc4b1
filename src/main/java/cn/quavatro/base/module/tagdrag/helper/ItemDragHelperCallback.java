/*
 * ItemTouchHelper callback that allows dragging but no swiping, and turns each accepted move into
 * an onItemMove call when the adapter implements OnItemMoveListener. Long-press is off, so a drag
 * only starts when one is requested explicitly. View holders that implement OnDragVHListener are
 * told when a drag selects them and when it ends.
 */
package cn.quavatro.base.module.tagdrag.helper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

    /**
     * 设置RecycleView Item拖动方向，网格布局可四向拖动，否则仅上下拖动
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        // Stays 0, in line with isItemViewSwipeEnabled returning false.
        int swipeFlags = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * 判断是否长按选中Item
     */
    @Override
    public boolean isLongPressDragEnabled() {
        // With false, a drag begins only through ItemTouchHelper.startDrag.
        return false;
    }

    /**
     * 判断是否支持滑动
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // 不同的ViewType不能挪动
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            // Returning false leaves both items in place, so items reorder only within their own
            // view type.
            return false;
        }

        // 执行Item的数据更新
        if (recyclerView.getAdapter() instanceof OnItemMoveListener) {
            OnItemMoveListener itemMoveListener = (OnItemMoveListener) recyclerView.getAdapter();
            // The adapter has to move its data and notify the change itself; returning true does
            // not reorder anything on its own.
            itemMoveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        // True is returned even when the adapter is not a listener, so the helper treats the move
        // as done while the data stays unchanged.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    /**
     * 拖动开始时通知ViewHolder
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag ends, the state is IDLE and the holder is null, so the end is reported
        // through clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // 拖动选中状态下通知ViewHolder
            if (viewHolder instanceof OnDragVHListener) {
                OnDragVHListener itemViewHolder = (OnDragVHListener) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 拖动结束时通知ViewHolder
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs once the user lets go and the holder's drag has finished.
        if (viewHolder instanceof OnDragVHListener) {
            OnDragVHListener itemViewHolder = (OnDragVHListener) viewHolder;
            itemViewHolder.onItemFinish();
        }
        super.clearView(recyclerView, viewHolder);
    }
}
