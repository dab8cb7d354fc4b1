/*
 * Previews an SVG resource either as a raster thumbnail or as the SVG itself. Each holder owns
 * both an SVGView and a thumbnail ImageView in the same container, and binding shows exactly one
 * of them. The holder is its own ImageLoaderHost, so thumbnail loads go through the loader that
 * ImageLoaderProvider returns for it.
 */
package cn.quavatro.xinyu.module.cell.resource;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceSVGBean;
import cn.quavatro.xinyu.module.cell.resource.holder.ResourceItemViewHolder;
import cn.quavatro.xinyu.module.drawing.widget.SVGView;

import app.image2.ImageLoader;
import app.image2.ImageLoaderProvider;
import app.image2.ImageLoaderHost;

public class ResourceSVGItemCell extends ItemCell<ResourceSVGBean, ResourceSVGItemCell.ViewHolder> {


    public class ViewHolder extends ResourceItemViewHolder<SVGView, ViewGroup> implements ImageLoaderHost {

        private ImageView thumbView;
        public ViewHolder(@NonNull ViewGroup view, int containerId) {
            super(view, containerId);
            // The SVG view starts hidden, so nothing shows until binding picks a mode.
            this.view.setVisibility(View.GONE);
        }

        @Override
        public SVGView onCreateContentView(ViewGroup parent) {
            return new SVGView(parent.getContext());
        }

        @Override
        public void onAttachContentView(ViewGroup parent,int padding) {
            // Adds the thumbnail over the container at full size with the given padding, then
            // hides it. Binding reads thumbView, so this hook must run before the first bind.
            thumbView = App.getInstance2().getResourceCache().createViewWithScale(parent,-1,-1,-1, PADDING, ImageView.ScaleType.CENTER_CROP);
            thumbView.setPadding(padding,padding,padding,padding);
            parent.addView(thumbView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            thumbView.setVisibility(View.GONE);
        }

        @Override
        public ImageLoader getImageLoader() {
            return ImageLoaderProvider.getLoader(this);
        }

    }

    public int onGetContainerLayout() {
        return R.layout.drawing_cell_item_resource_container_view;
    }

    @Override
    public int getSpanCountWeight(){
        return 75;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder((ViewGroup) inflate(parent, onGetContainerLayout()), R.id.id_view_container);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ResourceSVGBean bean, int position) {
        holder.setMarkStatus(bean.isFree(),bean.isVip());
        holder.setLoadingStatus(false,false);
        // A non-empty thumb string wins: the SVG view is hidden and the thumb URI is loaded into
        // the thumbnail. Otherwise the thumbnail is hidden and the SVG view takes the preview URI.
        // Setting both visibilities on every bind keeps a recycled holder from showing the other
        // mode.
        if(!TextUtils.isEmpty(bean.getThumb())){
            holder.view.setVisibility(View.GONE);
            holder.getImageLoader().loadUriResized(holder.thumbView,-1,-1,Uri.parse(bean.getThumb()));
            holder.thumbView.setVisibility(View.VISIBLE);
        }else{
            holder.thumbView.setVisibility(View.GONE);
            holder.view.setUri(bean.getPreviewUri());
            holder.view.setVisibility(View.VISIBLE);
        }
    }
}
