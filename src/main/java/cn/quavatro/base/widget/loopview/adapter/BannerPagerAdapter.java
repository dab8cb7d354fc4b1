/*
 * Shows banner items in an endlessly looping pager. Each page is inflated from item_fresco_image
 * and shows the item's icon URI in a Fresco image view. Tapping a page passes the item's url to
 * Router. The base adapter calls onCreateViewHolder only when no cached view of the item's class
 * is free, but it binds every time, so binding resets both the click listener and the image.
 */
package cn.quavatro.base.widget.loopview.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.base.BaseApp;
import cn.quavatro.base.R;
import cn.quavatro.base.bean.banner.BannerItemBean;
import cn.quavatro.base.core.router.Router;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class BannerPagerAdapter extends LoopPagerAdapter<BannerItemBean> {

    public BannerPagerAdapter(List<BannerItemBean> datas) {
        super(datas);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup container, String viewType) {
        View view = getLayoutInflater().inflate(R.layout.item_fresco_image, container, false);
        return new BannerPagerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LoopPagerAdapter.ViewHolder holder, int position) {
        // getItem folds the pager position by modulo, so position 7 over 3 items yields item 1; it
        // is null only for an empty list.
        final BannerItemBean itemBean = getItem(position);
        holder.itemView.setOnClickListener(v -> {
            if (null != itemBean && !TextUtils.isEmpty(itemBean.getUrl())) {
                Context context = v.getContext();
                Router.get().run(context,context, itemBean.getUrl());
            }
        });

        if (null != itemBean) {
            ((BannerPagerAdapter.ViewHolder) holder).icon.setImageURI(Uri.parse(itemBean.getIcon()));
        }
    }

    public static class ViewHolder extends LoopPagerAdapter.ViewHolder {
        SimpleDraweeView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            // Resource ids of 0 or less are skipped, so no placeholder is set here in that case.
            int resId = BaseApp.getApp().getLoadingRes();
            if(resId > 0){
                icon.getHierarchy().setPlaceholderImage(resId, ScalingUtils.ScaleType.CENTER_INSIDE);
            }
        }
    }
}
