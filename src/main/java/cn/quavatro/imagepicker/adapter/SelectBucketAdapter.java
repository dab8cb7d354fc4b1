/*
 * Lists media folders for choosing one, each row showing a cover thumbnail from the ImageEngine
 * and the folder name with its item count. getView inflates a row once and lets the holder put the
 * engine's image view into the row's frame. On every bind it then reloads the cover and sets the
 * label, and recycled rows find their holder in the view tag.
 */
package cn.quavatro.imagepicker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavatro.imagepicker.ImageEngine;
import cn.quavatro.imagepicker.R;
import cn.quavatro.imagepicker.entity.BucketItemEntity;

import java.util.List;

public class SelectBucketAdapter extends BaseAdapter {
    private ImageEngine engine;
    /**
     * Backing list, used as passed; it must be non-null because getCount reads its size directly.
     */
    private List<BucketItemEntity> buckets;
    private LayoutInflater inflater;

    public SelectBucketAdapter(List<BucketItemEntity> buckets, ImageEngine engine) {
        this.buckets = buckets;
        this.engine = engine;
    }

    @Override
    public int getCount() {
        return buckets.size();
    }

    @Override
    public BucketItemEntity getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            // The image view is added only when a row is first inflated; recycled rows keep it.
            holder = new ViewHolder((ViewGroup) inflater.inflate(R.layout.image_picker_item_select_bucket, parent, false));
            holder.bindImageView(this.engine);
            holder.itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BucketItemEntity item = getItem(position);
        if (engine != null) {
            engine.loadThumbnail(holder.icon, item == null || item.getCover() == null ? null : item.getCover(), 1f);
        }
        // Label example: a bucket named Camera holding 12 items shows "Camera (12)", and a null
        // media list counts as 0.
        holder.text.setText(item.getName() + " (" + (item.getMedias() == null ? 0 : item.getMedias().size()) + ")");
        return holder.itemView;
    }

    public static class ViewHolder {
        View itemView;
        FrameLayout frame;
        ImageView icon;
        TextView text;

        public ViewHolder(View view) {
            this.itemView = view;
            frame = view.findViewById(R.id.frame);
            text = view.findViewById(R.id.text);
        }

        public void bindImageView(ImageEngine imageEngine) {
            if (imageEngine == null) {
                return;
            }
            // Clears any existing children so the frame holds only the engine's view, which then
            // fills it.
            if (frame.getChildCount() > 0) {
                frame.removeAllViews();
            }
            icon = imageEngine.getImageView(frame, 1f);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frame.addView(icon, 0, params);
        }
    }
}
