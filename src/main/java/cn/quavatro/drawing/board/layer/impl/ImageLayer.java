/*
 * Layer that shows an image in a drawee view filling the layer and keeps the crop config,
 * rounding, shade mask and filters in its bean. addToBoard first positions the view through
 * LayerView, then applies the stored config, rounding and shade. The config setter can resize the
 * layer to the image ratio and notify the parent. Images load directly by uri, or, when filters
 * are present, through a Fresco request with a postprocessor built from them. On measure, the
 * drawee's rounding is converted back into board units in the bean.
 */
package cn.quavatro.drawing.board.layer.impl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.quavatro.drawing.board.bean.layer.impl.ImageLayerBean;
import cn.quavatro.drawing.board.bean.params.CropBean;
import cn.quavatro.drawing.board.bean.params.RoundingBean;
import cn.quavatro.drawing.board.fresco.FrescoFilteFactory;
import cn.quavatro.drawing.board.layer.LayerView;
import cn.quavatro.drawing.board.utils.ScaleCropType;
import cn.quavatro.drawing.board.widget.view.SvgShadeDraweeView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ImageLayer<T extends ImageLayerBean> extends LayerView<T> {

    protected SvgShadeDraweeView mIcon;

    public ImageLayer(Context context, T data) {
        super(context, data);
        mIcon = new SvgShadeDraweeView(getContext());
        // Starts with the layer crop scale type without a config; setImageConfig replaces it with
        // one built from the config.
        mIcon.getHierarchy().setActualImageScaleType(new ScaleCropType.ScaleTypeLayerScaleCrop());
        addView(mIcon, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }


    @Override
    public void addToBoard(ViewGroup board, float scale, int width, int height) {
        // Base placement runs first, so layout params exist when the config setter resizes the
        // layer.
        super.addToBoard(board, scale, width, height);
        setImageConfig(this.getData().getConfig());
        setImageRounding(this.getData().getRounding(), scale);
        setImageShade(getData().getShade());
    }

    @Override
    protected void onMeasureLayerData(T data, int w, int h, float scale) {
        // Null rounding params mean no rounding, so the bean's rounding becomes null.
        RoundingParams params = mIcon.getHierarchy().getRoundingParams();
        RoundingBean bean = null;
        if (params != null) {
            bean = new RoundingBean();
            if (params.getRoundAsCircle()) {
                bean.setCircle(true);
            } else {
                bean.setCircle(false);
                // Fresco stores eight values, an x,y radius pair per corner, clockwise from
                // top-left. The x of each pair is divided by scale, so 20 px at scale 0.5 becomes
                // 40.
                float[] radii = params.getCornersRadii();
                if (radii != null && radii.length == 8) {
                    bean.setContentRadii(radii[0] / scale, radii[2] / scale, radii[4] / scale, radii[6] / scale);
                } else {
                    bean.setContentRadius(0);
                }
            }
        }
        data.setRounding(bean);
    }

    public void setFilters(LinkedHashMap<String, HashMap<String, String>> config) {
        // The filters are stored first, then the reload rebuilds the request with them.
        getData().setFiltes(config);
        updateImageDrawble();
    }

    public LinkedHashMap<String, HashMap<String, String>> getFilters() {
        return getData().getFiltes();
    }

    public boolean isLockRatio() {
        // No config means no ratio lock.
        if (getData().getConfig() == null) return false;
        return getData().getConfig().isLockRatio();
    }

    public void setLockRatio(boolean mode) {
        // Ignored while no config exists.
        if (getData().getConfig() == null) return;
        getData().getConfig().setLockRatio(mode);
    }

    /**
     * 设置ICON的遮罩
     *
     * @param shade 遮罩地址，以"//"开头时补全为http
     */
    public void setImageShade(String shade) {
        // The bean keeps the shade as given; only the uri that is loaded gets the "http:" prefix
        // for strings starting with "//".
        getData().setShade(shade);
        if (shade != null && shade.startsWith("//")) {
            shade = "http:" + shade;
        }
        // A null or empty shade clears the mask.
        if (!TextUtils.isEmpty(shade)) {
            mIcon.setShadeUri(Uri.parse(shade));
        } else {
            mIcon.setShadeUri(null);
        }
    }

    public void setImageRounding(RoundingBean bean) {
        // Scale 1 treats the bean's radii as pixels.
        setImageRounding(bean, 1.0f);
    }

    public void setImageRounding(RoundingBean bean, float scale) {
        // The radii are multiplied by scale for the drawee, while the bean is stored unscaled; a
        // null bean removes rounding.
        if (bean == null) {
            mIcon.getHierarchy().setRoundingParams(null);
        } else {
            RoundingParams params = new RoundingParams();
            if (bean.isCircle()) {
                params.setRoundAsCircle(true);
            } else {
                params.setRoundAsCircle(false);
                //设置圆的角度，Left-Top，Right-Top，Right-Bottom，Left-Bottom
                params.setCornersRadii(
                        bean.getTopLeft() * scale,
                        bean.getTopRight() * scale,
                        bean.getBottomRight() * scale,
                        bean.getBottomLeft() * scale
                );
            }
            mIcon.getHierarchy().setRoundingParams(params);
        }
        getData().setRounding(bean);
    }

    public void setImageURI(Uri uri) {
        // A null uri clears the image; otherwise a new config holds only the uri string.
        setImageConfig(uri == null ? null : new CropBean(uri.toString()));
    }


    public void setImageConfig(CropBean config) {
        // The resize runs first and reads the ratio from the incoming config; then the config is
        // stored, the scale type rebuilt and the image reloaded.
        onUpdateImageConfigSize(config);
        getData().setConfig(config);
        mIcon.getHierarchy().setActualImageScaleType(new ScaleCropType.ScaleTypeLayerScaleCrop(config));
        updateImageDrawble();
    }

    private void updateImageDrawble() {
        LinkedHashMap<String, HashMap<String, String>> filters = getData().getFiltes();
        CropBean config = getData().getConfig();
        // Without filters or without a uri the drawee loads the uri directly, and a null config
        // clears the image.
        if (filters == null || filters.size() < 1
                || config == null || TextUtils.isEmpty(config.getUri())) {
            mIcon.setImageURI(config == null ? null : config.getUri());
        } else {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(config.getUri()))
                    .setPostprocessor(FrescoFilteFactory.get(filters))
                    .build();

            // The current controller is passed as the old one so Fresco can reuse it.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(mIcon.getController())
                    .build();
            mIcon.setController(controller);
        }
    }

    protected void onUpdateImageConfigSize(CropBean config) {
        // Height follows the width and ratio over the content area: width 220, padding 10 on each
        // side and ratio 2 give 200 / 2 + 20 = 120. Needs layout params already set, and notifies
        // the parent whether or not the layer is selected.
        if (config != null && config.getRatio() > 0) {
            //更新大小
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = (int) ((params.width - getPaddingLeft() - getPaddingRight()) / config.getRatio() + getPaddingTop() + getPaddingBottom());
            setLayoutParams(params);
            //更新UI设置
            onLayerChangeNotice(this, true, params.width, params.height, false, 0, 0);
        }
    }
}
