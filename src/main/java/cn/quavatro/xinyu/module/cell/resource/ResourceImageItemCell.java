/*
 * Image resource cell that rounds and center-crops its previews, sizes them by the bean's ratio,
 * and takes a larger span weight than the base.
 */
package cn.quavatro.xinyu.module.cell.resource;

import android.widget.ImageView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.cell.resource.holder.ResourceItemViewHolder;

import app.image2.ImageLoader;

public class ResourceImageItemCell extends BaseResourceImageItemCell<ResourceImageBean>{


    @Override
    public ImageLoader.ImageRequest onCreateItemCellImageConfig(){
        // Called from the base field initializer, so this runs before the subclass is fully
        // constructed and uses only constants and a fresh builder.
        ImageLoader.ImageRequestBuilder2 builder = new ImageLoader.ImageRequestBuilder2(-1,-1,-1.0F);
        builder.setRadius(ResourceItemViewHolder.PADDING);
        builder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.setPlaceholderRes(R.color.layer_menu_item_background);
        return builder.build();
    }

    @Override
    public int getSpanCountWeight(){
        return 100;
    }

    @Override
    public boolean isUseRatio() {
        return true;
    }


}
