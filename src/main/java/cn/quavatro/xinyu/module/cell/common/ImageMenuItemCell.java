/*
 * Lays out image menu tiles in two columns, each filled with an icon at its own aspect ratio.
 * Margins depend on the tile's index, so the left column, right column and first row get different
 * spacing. The holder caches the index in a view tag to skip repeated margin updates. Images go
 * through the loader that ImageLoaderProvider returns for the holder.
 */
package cn.quavatro.xinyu.module.cell.common;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.menu.ImageMenuBean;

import app.display.DisplayUtils;

import app.image2.ImageLoader;
import app.image2.ImageLoaderProvider;
import app.image2.ImageLoaderHost;

public class ImageMenuItemCell extends ItemCell<ImageMenuBean, ImageMenuItemCell.ViewHolder> {
    @Override
    public int getSpanCountWeight() {
        // Half of whatever weight the base cell reports.
        return super.getSpanCountWeight()/2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.cell_item_elevation_frame_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ImageMenuBean item, int position) {
        holder.setIndex(item.getIndex());
        holder.load(item.getIcon());
    }

    public static class ViewHolder extends ItemCell.ViewHolder implements ImageLoaderHost {

        private final static int SPACE_6 = DisplayUtils.dpToPx(6.0f);

        private FrameLayout container;
        private ImageView icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
            icon = getImageLoader().createViewWithScale(container, -1, -1, 2f, SPACE_6, ImageView.ScaleType.FIT_XY);
            container.addView(icon, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public ImageLoader getImageLoader() {
            return ImageLoaderProvider.getLoader(this);
        }

        public void load(String icon) {
            if (icon != null) {
                // A null url loads nothing. The last argument is true when the url contains
                // ".gif", and a ratio of -1f is passed instead of a real ratio.
                getImageLoader().loadUriWithRatio(this.icon, Uri.parse(icon), -1f, icon.contains(".gif"));
            }
        }

        /**
         * The index must not be null, because equals is called on it. If the tag already holds the
         * same index, the margins are left untouched.
         */
        public void setIndex(Integer index) {
            if (index.equals(container.getTag(R.id.index))) {
                return;
            }
            container.setTag(R.id.index, index);
            ViewGroup.MarginLayoutParams container_params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            int factor = 2;
            // Indexes 0 and 1, the first row, get an 18 dp top margin. Later rows get 12 dp.
            container_params.topMargin = index < 2 ? SPACE_6 * 3 : SPACE_6 * factor;
            // Even indexes sit in the left column with a wide left margin and a 6 dp right margin,
            // and odd indexes mirror that. At 3x density SPACE_6 is 18 px, so the wide margin is
            // (int)(18·2.66) = 47 px.
            if (index % 2 == 0) {
                container_params.leftMargin = (int) (SPACE_6 * 2.66f);
                container_params.rightMargin = SPACE_6;
            } else {
                container_params.rightMargin = (int) (SPACE_6 * 2.66f);
                container_params.leftMargin = SPACE_6;
            }
        }
    }

}
