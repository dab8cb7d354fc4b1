/*
 * Adapter showing poster covers followed by one trailing "more" cell. getItemCount reports one
 * extra position whenever there is at least one poster, and getItem returns null for that last
 * position. getItemViewType turns that null into type 0, so onCreateViewHolder builds a
 * MoreViewHolder there. Cover sizes come from each poster's ratio, and the height of the most
 * recently bound cover is kept in coverHeight so the more cell can match it.
 */
package cn.quavatro.xinyu.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterBean;

import app.image2.ImageLoader;
import app.image2.ImageLoaderHost;
import app.image2.ImageLoaderProvider;

import app.display.DisplayUtils;

public class ItemPosterBucketAdapter extends SimpleRecyclerAdapter<PosterBean, RecyclerView.ViewHolder> {

    /**
     * Pixel size of 128 dp; a cover's shorter side is fixed to this.
     */
    public static final int COVER_SIZE = DisplayUtils.dp2px(128.0F);

    /**
     * Written by each cover bind and read when binding the more cell; while it is 0 the more cell
     * keeps its inflated height.
     */
    public int coverHeight = 0;

    @Override
    public PosterBean getItem(int position) {
        // With 3 posters the count is 4, so positions 0 to 2 return posters and position 3 returns
        // null for the more cell.
        if(position>=getItemCount()-1){
            return null;
        }
        return super.getItem(position);
    }

    @Override
    public int getItemCount() {
        int realCount = super.getItemCount();
        // No posters means no cells at all, not a lone more cell.
        realCount = realCount>0?realCount+1:0;
        return realCount;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position)==null?0:1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PosterBean posterBean = getItem(position);
        if(posterBean!=null&&holder instanceof ItemPosterBucketAdapter.ViewHolder) {
            ItemPosterBucketAdapter.ViewHolder viewHolder = (ItemPosterBucketAdapter.ViewHolder)holder;
            ViewGroup.LayoutParams layoutParams = viewHolder.coverView.getLayoutParams();
            // The ratio is width over height in percent: 150 gives height 128 dp and width 192 dp,
            // 50 gives width 128 dp and height 256 dp, and exactly 100 falls to the else branch as
            // a 128 dp square. Multiplying before dividing keeps integer precision.
            if(posterBean.getRatio()>100){
                layoutParams.height = COVER_SIZE;
                layoutParams.width = COVER_SIZE * posterBean.getRatio()/100;
            }else{
                layoutParams.width = COVER_SIZE;
                layoutParams.height = COVER_SIZE * 100/posterBean.getRatio();
            }
            coverHeight = layoutParams.height;
            viewHolder.getImageLoader().loadUriResized(viewHolder.coverView,
                    layoutParams.width,layoutParams.height,
                    TextUtils.isEmpty(posterBean.getCover())?null:Uri.parse(posterBean.getCover()));
            viewHolder.vipView.setVisibility(posterBean.isVip()?View.VISIBLE:View.GONE);
        }else if(holder instanceof MoreViewHolder&&coverHeight>0){
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // The cover height plus the more cell's own top and bottom padding, so the cell
            // matches the covers.
            layoutParams.height = coverHeight + holder.itemView.getPaddingBottom() + holder.itemView.getPaddingTop();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType==0){
            return new MoreViewHolder(getLayoutInflater(parent)
                    .inflate(R.layout.cell_item_poster_preview_more_view, parent, false));
        }else{
            return new ViewHolder((ViewGroup) getLayoutInflater(parent)
                    .inflate(R.layout.cell_item_poster_preview_view, parent, false));
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements ImageLoaderHost {
        public ImageView coverView;
        public ImageView vipView;

        public ViewHolder(ViewGroup itemView) {
            super(itemView);
            // -2 is WRAP_CONTENT; the bind step overwrites width and height for each poster.
            coverView = getImageLoader().createViewWithPlaceholder(itemView,-2,-2,0.0F,DisplayUtils.dp2px(5.0F));
            itemView.addView(coverView);
            vipView = new ImageView(itemView.getContext());
            vipView.setImageResource(R.drawable.ic_cover_vip);
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(0,0);
            // The badge is a square one eighth of the cover size (about 16 dp), inset one
            // sixteenth (about 8 dp) from the left and top.
            marginLayoutParams.width = COVER_SIZE/8;
            marginLayoutParams.height = COVER_SIZE/8;
            marginLayoutParams.leftMargin = marginLayoutParams.topMargin = COVER_SIZE/16;
            itemView.addView(vipView,marginLayoutParams);
        }

        @Override
        public ImageLoader getImageLoader() {
            return ImageLoaderProvider.getLoader(this);
        }
    }

    public static class MoreViewHolder extends RecyclerView.ViewHolder  {

        public MoreViewHolder(View itemView) {
            super(itemView);

        }
    }

}
