/*
 * Selectable grid cell for image resources. Its holder inserts a rounded center-crop image from
 * the shared resource cache beneath the layout's existing children, and toggles the select overlay
 * with the selection state. Binding loads the thumbnail with the bean's stored ratio.
 */
package cn.quavatro.xinyu.module.cell.resource.select;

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
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;

import app.display.DisplayUtils;

import app.image2.ImageLoader;

public class ResourceImageSelectItemCell extends ItemCell<ResourceImageBean, ResourceImageSelectItemCell.ViewHolder> {

    public static class ViewHolder extends SelectCellRecyclerAdapter.SelectViewHolder {

        /**
         * Serves both as the image's corner radius and as its margin on every side.
         */
        static final int DEFAULT_ROUND=DisplayUtils.dp2px(6);
        public View select;
        ImageView icon;
        public ViewHolder(@NonNull ViewGroup parent) {
            super(parent);
            select=parent.findViewById(R.id.select);
            ImageLoader cache= App.getInstance2().getResourceCache();
            icon=cache.createViewWithScale(parent,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,-1,DEFAULT_ROUND,ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DEFAULT_ROUND,DEFAULT_ROUND,DEFAULT_ROUND,DEFAULT_ROUND);
            // Index 0 places the image behind the select overlay and any other children from the
            // layout.
            parent.addView(icon,0,layoutParams);
        }

        /**
         * A status of true shows the overlay and false hides it with GONE; the anim flag is
         * ignored.
         */
        @Override
        public void onUpdateSelectStatus(boolean status, boolean anim) {
            if(status){//选中
                select.setVisibility(View.VISIBLE);
            }else{
                select.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(ResourceImageSelectItemCell.ViewHolder holder, ResourceImageBean data, int position) {
        // The ratio is stored as a percentage, so 150 becomes 1.5f; an empty or null thumb string
        // passes a null URI instead of being parsed.
        App.getInstance2().getResourceCache().loadUriWithRatio(holder.icon, TextUtils.isEmpty(data.getThumb())?null:Uri.parse(data.getThumb()),(float)data.getRatio()/100.0f,false);
    }

    @Override
    public ResourceImageSelectItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ResourceImageSelectItemCell.ViewHolder((ViewGroup)inflate(parent,R.layout.cell_item_common_select_view));
    }

    @Override
    public int getSpanCountWeight() {
        // Full weight of 100, compared with 75 for the texture cell.
        return 100;
    }
}
