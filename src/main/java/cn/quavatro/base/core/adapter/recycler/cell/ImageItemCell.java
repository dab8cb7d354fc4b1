/*
 * Shows an ImageBean as a full-width Fresco drawee view that sends clicks to Router. Each bind
 * stores the bean's url in a view tag and loads the icon, keeping the loaded icon in a second tag
 * so that the same icon is not requested twice. When the bean gives a width and height, the aspect
 * ratio is set before loading. Otherwise the ratio starts at 0 and setControllerListener sets it
 * from the decoded image size. Icons ending in .gif get controllers that play the animation
 * automatically.
 */
package cn.quavatro.base.core.adapter.recycler.cell;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.base.R;
import cn.quavatro.base.bean.common.ImageBean;
import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.router.Router;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class ImageItemCell extends BaseGodRecyclerItemCell<ImageBean, ImageItemCell.ViewHolder> {

    @Override
    public GodRecyclerAdapter.ViewHolder onCreateViewHolder(GodRecyclerAdapter adapter, Context context, Object holder, LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        SimpleDraweeView dv = new SimpleDraweeView(parent.getContext());
        // The height is wrap_content; the visible height comes from the aspect ratio set on bind.
        dv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ImageItemCell.ViewHolder(dv);
    }

    @Override
    protected void getModelView(GodRecyclerAdapter adapter, Context context,Object holder,ViewHolder cellHolder, ImageBean bean, int i, View view) {
        // The url tag is refreshed on every bind. The image reloads only when the icon differs
        // from the icon tag, so rebinding the same bean makes no new request. A null icon leaves
        // the view without an image.
        cellHolder.sv.setTag(R.id.url,bean.getUrl());
        if(bean.getIcon()==null){
            cellHolder.sv.setTag(R.id.icon,null);
            cellHolder.sv.setImageURI((Uri) null);
        }
        if(bean.getIcon()!=null&&!bean.getIcon().equals(cellHolder.sv.getTag(R.id.icon))){
            cellHolder.sv.setTag(R.id.icon,bean.getIcon());
            // Both sides must be above 1; for example w=750 and h=300 give a ratio of 2.5, while a
            // side of 0 or 1 takes the listener branch.
            if(bean.getH() > 1 && bean.getW() >1){
                cellHolder.sv.setAspectRatio((float)bean.getW()/(float)bean.getH());
                ELog.d("getModelView : "+bean.getIcon());
                // The suffix check is case-insensitive, so ".GIF" also plays; a url with text
                // after ".gif", such as a query string, does not match.
                if(bean.getIcon().toLowerCase().endsWith(".gif")){
                    AbstractDraweeController dc = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true).setUri(Uri.parse(bean.getIcon())).build();
                    cellHolder.sv.setController(dc);
                }else{
                    cellHolder.sv.setImageURI(Uri.parse(bean.getIcon()));
                }
            }else{
                // Resets any ratio left by a previous bean until the loaded image provides one.
                cellHolder.sv.setAspectRatio(0f);
                setControllerListener(cellHolder.sv,bean.getIcon());
            }
        }
    }

    /**
     * Loads url into draweeView with a listener that sets the aspect ratio from the final image's
     * pixel size; getModelView calls it when the bean has no usable size.
     */
    public static void setControllerListener(SimpleDraweeView draweeView, String url){
        BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                // With no image info there is nothing to measure, so the ratio is left unchanged.
                if (imageInfo == null) {
                    return;
                }
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                // Images of 10 pixels or less on either side keep the current ratio; a 1080x540
                // image gives 2.0.
                if (width > 10 && height > 10) {
                    draweeView.setAspectRatio(((float) width) / height);
                }

            }

            // On failure nothing changes, so a view coming from getModelView keeps ratio 0.
            @Override
            public void onFailure(String id, Throwable throwable) {
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            }
        };
        if(url.toLowerCase().endsWith(".gif")){
            PipelineDraweeControllerBuilder builder=Fresco.newDraweeControllerBuilder();
            draweeView.setController(builder.setAutoPlayAnimations(true).setControllerListener(baseControllerListener).setUri(Uri.parse(url)).build());
        }else{
            AbstractDraweeController dc = Fresco.newDraweeControllerBuilder().setControllerListener(baseControllerListener).setUri(Uri.parse(url)).build();
            draweeView.setController(dc);
        }
    }


    public static class ViewHolder extends GodRecyclerAdapter.ViewHolder {

        private SimpleDraweeView sv;

        public ViewHolder(@NonNull SimpleDraweeView itemView) {
            super(itemView);
            this.sv=itemView;
            // The shared Router instance receives the clicked view, whose url tag is set on every
            // bind.
            this.sv.setOnClickListener(Router.get());
        }
    }
}
