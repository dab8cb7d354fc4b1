/*
 * Drives a seven-column color grid on a CustomRecyclerView. The constructor builds the adapter and
 * layout manager and attaches them to the list. Item clicks go through onItemClick, which either
 * changes the selected color or reports an edit request to the ColorListener, and callers push
 * edit results back through updateSelectedColor or refreshSelection. Clicks arrive only after
 * enableItemClick registers this controller as the list's click listener. After refresh() runs,
 * recyclerView and layoutManager are null, so the click toggles and both update methods must not
 * be called again.
 */
package app.drawing.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.xinyu.module.drawing.adapter.ColorSelectAdapter;

import java.lang.ref.WeakReference;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.drawing.edit.RefreshTarget;

public class ColorSelectController extends RefreshTarget implements CustomRecyclerView.OnLoadListener {

    /**
     * Receives color changes and select or edit requests. It is cleared by refresh() and may be
     * null, so every call site checks it first.
     */
    public ColorListener colorListener;
    public final ColorSelectAdapter adapter;
    public ColorGridLayoutManager layoutManager;
    public CustomRecyclerView recyclerView;

    /**
     * A null list throws at once because later methods dereference it. defaultColor and canAdd go
     * straight to the adapter, and click handling is not turned on here.
     */
    public ColorSelectController(CustomRecyclerView list, @ColorInt int defaultColor, boolean canAdd, ColorListener listener) {
        if (list == null) {
            throw new RuntimeException("CustomRecyclerView 不能为 null！");
        }
        this.recyclerView = list;
        adapter = new ColorSelectAdapter(defaultColor, canAdd);
        // The layout manager's span lookup reads span sizes from this same adapter.
        this.recyclerView.setLayoutManager(layoutManager = new ColorGridLayoutManager(list.getContext(), adapter));
        this.recyclerView.setAdapter(adapter);
        this.colorListener = listener;
    }

    /**
     * Turns clicks off and detaches the adapter and layout manager from the view first. Only then
     * are the references dropped and the adapter released.
     */
    @Override
    public void refresh() {
        if (recyclerView != null) {
            recyclerView.setOnItemClickListener(null);
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
        }
        recyclerView = null;
        layoutManager = null;
        if (adapter != null) {
            adapter.release();
        }
        colorListener = null;
    }

    public void disableItemClick() {
        recyclerView.setOnItemClickListener(null);
    }

    public void enableItemClick() {
        recyclerView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // A null item or a blocked ClickGuard ends the click with nothing changed.
        Object object = adapter.getItem(position);
        if (object==null || ServiceLocator.get(ClickGuard.class).isBlocked()){
            return;
        }
        // A tap that lands on the action view inside the "brands" title row toggles edit mode
        // instead of picking a color. The hit test uses the touch x and y passed in with the
        // click.
        if (holder instanceof ColorSelectAdapter.TitleViewHolder && "brands".equals(object)
                && ServiceLocator.get(ClickGuard.class).isPointInView(((ColorSelectAdapter.TitleViewHolder) holder).actionView, x, y)) {
            adapter.toggleEditMode();
            return;
        }
        // In edit mode, a tap on a user color leaves edit mode and asks the listener for an edit.
        // A type 1 item reports its brand index and color. Any other user color reports -1 and the
        // current selection, which updateSelectedColor treats as an add.
        if (object instanceof ColorSelectAdapter.UserColorItem && adapter.isEditMode()) {
            ColorSelectAdapter.ColorItem item = (ColorSelectAdapter.ColorItem) object;
            adapter.setEditMode(false);
            if (item.type == 1) {
                if (colorListener != null) {
                    colorListener.onColorSelected("brands", adapter.indexOfBrandColor(item), item.color);
                }
            } else {
                if (colorListener != null) {
                    colorListener.onColorSelected("brands", -1, adapter.getSelectedColor());
                }
            }
        } else if (object instanceof ColorSelectAdapter.ColorItem) {
            ColorSelectAdapter.ColorItem item = (ColorSelectAdapter.ColorItem) object;
            adapter.setEditMode(false);
            // Type -1 items change no color. A non-user one asks for a pick under "select",
            // starting from the current selection; a type -1 user color outside edit mode does
            // nothing.
            if (item.type == -1) {
                if (!(item instanceof ColorSelectAdapter.UserColorItem)) {
                    if (colorListener != null) {
                        colorListener.onColorSelected("select", -1, adapter.getSelectedColor());
                    }
                }
            } else {
                // Type 0 maps to Color.TRANSPARENT, and any other type uses the item's own color.
                // The result is both stored and reported through onColorChanged.
                adapter.setSelectedColor(item.type == 0 ? Color.TRANSPARENT : item.color);
                if (colorListener != null) {
                    colorListener.onColorChanged(item.type == 0 ? Color.TRANSPARENT : item.color);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    /**
     * Applies an edit result. TRANSPARENT removes the brand color at pos and leaves the selection
     * alone. Otherwise a negative pos appends the color, a non-negative pos replaces the entry
     * there, and the color becomes selected. For example, pos -1 with red adds red and selects it.
     */
    public void updateSelectedColor(int pos, @ColorInt int color) {
        if (color == Color.TRANSPARENT) {
            adapter.removeBrandColor(pos);
        } else {
            if (pos < 0) {
                adapter.addBrandColor(color);
            } else {
                adapter.replaceBrandColor(pos, color);
            }
            adapter.setSelectedColor(color);
            // p is one past the last visible row, so only off-screen rows are notified. If row 13
            // is the last visible one, rows 14 through the end are notified. The call is skipped
            // when no row or only row 0 is visible (p is 0 or 1).
            int p = layoutManager.findLastVisibleItemPosition() + 1;
            if (p > 1) {
                adapter.notifyItemRangeChanged(p, adapter.getItemCount() - p);
            }
        }
    }

    /**
     * Changes the highlighted color without touching the brand list, and notifies off-screen rows
     * the same way updateSelectedColor does.
     */
    public void refreshSelection(@ColorInt int color) {
        adapter.setSelectedColor(color);
        int p = layoutManager.findLastVisibleItemPosition() + 1;
        if (p > 1) {
            adapter.notifyItemRangeChanged(p, adapter.getItemCount() - p);
        }
    }

    public void setOnColorListener(@Nullable ColorListener listener) {
        this.colorListener = listener;
    }

    public interface ColorListener {

        void onColorChanged(@ColorInt int color);

        void onColorSelected(@NonNull String from, int pos, @ColorInt int color);
    }

    public static class ColorGridLayoutManager extends GridLayoutManager {

        public ColorGridLayoutManager(Context context, ColorSelectAdapter adapter) {
            super(context, 7);
            setSpanSizeLookup(new ColorSpanSizeLookup(adapter));
        }

        @Override
        public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
            // Only IllegalArgumentException is caught here; any other exception from prefetching
            // still propagates.
            try {
                super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
            }catch (IllegalArgumentException e){
                // prefetch failures are ignored
            }
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException during layout is printed and that layout pass is
            // abandoned instead of crashing.
            try {
                super.onLayoutChildren(recycler, state);
            }catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        public static class ColorSpanSizeLookup extends SpanSizeLookup{

            /**
             * The adapter is held weakly so this lookup does not keep it alive. Once the reference
             * clears, every position gets span 1.
             */
            public final WeakReference<ColorSelectAdapter> adapterRef;

            public ColorSpanSizeLookup(ColorSelectAdapter adapter){
                this.adapterRef = new WeakReference<>(adapter);
            }

            @Override
            public int getSpanSize(int position) {
                ColorSelectAdapter adapter = adapterRef==null?null:adapterRef.get();
                return adapter==null?1:adapter.getSpanSize(position);
            }
        }
    }
}
