/*
 * Row of image tiles where each slot shows either a picked image or, when its data is null, a
 * "select" placeholder with an add icon and a label. Both view types get the card background. Real
 * images are created through the adapter's image loader and loaded at the tile's own size, taken
 * from the layout params set earlier in the base adapter's onCreateViewHolder.
 */
package cn.quavatro.xinyu.module.cell.row;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.ResourceUriBean;
import cn.quavatro.xinyu.module.bean.row.ImageUriBucketBean;

import app.resources.AppContext;

import app.display.DisplayUtils;

import app.image2.ImageLoader;
import app.image2.ImageLoaderProvider;
import app.image2.ImageLoaderHost;

public class RowImageUriItemCell extends RowItemCell<ImageUriBucketBean, RowItemCell.ViewHolder> {

    public static class Adapter extends RowItemCell.Adapter<ResourceUriBean> implements ImageLoaderHost {
        @Override
        public ImageLoader getImageLoader() {
            return ImageLoaderProvider.getLoader(this);
        }

        @Override
        public int getItemViewType(int position) {
            // items without data show the "select" placeholder
            return getItemData(position)==null?1:0;
        }

        @Override
        public View onCreateItemView(@NonNull ViewGroup contentParentView, int viewType, float ratio) {
            // Applied to every tile, placeholder or image.
            contentParentView.setBackgroundResource(R.drawable.ic_item_card_background);
            if(viewType==0) {

                // The container's layout params are already set by the base onCreateViewHolder, so
                // the image gets the tile's width and height.
                return getImageLoader().createViewWithScale(contentParentView, contentParentView.getLayoutParams().width, contentParentView.getLayoutParams().height, ratio, WIDTH/13, ImageView.ScaleType.CENTER_CROP);
            }else{
                int size=DisplayUtils.dp2px(32);
                FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(size,size);
                layoutParams.gravity= Gravity.CENTER;
                // The icon sits a third of its size above center and the label a third below, so
                // the pair is centered together.
                layoutParams.bottomMargin=size/3;
                ImageView imageView=new ImageView(contentParentView.getContext());
                imageView.setImageResource(R.mipmap.ic_image_add);
                contentParentView.addView(imageView,layoutParams);
                layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity=Gravity.CENTER;
                layoutParams.topMargin=size/3;
                TextView title=new TextView(contentParentView.getContext());
                title.setGravity(Gravity.CENTER);
                title.setTextSize(12);
                title.setTextColor(AppContext.getColor(R.color.colorHint));
                title.setText(R.string.string_select);
                contentParentView.addView(title,layoutParams);
            }
            // The placeholder builds its own children, so no content view is returned; the base
            // holder then adds no VIP mark and its view stays null.
            return null;
        }

        @Override
        public void onBindItemViewHolder(@NonNull RowItemCell.Adapter.ViewHolder holder, View bindView, ResourceUriBean data, int position) {
            // Skips placeholder holders, whose view is null, and slots without data.
            if(null!=bindView&&data!=null) {
                getImageLoader().loadUriResized((ImageView) bindView, holder.itemView.getLayoutParams().width,
                        holder.itemView.getLayoutParams().height, data.getPreviewUri());
            }
        }

    }


    @Override
    public RowItemCell.Adapter onCreareDataAdapter() {
        return new Adapter();
    }
}
