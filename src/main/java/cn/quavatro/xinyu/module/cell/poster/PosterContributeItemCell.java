/*
 * Renders a contributed poster thumbnail in a selectable list. The holder creates a
 * placeholder-backed, rounded image view through the resource cache and adds it beneath the
 * layout's select and more views. The adapter's select-mode callback swaps which of those two
 * overlays is visible. Each bind loads the thumb with an aspect ratio taken from the bean.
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
import cn.quavatro.xinyu.module.bean.app.PosterContributeBean;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;

import app.display.DisplayUtils;

import app.image2.ImageLoader;
import app.image2.ImageLoaderHost;
import app.image2.ImageLoaderProvider;

public class PosterContributeItemCell extends ItemCell<PosterContributeBean, PosterContributeItemCell.ViewHolder> implements ImageLoaderHost {

    // 当前组件针对 ViewHolder 类型的支持
    public static class ViewHolder extends SelectCellRecyclerAdapter.SelectViewHolder {
        /**
         * Evaluated once per class load. On a density-3 screen, for example, 6dp gives 18 px, used
         * as the rounding and as each margin.
         */
        static final int DEFAULT_ROUND = DisplayUtils.dp(6.0F);

        public View select;
        public View more;
        ImageView icon;

        public ViewHolder(@NonNull ViewGroup itemView) {
            super(itemView);
            select = itemView.findViewById(R.id.select);
            more = itemView.findViewById(R.id.more);
            icon = App.getInstance2().getResourceCache().createViewWithPlaceholder(itemView,
                    -1, -1, -1.0F, DEFAULT_ROUND);
            icon.setBackgroundResource(R.drawable.ic_menu_item_edit_background_touch_selected);
            // Integer division: 18 px gives an elevation of 6, and any remainder is dropped.
            icon.setElevation(DEFAULT_ROUND / 3);
            ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DEFAULT_ROUND, DEFAULT_ROUND, DEFAULT_ROUND, DEFAULT_ROUND);
            // Index 0 keeps the icon below the select and more views from the layout.
            itemView.addView(icon, 0, params);
            select.setVisibility(View.GONE);
            // Both overlays start hidden until the adapter first reports the select status.
            more.setVisibility(View.GONE);
        }

        @Override
        public void onUpdateSelectStatus(boolean isSelectMode, boolean isSelected) {
            if (isSelectMode) {
                select.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
            } else {
                select.setVisibility(View.GONE);
                more.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public ImageLoader getImageLoader() {
        return ImageLoaderProvider.getLoader(this);
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder((ViewGroup) inflate(parent, R.layout.cell_item_poster_edit_select_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, PosterContributeBean data, int index) {
        getImageLoader()
                .loadUriWithRatio(
                        holder.icon, TextUtils.isEmpty(data.getThumb()) ? null : Uri.parse(data.getThumb()), data.getRatio() / 100f, false);

    }


}
