/*
 * Item cell that shows a titled horizontal row of small tiles inside a larger list. The cell
 * inflates a layout holding a nested CustomRecyclerView, gives it the adapter from
 * onCreareDataAdapter and registers itself as that recycler's click listener. On bind it sets the
 * title, pushes the bucket's ratio into the adapter and hands the adapter the bucket's data. Inner
 * clicks are forwarded to the click listener of the nearest enclosing CustomRecyclerView, with a
 * guard against fast repeat clicks.
 */
package cn.quavatro.xinyu.module.cell.row;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.RecyclerDataAdapter;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.ResourceWrapBean;
import cn.quavatro.xinyu.module.bean.row.RowBucketBean;

import app.toast.Alerts;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.display.DisplayUtils;

public abstract class RowItemCell<T extends RowBucketBean, VH extends RowItemCell.ViewHolder> extends ItemCell<T, VH> implements CustomRecyclerView.OnLoadListener {

    public static class ViewHolder extends ItemCell.ViewHolder {
        public View more;
        public TextView title;
        CustomRecyclerView recycler;

        public ViewHolder(View parent) {
            super(parent);
            more = parent.findViewById(R.id.more);
            title = parent.findViewById(R.id.title);
            title.getPaint().setFakeBoldText(true);
            recycler = parent.findViewById(R.id.recycler);
            // Tiles scroll sideways in a non-reversed horizontal list.
            recycler.setLayoutManager(new CellLinearLayoutManager(recycler.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The more view starts hidden.
            more.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter for the row's tiles over ResourceWrapBean items. Subclasses supply the content view
     * and bind the unwrapped data, while this class sizes each tile from mRatio and sets the VIP
     * mark.
     */
    public static abstract class Adapter<T> extends SimpleRecyclerAdapter<ResourceWrapBean<T>, Adapter.ViewHolder> {

        /**
         * Aspect ratio used for new tiles; 0 means square.
         */
        private float mRatio = 0;
        public final int WIDTH = DisplayUtils.dp2px(83);
        public final int MARGIN = DisplayUtils.dp2px(5);

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public View view;
            ImageView mark;

            public ViewHolder(@NonNull FrameLayout parent, View content) {
                super(parent);
                this.view = content;
                // A null content leaves the frame empty and creates no mark, so setMarkStatus then
                // does nothing for that holder.
                if (content != null) {
                    parent.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    parent.addView(mark = new ImageView(parent.getContext()), layoutParams);
                    mark.setVisibility(View.GONE);
                }
            }

            public void setMarkStatus(boolean free, boolean vip) {
                if(null!=mark){
                    if(vip){
                        mark.setImageResource(free?R.mipmap.vip_mark_free:R.mipmap.vip_mark_icon);
                        mark.setVisibility(View.VISIBLE);
                    }else{
                        mark.setVisibility(View.GONE);
                    }
                }

            }

            /**
             * Unchecked cast to whatever view type the caller expects.
             */
            public <T extends View> T view() {
                return (T) view;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ResourceWrapBean<T> data = getItem(position);
            if (data != null) {
                onBindItemViewHolder(holder, holder.view, data.getData(), position);
                // The mark is set after the subclass bind; a holder whose wrapper is null is not
                // rebound at all.
                holder.setMarkStatus(data.isFree(),data.isVip());
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Layout params are filled before onCreateItemView runs, so subclasses can read the
            // tile size from the frame.
            onInitContainerLayoutParams(layoutParams, viewType, mRatio);
            frameLayout.setLayoutParams(layoutParams);
            frameLayout.setElevation((float) MARGIN / 3);
            return new ViewHolder(frameLayout, onCreateItemView(frameLayout, viewType, mRatio));
        }

        public void onInitContainerLayoutParams(@NonNull ViewGroup.MarginLayoutParams layoutParams, int viewType, float ratio) {
            layoutParams.width = WIDTH;
            // The height is the width divided by the ratio, clamped between one and two widths. A
            // ratio of 0.8 gives 1.25 × WIDTH, a ratio of 2 gives WIDTH, and 0.4 is capped at 2 ×
            // WIDTH. Any ratio below 0.001, including 0 or a negative value, gives a square.
            layoutParams.height = ratio < 0.001 ? WIDTH : (int) Math.min(Math.max(WIDTH, (float) WIDTH / ratio), WIDTH * 2);
            layoutParams.bottomMargin = layoutParams.topMargin = layoutParams.rightMargin = layoutParams.leftMargin = MARGIN;
        }

        public abstract View onCreateItemView(@NonNull ViewGroup contentParentView, int viewType, float ratio);

        public abstract void onBindItemViewHolder(@NonNull ViewHolder holder, View bindView, T data, int position);

        /**
         * Returns null both for a null wrapper and for a wrapper holding null data.
         */
        public T getItemData(int position) {
            ResourceWrapBean<T> data = getItem(position);
            return (T) (data == null ? null : data.getData());
        }

        /**
         * Affects only holders created afterwards; the cell's onBindViewHolder re-sets the adapter
         * so existing holders are rebuilt.
         */
        public void setRatio(float mRatio) {
            this.mRatio = mRatio;
        }

        public float getRatio() {
            return mRatio;
        }
    }


    /**
     * Walks up the parents from the inner recycler to the first CustomRecyclerView above it, or
     * returns null if there is none.
     */
    private CustomRecyclerView getParentRecyclerView(View item){
        ViewParent parent=item.getParent();
        while (parent!=null){
            if(parent instanceof CustomRecyclerView){
                return (CustomRecyclerView) parent;
            }
            parent=parent.getParent();
        }
        return null;
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // onCreareDataAdapter is called once per holder, so every row owns its own adapter
        // instance.
        ViewHolder holder = new ViewHolder(inflate(parent, R.layout.cell_item_bucket_recycler_view));
        holder.recycler.setAdapter(onCreareDataAdapter());
        // Inner tile clicks come back to this cell's onItemClick.
        holder.recycler.setOnItemClickListener(this);
        return holder;
    }

    public abstract RecyclerDataAdapter onCreareDataAdapter();

    @Override
    public void onBindViewHolder(VH holder, T data, int position) {
        // A null title shows as empty text.
        holder.title.setText(null == data.getTitle() ? "" : data.getTitle());
        SimpleRecyclerAdapter adapter = (SimpleRecyclerAdapter) holder.recycler.getAdapter();
        // The ratio is set before setDatas, so holders created for the new data use this row's
        // ratio. When the ratio changes, existing holders are dropped so they are created again.
        if (adapter instanceof Adapter) {
            Adapter rowAdapter = (Adapter) adapter;
            if (rowAdapter.getRatio() != data.getRatio()) {
                rowAdapter.setRatio(data.getRatio());
                holder.recycler.setAdapter(rowAdapter);
            }
        }
        // The cast requires onCreareDataAdapter to return a SimpleRecyclerAdapter; the data is
        // replaced on every bind.
        adapter.setDatas(data.getDatas());
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // A click that comes too soon after a previous one under the "row_item_cell" key is
        // dropped.
        if (ServiceLocator.get(ClickGuard.class).isFastClick("row_item_cell")) {
            return;
        }
        CustomRecyclerView root = getParentRecyclerView(recyclerView);
        CustomRecyclerView.OnLoadListener listener = null == root ? null : root.getOnItemClickListener();
        // A listener that is itself a row cell is not called, so the click never lands in another
        // row's handler; when no usable listener exists, the resource-picker error alert is shown
        // instead.
        if (listener != null&&!(listener instanceof RowItemCell)) {
            listener.onItemClick(recyclerView, view, holder, position, x, y);
        } else {
            Alerts.showErrorRes(null, R.string.string_msg_error_resource_picker, R.string.string_hint);
        }
    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // Long clicks are never consumed.
        return false;
    }
}
