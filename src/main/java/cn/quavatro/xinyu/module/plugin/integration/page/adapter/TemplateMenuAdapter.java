/*
 * Adapts PosterBean templates to a row of cards, each with a cover image and a VIP badge, and
 * highlights the card whose key equals selectedKey. Highlighting works through the item view's
 * selected state, which the selector background draws; onBindViewHolder sets that state on every
 * bind. setSelectedKey changes the key and can refresh just the rows that lose or gain selection,
 * and indexOfKey maps a key back to a position.
 */
package cn.quavatro.xinyu.module.plugin.integration.page.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterBean;

import app.image2.ImageLoader;

import app.display.DisplayUtils;

public class TemplateMenuAdapter extends SimpleRecyclerAdapter<PosterBean, TemplateMenuAdapter.ViewHolder> {

    public String selectedKey;
    public final int itemPadding = DisplayUtils.dp2px(6.0F);

    /**
     * Returns 0 both for an empty key and for a key not found, so the first item is the fallback,
     * e.g. keys [a, b, c] give 2 for "c" and 0 for "x".
     */
    public int indexOfKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        int count = this.getItemCount();
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(this.getItem(i).key(), key)) {
                return i;
            }
        }
        return 0;
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sizes come from itemPadding with integer division, e.g. 18px gives 6px inner padding and
        // 9px side margins, so neighbouring cards sit one full itemPadding apart.
        int padding = this.itemPadding / 3;
        ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(this.itemPadding / 2, 0, this.itemPadding / 2, 0);
        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        frameLayout.setPadding(padding, padding, padding, padding);
        frameLayout.setLayoutParams(params);
        frameLayout.setBackgroundResource(R.drawable.plugin_ic_item_selector);
        return new ViewHolder(frameLayout, this.itemPadding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PosterBean item = getItem(position);
        // A null item leaves the recycled views as they were.
        if (item == null) {
            return;
        }
        // The ratio is stored as a percentage, divided by 100 and clamped to 0.75 to 1.333, e.g.
        // 200 becomes 1.333, 50 becomes 0.75 and 100 stays 1.0; an empty cover string loads a null
        // Uri.
        App.getInstance2().getResourceCache().loadUriWithRatio(ViewHolder.getCoverView(holder),
                TextUtils.isEmpty(item.getCover()) ? null : Uri.parse(item.getCover()),
                Math.max(0.75f, Math.min(1.333f, item.getRatio() / 100f)), false);

        ViewHolder.getVipView(holder).setVisibility(item.isVip() ? View.VISIBLE : View.GONE);

        // Set on every bind, so a recycled view never keeps a highlight from another item.
        holder.itemView.setSelected(TextUtils.equals(selectedKey, item.key()));
    }

    public void setSelectedKey(String key, boolean notify) {
        // Choosing the key that is already selected does nothing, not even a refresh.
        if (TextUtils.equals(key, selectedKey)) {
            return;
        }
        String oldKey = selectedKey;
        selectedKey = key;
        // Only rows whose key matches the old or the new key are refreshed, e.g. moving from "a"
        // to "b" redraws two rows; with notify false, visible rows stay stale until they are bound
        // again.
        if (notify) {
            int count = this.getItemCount();
            for (int i = 0; i < count; i++) {
                PosterBean item = this.getItem(i);
                if (TextUtils.equals(item.key(), key) || TextUtils.equals(item.key(), oldKey)) {
                    this.notifyItemChanged(i);
                }
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public ImageView vipView;

        /**
         * The radius argument rounds all four cover corners; onCreateViewHolder passes
         * itemPadding.
         */
        public ViewHolder(@NonNull FrameLayout view, int radius) {
            super(view);

            ImageLoader.ImageRequestBuilder2 builder = new ImageLoader.ImageRequestBuilder2(-2, -1, 0.5625f);
            builder.setCornerRadii(radius, radius, radius, radius);
            builder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setFadeDuration(0);

            this.coverView = App.getInstance2().getResourceCache().createViewFromRequest(view, builder.build());
            // The cover goes in at index 0 so the VIP badge, added after it, draws on top.
            view.addView(this.coverView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));

            this.vipView = new ImageView(view.getContext());
            this.vipView.setImageResource(R.drawable.ic_vec_media_vip);
            int size = DisplayUtils.dp2px(22.0F);
            // The badge is 22dp square; with only a horizontal gravity, FrameLayout puts it in the
            // top right corner.
            view.addView(this.vipView, new FrameLayout.LayoutParams(size, size, Gravity.RIGHT));
        }

        public static ImageView getCoverView(ViewHolder holder) {
            return holder.coverView;
        }

        public static ImageView getVipView(ViewHolder holder) {
            return holder.vipView;
        }
    }

}
