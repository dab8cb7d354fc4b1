/*
 * Implements the picker's image engine with Fresco. getImageView builds a drawee whose scaling and
 * corner rounding depend on the ratio, and the three load methods feed it a URI from getUri. Grid
 * cells, thumbnails, full previews and animated GIFs all turn their string paths into URIs through
 * that one static converter. When no URI can be made, the converter falls back to an error icon
 * resource.
 */
package cn.quavatro.imagepicker;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import cn.quavatro.base.BaseApp;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.utills.SystemUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/*
 *   Fresco Image Engine
 *   Use fresco for image loading
 *
 * */
public class FrescoImageEngine implements ImageEngine<SimpleDraweeView> {
    @Override
    public SimpleDraweeView getImageView(View parent, float ratio) {
        SimpleDraweeView image = new SimpleDraweeView(parent.getContext());
        // A positive ratio gives a cropped cell with a fixed aspect ratio and 2dp rounded corners.
        // Zero or below, which is what the preview passes, fits the whole image inside the view.
        if(ratio>0){
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            image.setAspectRatio(ratio);
            RoundingParams param = new RoundingParams();
            param.setCornersRadius(SystemUtil.dip2px(parent.getContext(),2));
            image.getHierarchy().setRoundingParams(param);
        }else{
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }

        return image;
    }

    @Override
    public void loadThumbnail(SimpleDraweeView view, String uri, float ratio) {
        // An empty or null path clears the view instead of building a request.
        if(TextUtils.isEmpty(uri)){
            view.setImageURI((Uri)null);
        }else{
            // Decoding is capped at 120dp by 120dp for grid thumbnails. Passing the old controller
            // lets Fresco reuse it when a recycled view is rebound.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(getUri(uri))
                    .setResizeOptions(new ResizeOptions(SystemUtil.dip2px(view.getContext(), 120), SystemUtil.dip2px(view.getContext(), 120)))
                    .build();
            view.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(view.getController()).build());
        }

    }

    @Override
    public void loadImage(SimpleDraweeView view, String uri) {
        view.setImageURI(getUri(uri));
    }

    @Override
    public void loadGifImage(SimpleDraweeView view, String uri) {
        // Animations start as soon as the GIF is loaded.
        view.setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(getUri(uri)).build());
    }

    public static Uri getUri(String uri){
        try {
            Uri fileUri;
            // Below Android Q the string is treated as a file path and the app turns it into a
            // URI. From Q on, it is parsed as a URI string exactly as given. A null result or any
            // exception falls through to a res: URI naming the error icon's resource id.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
                fileUri = BaseApp.getApp().getFileUri(new File(uri));
            }else{
                fileUri= Uri.parse(uri);
            }
            if(fileUri!=null) return fileUri;
        }catch (Exception e){
            ELog.w("getUri error: "+uri+"    "+e.getLocalizedMessage());
        }
        return new Uri.Builder().scheme("res")
                .path(String.valueOf(R.mipmap.ic_error))
                .build();
    }
}
