/*
 * Drives a two-pane picker with a vertical list on the left and a two-column grid on the right,
 * each backed by a single-selection adapter that tracks its choice as a key string. The
 * constructor finds both lists by id, attaches layout managers and adapters, and routes clicks
 * from both to onItemClick, which moves the selection and reports it to the StagePickerView. Both
 * data lists and selection keys can be saved to and restored from a map. After refresh destroys
 * the adapters and drops the view, clicks still change selection but are no longer reported.
 */
package cn.quavatro.xinyu.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import app.manager.ServiceLocator;

import app.state.Stateful;

import resource.ClickGuard;

import app.drawing.edit.RefreshTarget;

public class StagePickerViewHolder extends RefreshTarget implements CustomRecyclerView.OnLoadListener, Stateful {

    /**
     * An item counts as selected when isSelect(key) returns true for the adapter's current key, so
     * selection is decided by each item rather than by position.
     */
    public interface SelectableItem extends Serializable {

        String getSelectKey();

        boolean isSelect(String key);

    }

    public interface StagePickerView<T> {

        public void onItemChosen(boolean lead, T item);

        public void onItemPicked(T item);


        public void bindRecyclerViews(RecyclerView lead, RecyclerView head);


        <V extends View> V findViewById(@IdRes int id);
    }

    /**
     * Selection is stored as a key, not a position, so it still applies after the data is replaced
     * as long as some item matches the key.
     */
    public static abstract class RadioRecyclerAdapter<T extends SelectableItem, VH extends RecyclerView.ViewHolder> extends SimpleRecyclerAdapter<T, VH> {

        public String selectKey = null;

        public String getSelectKey() {
            return selectKey;
        }

        /**
         * Returns the first matching index, or -1 when nothing matches, including on an empty
         * adapter.
         */
        public int findSelectedPosition() {
            int size = getItemCount();
            for (int i = 0; i < size; i++) {
                T item = getItem(i);
                if (item.isSelect(selectKey)) return i;
            }
            return -1;
        }

        /**
         * Out-of-range positions return false before getItem is reached, so the -1 from
         * findSelectedPosition is handled.
         */
        public boolean isPositionSelected(int position) {
            if (position < 0 || position >= getItemCount()) return false;
            if (position < getItemCount())
                return isItemSelected(getItem(position));
            return false;
        }

        public boolean isItemSelected(T item) {
            return item != null && item.isSelect(selectKey);
        }

        public boolean isSelectKey(String key) {
            return TextUtils.equals(key, selectKey);
        }

        /**
         * An out-of-range position passes a null key, which replaces the current selection.
         */
        public boolean selectPosition(int position) {
            T item = null;
            if (position >= 0 && position < getItemCount()) {
                item = getItem(position);
            }
            return setSelectKey(item != null ? item.getSelectKey() : null);
        }

        /**
         * Returns true whether or not the key changed. The old key is kept so that only rows
         * matching the old or the new key are rebound: going from "a" to "b" refreshes just those
         * rows, not the whole list.
         */
        public boolean setSelectKey(String key) {
            if (TextUtils.equals(key, selectKey)) return true;
            String keyLast = selectKey;
            selectKey = key;
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                T item = getItem(i);
                if (item == null) continue;
                if (item.isSelect(key) || item.isSelect(keyLast)) {
                    notifyItemChanged(i);
                }
            }
            return true;
        }

        @Override
        public void onBindViewHolder(@NonNull final VH holder, final int position) {
            final T item = getItem(position);
            if (item == null) return;

            // The selected state is set before the subclass binds, so selected-state backgrounds
            // already apply in onBindItem.
            holder.itemView.setSelected(item.isSelect(selectKey));
            onBindItem(holder, item, position);
        }

        public abstract void onBindItem(@NonNull final VH holder, @NonNull final T item, final int position);
    }

    public StagePickerView view;
    public final RadioRecyclerAdapter leftAdapter;
    public final RadioRecyclerAdapter rightAdapter;

    public StagePickerViewHolder(StagePickerView itemPickerView, RadioRecyclerAdapter leftAdapter, RadioRecyclerAdapter rightAdapter) {
        if (itemPickerView == null || leftAdapter == null || rightAdapter == null) {
            throw new RuntimeException("StagePickerViewHolder view is null");
        }
        this.view = itemPickerView;
        this.leftAdapter = leftAdapter;
        this.rightAdapter = rightAdapter;
        // The layout must contain CustomRecyclerView views with ids left and right, or these casts
        // fail.
        CustomRecyclerView left = (CustomRecyclerView) view.findViewById(R.id.left);
        CustomRecyclerView right = (CustomRecyclerView) view.findViewById(R.id.right);

        left.setLayoutManager(new CellLinearLayoutManager(left.getContext()));
        right.setLayoutManager(new SafeGridLayoutManager(left.getContext(), 2));
        itemPickerView.bindRecyclerViews(left, right);
        left.setOnItemClickListener(this);
        right.setOnItemClickListener(this);

        left.setAdapter(leftAdapter);
        right.setAdapter(rightAdapter);
    }

    @Override
    public boolean saveState(HashMap<String, Serializable> bundle) {
        // The data lists are cast to Serializable, so the adapters' lists must be serializable.
        // restoreState reads back the same four keys.
        bundle.put("left_data", (Serializable) leftAdapter.getDatas());
        bundle.put("right_data", (Serializable) rightAdapter.getDatas());
        bundle.put("left_key", leftAdapter.getSelectKey());
        bundle.put("right_key", rightAdapter.getSelectKey());
        return true;
    }

    @Override
    public void restoreState(HashMap<String, Serializable> bundle) throws Exception {
        // Data is restored before the keys so that setSelectKey's rebind loop runs over the
        // restored items.
        leftAdapter.setDatas((Collection) bundle.get("left_data"));
        rightAdapter.setDatas((Collection) bundle.get("right_data"));
        leftAdapter.setSelectKey((String) bundle.get("left_key"));
        rightAdapter.setSelectKey((String) bundle.get("right_key"));
    }

    @Override
    public void refresh() {
        // With view set to null, onItemClick and applySelectKeys skip their callbacks.
        leftAdapter.destroy();
        rightAdapter.destroy();
        view = null;
        super.refresh();
    }

    public RadioRecyclerAdapter getLeftAdapter() {
        return leftAdapter;
    }

    public RadioRecyclerAdapter getRightAdapter() {
        return rightAdapter;
    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder itemHolder, int position, float x, float y) {
        return false;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder itemHolder, int position, float x, float y) {
        // Clicks are dropped entirely while the shared ClickGuard reports blocked.
        if (ServiceLocator.get(ClickGuard.class).isBlocked()) {
            return;
        }
        int resId = recyclerView.getId();
        // Since setSelectKey as shown returns true, the id decides the branch. A left click
        // reports onItemPicked and onItemChosen(true); a right click reports only
        // onItemChosen(false).
        if (resId == R.id.left && leftAdapter.selectPosition(position)) {
            if (view != null) {
                Object item = leftAdapter.getItem(position);
                view.onItemPicked(item);
                view.onItemChosen(true, item);
            }
        } else if (resId == R.id.right && rightAdapter.selectPosition(position)) {
            if (view != null) {
                view.onItemChosen(false, rightAdapter.getItem(position));
            }
        }
    }

    /**
     * When a view is attached, a left key that matches no item gives index -1, so position 0 is
     * selected and reported instead. Returns true only when the view is non-null. The right key is
     * applied without any callback.
     */
    public boolean applySelectKeys(String leftKey, String rightKey) {
        boolean selecteLeft = leftAdapter.setSelectKey(leftKey);
        boolean selecteLeftResult = false;
        if (selecteLeft && view != null) {
            int leftIndex = leftAdapter.findSelectedPosition();
            if (leftIndex < 1) {
                leftAdapter.selectPosition(0);
                leftIndex = 0;
            }
            view.onItemPicked(leftAdapter.getItem(leftIndex));
            selecteLeftResult = true;
        }
        rightAdapter.setSelectKey(rightKey);
        return selecteLeftResult;
    }

    /**
     * Grid manager that catches IllegalArgumentException from prefetch silently and
     * IndexOutOfBoundsException from layout with a printed trace, so those errors do not
     * propagate.
     */
    public static class SafeGridLayoutManager extends GridLayoutManager {
        public SafeGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
            try {
                super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
            } catch (IllegalArgumentException ignore) {
            }
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException ioe) {
                ioe.printStackTrace();
            }
        }
    }
}
