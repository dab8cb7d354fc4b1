/*
 * Feeds a RecyclerView of menu cells, each showing an image, a name and an optional VIP badge,
 * from immutable MenuItem entries. The selection is held as a key string, not a position.
 * onBindViewHolder compares each item's key against it, and updateSelection rebinds only the rows
 * whose key matches the old or the new selection. Each ViewHolder builds its image view once
 * through the app's resource cache, and every bind loads a URI into that view.
 */
package cn.quavatro.xinyu.module.plugin.artisan.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;

import app.display.DisplayUtils;

import app.image2.ImageLoader;

public class ArtisanMenuAdapter extends SimpleRecyclerAdapter<ArtisanMenuAdapter.MenuItem, ArtisanMenuAdapter.ViewHolder> {

    /**
     * Corner radius in pixels, computed once from 6dp and handed to every ViewHolder when it is
     * created.
     */
    public final int radius = DisplayUtils.dp(6.0F);
    /**
     * Compared with MenuItem.key through TextUtils.equals on each bind. Assigning it directly
     * rebinds no rows; use updateSelection for that.
     */
    public String selectedKey;

    /**
     * Returns early when the key is unchanged, and TextUtils.equals counts two nulls as equal.
     * With nodify set, it scans every item and rebinds those whose key equals the new or the
     * previous key, so the old highlight clears and the new one appears. Items that share a key
     * are all rebound. Without nodify, only later binds see the new key.
     */
    public void updateSelection(String key, boolean nodify) {
        if (TextUtils.equals(key, selectedKey)) {
            return;
        }
        final String old = selectedKey;
        selectedKey = key;
        if (nodify) {
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                MenuItem item = getItem(i);
                if (TextUtils.equals(item.key, key) || TextUtils.equals(item.key, old)) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater(parent).inflate(R.layout.plugin_artsan_item_cell_menu, parent, false), radius);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuItem item = getItem(position);
        if (item == null) {
            return;
        }

        String uri = TextUtils.isEmpty(item.imageUri) ? "asset:///plugin/artisan/filters/" + item.key + ".webp" : item.imageUri;
        App.getInstance2().getResourceCache().loadUriWithRatio(ViewHolder.getImageView(holder), Uri.parse(uri), 1f, false);

        ViewHolder.getNameView(holder).setText(item.name == null ? "" : item.name);
        ViewHolder.getVipView(holder).setVisibility(item.vip ? View.VISIBLE : View.GONE);

        // Set on every bind, to true or false, so a recycled row never keeps the highlight of the
        // item it showed before.
        holder.itemView.setSelected(TextUtils.equals(selectedKey, item.key));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView nameView;
        public ImageView vipView;

        /**
         * The image view is not in the inflated layout. It is created from an image request with
         * corner radii, centre-inside scaling and no fade, and is then inserted into
         * image_container.
         */
        public ViewHolder(@NonNull View itemView, int radius) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            vipView = itemView.findViewById(R.id.vip);
            ViewGroup container = itemView.findViewById(R.id.image_container);

            ImageLoader.ImageRequestBuilder2 builder = new ImageLoader.ImageRequestBuilder2(-1, -1, -1.0F);
            builder.setCornerRadii(radius, radius, 0, 0);
            builder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            builder.setFadeDuration(0);
            imageView = App.getInstance2().getResourceCache().createViewFromRequest(container, builder.build());
            // Inserted as the first child so views already in the container draw above the image;
            // MATCH_PARENT makes it fill the container.
            container.addView(imageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        public static ImageView getImageView(ViewHolder holder) {
            return holder.imageView;
        }

        public static TextView getNameView(ViewHolder holder) {
            return holder.nameView;
        }

        public static ImageView getVipView(ViewHolder holder) {
            return holder.vipView;
        }
    }

    /**
     * The key identifies an entry both for selection and for the name of the fallback asset.
     */
    public static class MenuItem {

        public final String name;
        public final String imageUri;
        public final String key;
        public final boolean vip;

        public MenuItem(String name, String imageUri, String key, boolean vip) {
            this.name = name;
            this.imageUri = imageUri;
            this.key = key;
            this.vip = vip;
        }
    }
}
