/*
 * Preview holder that shows a resource image inside a ScaleFrameLayout. An optional image request
 * passed through the constructor decides how the content view is built. load() then sets the VIP
 * mark, hides the progress spinner, sizes the container to the requested aspect and hands the URI
 * to the holder's image loader.
 */
package cn.quavatro.xinyu.module.cell.resource.holder;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.widget.ScaleFrameLayout;

import app.image2.ImageLoader;
import app.image2.ImageLoaderHost;
import app.image2.ImageLoaderProvider;

public class ImageEnginePreviewViewHolder extends ResourceItemViewHolder<ImageView, ScaleFrameLayout> implements ImageLoaderHost {

    private ImageLoader.ImageRequest config;

    public ImageEnginePreviewViewHolder(@NonNull ViewGroup parent, @IdRes int container, ImageLoader.ImageRequest config) {
        super(parent, container, config);
    }

    @Override
    public ImageLoader getImageLoader() {
        return ImageLoaderProvider.getLoader(this);
    }

    public void load(ResourceBean uriBean,int width,int height){
        load(uriBean.getPreviewUri(), width, height, uriBean.isVip(), uriBean.isFree());
    }

    @Override
    public void onInitArguments(Object arg) {
        if(null!=arg) {
            try {
                // This runs from the superclass constructor, which is why the field has no
                // initializer that would reset it afterwards; an argument of another type is
                // dropped and the default view is used.
                config = (ImageLoader.ImageRequest) arg;
            }catch (Exception ignored){}
        }
    }

    public void load(String uri,int width,int height,boolean vip,boolean vipFree){
        setMarkStatus(vipFree,vip);
        setLoadingStatus(false,false);
        // Width over height, so 120 by 120 gives a scale of 1.0; because this is float division, a
        // zero height does not throw.
        container.setScale((float)width*1.0f/height);
        getImageLoader().loadUriResized(view,width,height,null==uri?null:Uri.parse(uri));
    }

    @Override
    public ImageView onCreateContentView(ViewGroup container) {
        if (null != config) {
            return App.getInstance2().getResourceCache().createViewFromRequest(container, config);
        }
        return App.getInstance2().getResourceCache().createViewWithScale(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, -1, PADDING, ImageView.ScaleType.CENTER_CROP);
    }


}
