/*
 * Shows a hint image, sized to its aspect ratio, in a padded FrameLayout built in code, with an
 * optional close button pinned to the top right. The image is loaded through the app's resource
 * cache. The holder reports itself as full span.
 */
package cn.quavatro.xinyu.module.cell.common;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.common.ImageHintBean;
import cn.quavatro.xinyu.module.cell.holder.HintViewHolder;

import app.display.DisplayUtils;

public class ImageHintItemCell extends ItemCell<ImageHintBean, ImageHintItemCell.ViewHolder> {
    /**
     * 16 dp converted to pixels per cell instance. The container gets 16 dp left and right, 8 dp
     * top and 2 dp bottom.
     */
    private final int PADDING = DisplayUtils.dpToPx(16.0f);
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setPadding(PADDING, PADDING/2, PADDING, PADDING/8);
        // PADDING/16 is roughly 1 dp in pixels after integer division: 48/16 = 3 at 3x density. It
        // scales every size in the holder.
        return new ViewHolder(container, PADDING/16);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ImageHintBean item, int position) {
        holder.close.setVisibility(item.isClose() ? View.VISIBLE : View.GONE);
        // An empty icon string passes a null Uri. The bean's ratio is divided by 100 before
        // loading, so 150 becomes 1.5.
        App.getInstance2().getResourceCache().loadUriWithRatio(holder.icon, TextUtils.isEmpty(item.getIcon()) ? null : Uri.parse(item.getIcon()), item.getRatio()/100.f, true);
    }

    public static class ViewHolder extends HintViewHolder {
        ImageView icon;
        public ViewHolder(@NonNull FrameLayout itemView, int factor) {
            super(itemView);
            icon = App.getInstance2().getResourceCache().createViewWithPlaceholder(itemView, -1, -1, 0, factor*6);
            itemView.addView(icon, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            close = new ImageView(itemView.getContext());
            close.setImageResource(R.drawable.ic_close);
            // About 12 dp of padding on each side around the close drawable.
            close.setPadding(factor*12, factor*12, factor*12, factor*12);
            // The MATCH_PARENT sizes are overwritten just below with factor*40.
            FrameLayout.LayoutParams close_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            close_params.width = factor*40;
            close_params.height = factor*40;
            // Only horizontal gravity is set, so FrameLayout places the button at the top right.
            close_params.gravity = Gravity.RIGHT;
            itemView.addView(close, close_params);
        }

        @Override
        public boolean isSpanFull() {
            return true;
        }
    }
}
