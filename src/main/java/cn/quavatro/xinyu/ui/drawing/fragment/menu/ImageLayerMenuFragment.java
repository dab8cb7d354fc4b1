/*
 * Drives the image layer's edit menu with five fixed buttons: change image, crop, style, mask and
 * filter. onClick reads the clicked button's tag and either starts the picker and crop screen or
 * opens a sub-menu seeded from the layer's ImageLayerBean. The sub-menu's choices return through
 * onMenuDataChange, which writes them onto the layer according to the sender's class name and the
 * menu tag. setLayerView also records the layer's image URI in a static field that getShapeUri
 * exposes.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.menu;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.quavatro.drawing.board.bean.layer.impl.ImageLayerBean;
import cn.quavatro.drawing.board.bean.params.RoundingBean;
import cn.quavatro.drawing.board.layer.impl.ImageLayer;
import cn.quavatro.imagepicker.FrescoImageEngine;
import cn.quavatro.imagepicker.ImagePicker;
import cn.quavatro.imagepicker.entity.MediaItemEntity;
import cn.quavatro.xinyu.module.bean.layer.ShadeBean;
import cn.quavatro.xinyu.ui.crop.CropSelectActivity;
import cn.quavatro.xinyu.ui.drawing.fragment.LayerMenuButtonFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.ItemSelectMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.layer.image.ImageLayerFilterMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.layer.image.ImageLayerStyleMenuFragment;

import java.util.LinkedHashMap;

/**
 * 图片图层的编辑菜单，支持改图，裁剪，样式，遮罩，滤镜等操作
 */
public class ImageLayerMenuFragment extends LayerMenuButtonFragment<ImageLayer> {

    @Override
    protected int getButtonViewNum() {
        // Matches the five buttons labelled in initView.
        return 5;
    }

    /**
     * Static, so it is shared by all instances and outlives the fragment. It holds the image URI
     * of the layer passed most recently to setLayerView.
     */
    private static String sShapeUri;

    @Override
    public void setLayerView(ImageLayer layer) {
        super.setLayerView(layer);
        ImageLayerBean data=layer==null ? null : (ImageLayerBean) layer.getData();
        // Updated on every setLayerView call; a null layer, or a layer without a config, sets it
        // to null.
        sShapeUri=data==null || data.getConfig()==null ? null : data.getConfig().getUri();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // Labels and tags are fixed for this menu, and the tags are the keys that onClick
        // dispatches on.
        mButtonViews[0].setText("改图");mButtonViews[0].setTag("image");
        mButtonViews[1].setText("裁剪");mButtonViews[1].setTag("crop");
        mButtonViews[2].setText("样式");mButtonViews[2].setTag("style");
        mButtonViews[3].setText("遮罩");mButtonViews[3].setTag("shade");
        mButtonViews[4].setText("滤镜");mButtonViews[4].setTag("image_filter");
    }

    @Override
    protected void initData(View rootView, Bundle bundle) {

    }

    @Override
    public void onClick(View view) {
        String tag=null;
        try{ tag=(String) view.getTag(); }catch (Exception e){}
        if(TextUtils.isEmpty(tag)){
            return;
        }
        ImageLayer layer=getLayerView();
        if(layer==null){
            return;
        }
        ImageLayerBean data=(ImageLayerBean) layer.getData();
        if("image".equals(tag)){
            ImagePicker.newBuilder().setImageEngine(new FrescoImageEngine()).setMaxNum(1).setImageQuery().request(this, (items) -> {
                if(items!=null && items.size()>0){
                    // The picked image's URI is stored on the data before the crop screen opens on
                    // the layer's config.
                    data.setUri(FrescoImageEngine.getUri(((MediaItemEntity) items.get(0)).getPath()));
                    CropSelectActivity.start(getActivity(), data.getConfig());
                }
            });
        }else if("crop".equals(tag)){
            // Re-crops the current config, passing an empty string as the first argument.
            CropSelectActivity.start(getActivity(), "", data.getConfig());
        }else if("image_filter".equals(tag) || "image_filter".equals(tag)){
            Bundle bundle=ImageLayerFilterMenuFragment.getBundle(tag,"图片滤镜",
                    data.getConfig()!=null ? data.getConfig().getUri() : null,
                    data.getFiltes(), 1);
            showMenuFragment(ImageLayerFilterMenuFragment.class.getSimpleName(),bundle);
        }else if("style".equals(tag)){
            // The style sub-menu starts from the top-left radius (0 without rounding) and the
            // layer's current scale. Its changes come back with the menu tags "radius", "scaleX"
            // and "scaleY".
            Bundle bundle=ImageLayerStyleMenuFragment.getBundle(tag,"图片样式",
                    data.getRounding()!=null?data.getRounding().getTopLeft():0.0f,
                    layer.getScaleX(),layer.getScaleY());
            showMenuFragment(ImageLayerStyleMenuFragment.class.getSimpleName(),bundle);
        }else if("shade".equals(tag)){
            // The mask selection starts from the layer's current shade, and a chosen item comes
            // back with the menu tag "shade_click".
            Bundle bundle=ItemSelectMenuFragment.getBundle(tag,"图形遮罩", data.getShade(),
                    new int[]{51}, "app/res/shade", 5);
            showMenuFragment(ItemSelectMenuFragment.class.getSimpleName(),bundle);
        }
    }

    @Override
    public void onMenuDataChange(String fragmentTag, String menuTag, boolean update, Object newData) {
        ImageLayer layer=getLayerView();
        if(layer==null){
            return;
        }
        if(ImageLayerStyleMenuFragment.class.getSimpleName().equals(fragmentTag)){
            if("radius".equals(menuTag)){
                // An existing RoundingBean is changed in place through its content radius, and a
                // new one is created only when none exists. In both cases the bean is passed to
                // setImageRounding.
                RoundingBean rounding=((ImageLayerBean) layer.getData()).getRounding();
                if(rounding==null){
                    rounding=new RoundingBean((float) newData);
                }else{
                    rounding.setContentRadius((float) newData);
                }
                layer.setImageRounding(rounding);
            }else if("scaleX".equals(menuTag)){
                layer.setScaleX((float) newData);
            }else if("scaleY".equals(menuTag)){
                layer.setScaleY((float) newData);
            }
        } else if(ItemSelectMenuFragment.class.getSimpleName().equals(fragmentTag)) {
            if("shade_click".equals(menuTag)){
                // A null value clears the mask. A String is used as the mask URI, and a ShadeBean
                // supplies its Uri as a string. Values of any other type are ignored.
                if(newData==null){
                    layer.setImageShade((String) null);
                }else if((newData instanceof String)) {
                    layer.setImageShade((String) newData);
                }else if(newData instanceof ShadeBean){
                    Uri uri=((ShadeBean)newData).getUri();
                    layer.setImageShade(uri==null ? null : uri.toString());
                }
            }
        }else if(ImageLayerFilterMenuFragment.class.getSimpleName().equals(fragmentTag)){
            // A null value clears the filters, and any other value is cast to LinkedHashMap.
            layer.setFilters(newData==null ? null : (LinkedHashMap) newData);
        }
    }

    /**
     * Returns the URI recorded at the most recent setLayerView call on any instance, or null
     * before any call.
     */
    public static String getShapeUri(){
        return sShapeUri;
    }
}
