/*
 * Shows an image option as a rounded, square thumbnail that loads asynchronously and can be passed
 * through an image filter. bindOptionView derives a filter from the option's parameter and picks
 * either the icon address or a launcher-icon fallback. It then builds a pipeline request resized
 * to iconSize. When a filter exists, the nested FilterPostprocessor runs it on the decoded bitmap
 * and paints the result into the output, and reusing the view's old controller lets a recycled
 * cell replace its previous load.
 */
package app.drawing.option;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.option.ImageOptionSelectBean;
import cn.quavatro.xinyu.module.drawing.cell.option.OptionSelectItemCell;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.BasePostprocessor;

import com.facebook.imagepipeline.common.ResizeOptions;

import com.facebook.common.util.UriUtil;

import app.display.DisplayUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;

import app.image.filter.FilterFactory;
import app.image.filter.ImageFilter;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;

public class ImageOptionCell extends OptionSelectItemCell<ImageOptionSelectBean, SimpleDraweeView> {
    /**
     * Decode target in pixels for both width and height, taken from 120 dp, so thumbnails are not
     * decoded at full size.
     */
    public final int iconSize;

    public ImageOptionCell() {
        this.iconSize = DisplayUtils.dp2px(120);
        App.getInstance2().getResourceCache();
    }

    @Override
    public SimpleDraweeView createOptionView(ViewGroup parent) {
        int padding = DisplayUtils.dp2px(3);
        SimpleDraweeView view = new SimpleDraweeView(parent.getContext());
        view.setPadding(padding, padding, padding, padding);
        // The corner radius equals the 3 dp padding, and aspect ratio 1 keeps the cell square.
        view.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadius(padding));
        view.setAspectRatio(1);

        return view;
    }

    @Override
    public void bindOptionView(SimpleDraweeView view, ImageOptionSelectBean value, int index) {
        // A null option gives no filter, and a null result from FilterFactory is handled the same
        // way: the request below then carries no postprocessor.
        ImageFilter filter = value == null ? null : FilterFactory.createFilter(value.getParam(), 60);
        Uri uri;
        // A missing option or an empty icon falls back to the launcher resource, so the view still
        // shows an image.
        if (value == null || TextUtils.isEmpty(value.getIcon())) {
            uri = UriUtil.getUriForResourceId(R.mipmap.ic_launcher);
        } else {
            uri = Uri.parse(value.getIcon());
        }
        // Both branches resize to iconSize; only the filtered branch attaches a postprocessor.
        ImageRequest request = filter == null ? ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(iconSize, iconSize))
                .build()
                : ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(iconSize, iconSize))
                .setPostprocessor(new ImageOptionCell.FilterPostprocessor(filter))
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    public static class FilterPostprocessor extends BasePostprocessor {
        public final ImageFilter filter;
        /**
         * Created on the first process call and reused on later calls.
         */
        public Paint paint;

        public FilterPostprocessor(ImageFilter filter) {
            super();
            this.filter = filter;
        }

        @Override
        public CacheKey getPostprocessorCacheKey() {
            // Keying on the filter's cacheKey keeps processed results of different filters on the
            // same image apart in the cache.
            return filter == null ? null : new SimpleCacheKey(filter.cacheKey());
        }

        @Override
        public void process(Bitmap bitmap, Bitmap sourceBitmap) {
            // The base implementation first copies sourceBitmap into bitmap. If the filter is
            // absent or returns null, the output is therefore still the unfiltered image.
            super.process(bitmap,sourceBitmap);
            if (filter == null) {
                return;
            }
            Bitmap filtered = filter.transform(sourceBitmap);
            if (filtered == null) {
                return;
            }
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(filtered, 0, 0, paint);
            // Only the pixels of filtered are drawn into bitmap, so it is recycled right after
            // drawing.
            if (!filtered.isRecycled()) {
                filtered.recycle();
            }
        }
    }
}
