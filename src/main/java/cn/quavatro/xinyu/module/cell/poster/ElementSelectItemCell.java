/*
 * Renders a selectable element thumbnail from an ElementBean in a list driven by
 * SelectCellRecyclerAdapter. The holder builds its image view through the app resource cache and
 * inserts it under the layout's other children. The adapter's select-mode callback shows or hides
 * the select overlay. The cell is its own ImageLoaderHost: each bind fetches a loader for itself
 * and loads the cover at a fixed ratio.
 */
package cn.quavatro.xinyu.module.cell.poster;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.ElementBean;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;

import app.display.DisplayUtils;

import app.image2.ImageLoader;
import app.image2.ImageLoaderHost;
import app.image2.ImageLoaderProvider;

public class ElementSelectItemCell extends ItemCell<ElementBean, ElementSelectItemCell.ViewHolder> implements ImageLoaderHost {

    // 当前组件针对 ViewHolder 类型的支持
    public static class ViewHolder extends SelectCellRecyclerAdapter.SelectViewHolder {
        /**
         * Computed once, when the class loads, as 6dp in pixels. It is used both as the rounding
         * passed to the resource cache and as the margin on all four sides.
         */
        static final int DEFAULT_ROUND = DisplayUtils.dp(6.0F);

        public View select;
        ImageView icon;

        /**
         * The root must be a ViewGroup because the icon is added to it here. onCreateViewHolder
         * casts the inflated view accordingly.
         */
        public ViewHolder(@NonNull ViewGroup itemView) {
            super(itemView);
            select = itemView.findViewById(R.id.select);
            icon = App.getInstance2().getResourceCache().createViewWithScale(itemView,
                    -1, -1, -1.0F, DEFAULT_ROUND, ImageView.ScaleType.CENTER_INSIDE);
            ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DEFAULT_ROUND, DEFAULT_ROUND, DEFAULT_ROUND, DEFAULT_ROUND);
            // Index 0 places the icon first among the children, so the views from the layout are
            // drawn over it.
            itemView.addView(icon, 0, params);
        }

        @Override
        public void onUpdateSelectStatus(boolean isSelectMode, boolean isSelected) {
            if (isSelectMode) {
                select.setVisibility(View.VISIBLE);
            } else {
                select.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ImageLoader getImageLoader() {
        return ImageLoaderProvider.getLoader(this);
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ElementSelectItemCell.ViewHolder((ViewGroup) inflate(parent, R.layout.cell_item_common_select_view));
    }

    @Override
    public void onBindViewHolder(ElementSelectItemCell.ViewHolder holder, ElementBean data, int index) {
        // An empty or null cover becomes a null Uri rather than a parsed empty one. The ratio is
        // always 1.0, whatever the bean holds.
        getImageLoader().loadUriWithRatio(
                holder.icon, TextUtils.isEmpty(data.getCover()) ? null : Uri.parse(data.getCover()), 1.0F, false);
    }


}
