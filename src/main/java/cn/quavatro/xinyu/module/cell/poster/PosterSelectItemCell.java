/*
 * Renders a poster cover with a VIP badge in a list driven by SelectCellRecyclerAdapter, where
 * select mode can be switched on. The holder builds a rounded, elevated cover view through the
 * resource cache, inserts it under the layout's overlays and adds a badge at the top left. Each
 * bind loads the cover with the bean's percentage ratio and toggles the badge. Separately, the
 * adapter's select-status callback decides whether the select view or the more view is shown.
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
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;

import app.display.DisplayUtils;

import app.image2.ImageLoader;
import app.image2.ImageLoaderHost;
import app.image2.ImageLoaderProvider;

public class PosterSelectItemCell extends ItemCell<PosterBean, PosterSelectItemCell.ViewHolder> implements ImageLoaderHost {

    // 当前组件针对 ViewHolder 类型的支持
    public static class ViewHolder extends SelectCellRecyclerAdapter.SelectViewHolder {
        /**
         * Computed once per class load as 6dp in pixels. The radius, the margins, the badge size
         * and the elevation are all derived from it.
         */
        static final int DEFAULT_ROUND = DisplayUtils.dp(6.0F);

        public View select;
        public View more;
        ImageView icon;
        ImageView mark;

        public ViewHolder(@NonNull ViewGroup itemView) {
            super(itemView);
            select = itemView.findViewById(R.id.select);
            more = itemView.findViewById(R.id.more);
            icon = App.getInstance2().getResourceCache().createViewWithPlaceholder(itemView,
                    -1, -1, -1.0F, DEFAULT_ROUND);
            icon.setBackgroundResource(R.drawable.ic_menu_item_edit_background_touch_selected);
            // Integer division gives an elevation of a third of the radius, for example 18 px
            // becomes 6.
            icon.setElevation(DEFAULT_ROUND / 3);
            ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DEFAULT_ROUND, DEFAULT_ROUND, DEFAULT_ROUND, DEFAULT_ROUND);
            // Index 0 keeps the cover below the select, more and badge views.
            itemView.addView(icon, 0, params);
            select.setVisibility(View.GONE);
            // Both overlays stay hidden until the first select-status update arrives.
            more.setVisibility(View.GONE);

            mark = new ImageView(itemView.getContext());
            mark.setImageResource(R.drawable.ic_cover_vip);
            mark.setElevation(DEFAULT_ROUND / 3);
            RelativeLayout.LayoutParams markParams =
                    new RelativeLayout.LayoutParams(0, 0);
            // The badge is a square three radii wide: 54 px when the radius is 18 px.
            markParams.height = markParams.width = DEFAULT_ROUND * 3;
            // Evaluated as 54 / 1.5 = 36.0 and truncated to 36 px for both margins.
            markParams.topMargin = markParams.leftMargin = (int) (DEFAULT_ROUND * 3 / 1.5);
            // Added without alignment rules, so the badge rests at the top-left corner, drawn
            // above the cover.
            itemView.addView(mark, markParams);
            mark.setVisibility(View.GONE);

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
        return new PosterSelectItemCell.ViewHolder((ViewGroup) inflate(parent, R.layout.cell_item_poster_edit_select_view));
    }

    @Override
    public void onBindViewHolder(PosterSelectItemCell.ViewHolder holder, PosterBean data, int index) {
        getImageLoader().loadUriWithRatio(
                holder.icon, TextUtils.isEmpty(data.getCover()) ? null : Uri.parse(data.getCover()), data.getRatio() / 100f, false);

        // 如果是会员内容则显示图
        if(data.isVip()){
            // The badge is set explicitly in both branches, so recycled holders always match the
            // current poster's VIP flag.
            holder.mark.setVisibility(View.VISIBLE);
        }else{
            holder.mark.setVisibility(View.GONE);
        }
    }


}
