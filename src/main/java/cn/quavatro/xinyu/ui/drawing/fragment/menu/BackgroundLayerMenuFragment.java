/*
 * Builds the edit menu for the board's background layer from five buttons whose labels and tags
 * switch between a colour layout and an image layout. initData reads the layer's data to pick a
 * mode, and onUpdateModeView relabels the buttons for it. onClick dispatches on the clicked
 * button's tag to open a sub-menu, the crop screen or the image picker. Values chosen in a
 * sub-menu come back through onMenuDataChange, which applies them to the layer according to the
 * sending fragment's simple class name.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.quavatro.drawing.board.bean.layer.impl.BackgroundLayerBean;
import cn.quavatro.drawing.board.bean.params.RoundingBean;
import cn.quavatro.drawing.board.layer.impl.BackgroundLayer;
import cn.quavatro.imagepicker.FrescoImageEngine;
import cn.quavatro.imagepicker.ImagePicker;
import cn.quavatro.imagepicker.entity.MediaItemEntity;
import cn.quavatro.xinyu.ui.crop.CropSelectActivity;
import cn.quavatro.xinyu.ui.drawing.fragment.LayerMenuButtonFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.ColorPickerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.ColorSelectMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.SeekbarMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.layer.image.ImageLayerFilterMenuFragment;

import java.util.LinkedHashMap;

/**
 * 画板背景图层的编辑菜单
 */
public class BackgroundLayerMenuFragment extends LayerMenuButtonFragment<BackgroundLayer> {

    /**
     * Current layout mode: 1 solid colour, 2 gradient, 3 image. It is -1 until the first update,
     * so the first onUpdateModeView call always relabels the buttons.
     */
    private int mBackgroundMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every creation, so a recreated fragment relabels its fresh buttons even if the
        // layer's mode is unchanged.
        mBackgroundMode=-1;
    }

    @Override
    protected int getButtonViewNum() {
        // The image layout needs all five buttons; the other modes hide the last two.
        return 5;
    }

    @Override
    protected void initData(View rootView, Bundle bundle) {
        BackgroundLayer layer=getLayerView();
        if(layer==null){
            // With no layer there is nothing to edit, so the top back stack entry is popped
            // instead of filling the menu.
            getFragmentManager().popBackStack(null,0);
        }else {
            BackgroundLayerBean data=layer.getData();
            // 1: 纯色, 2: 渐变, 3: 图片
            int mode=1;
            // A non-zero colour always means mode 1; gradient and image are only checked when the
            // colour is 0. Example: colour 0 with a valid gradient gives 2, and colour 0 with
            // neither a valid gradient nor a valid config falls back to 1.
            if(data.getColor()==0){
                if(data.getGradient()!=null && data.getGradient().isValid()){
                    mode=2;
                }else if(data.getConfig()!=null && data.getConfig().isValid()){
                    mode=3;
                }
            }
            onUpdateModeView(mode);
        }
    }
    private void onUpdateModeView(int mode){
        // Returning early keeps the labels as they are when the mode has not changed, for example
        // when an image is picked while the menu is already in image mode.
        if(mBackgroundMode ==mode){
            return;
        }
        mBackgroundMode =mode;
        // Modes 1 and 2 share the three-button layout, and only mode 3 shows buttons 3 and 4. The
        // tags set here are the keys onClick dispatches on.
        if(mode !=3){
            mButtonViews[3].setVisibility(View.GONE);
            mButtonViews[4].setVisibility(View.GONE);
            mButtonViews[0].setText("改背景色");mButtonViews[0].setTag("update_color");
            mButtonViews[1].setText("圆角");mButtonViews[1].setTag("rounded");
            mButtonViews[2].setText("图片背景");mButtonViews[2].setTag("image");
        }else {
            mButtonViews[3].setVisibility(View.VISIBLE);
            mButtonViews[4].setVisibility(View.VISIBLE);
            mButtonViews[0].setText("改背景图");mButtonViews[0].setTag("update_image");
            mButtonViews[1].setText("裁剪");mButtonViews[1].setTag("image_crop");
            mButtonViews[2].setText("滤镜");mButtonViews[2].setTag("image_filter");
            mButtonViews[3].setText("圆角");mButtonViews[3].setTag("rounded");
            mButtonViews[4].setText("纯色背景");mButtonViews[4].setTag("color");
        }
    }

    @Override
    public void onClick(View view) {
        String tag=null;
        // A view whose tag is missing, or is not a String, is ignored; the failed cast is
        // swallowed and the empty tag causes the return below.
        try{ tag=(String) view.getTag(); }catch (Exception e){}
        if(TextUtils.isEmpty(tag)){
            return;
        }

        BackgroundLayer layer=getLayerView();
        if(layer==null){
            return;
        }
        BackgroundLayerBean data=layer.getData();
        if("rounded".equals(tag)){
            // Opens a slider from 0 to 500 px that starts at the current top-left radius, or at 0
            // when there is no rounding. The chosen float returns through onMenuDataChange.
            Bundle bundle=SeekbarMenuFragment.getBundle(tag,"背景圆角","圆角 : %.0f px",
                    0.0f,500.0f,data.getRounding()==null ?0.0f: data.getRounding().getTopLeft(),"common");
            showMenuFragment(SeekbarMenuFragment.class.getSimpleName(),bundle);
        }else if("image_crop".equals(tag)){
            CropSelectActivity.start(getActivity(), "background", data.getConfig());
        }else if("image_filter".equals(tag) || "image_filter".equals(tag)){
            Bundle bundle=ImageLayerFilterMenuFragment.getBundle(tag,"图片滤镜",
                    data.getConfig()!=null ? data.getConfig().getUri() : null,
                    data.getFiltes(), 1);
            showMenuFragment(ImageLayerFilterMenuFragment.class.getSimpleName(),bundle);
        }else if("color".equals(tag) || "update_color".equals(tag)){
            Bundle bundle= ColorPickerMenuFragment.getBundle("color","背景颜色",data.getColor());
            showMenuFragment(ColorSelectMenuFragment.class.getSimpleName(),bundle);
        }else if("gradient".equals(tag) || "update_gradient".equals(tag)){

        }else if("image".equals(tag) || "update_image".equals(tag)){
            // Allows one image. On a pick, the config's URI is replaced and its ratio is locked to
            // the layer's measured width over height. For example, a 1080 by 1920 layer gives
            // 0.5625. The crop screen then opens on that config.
            ImagePicker.newBuilder().setImageEngine(new FrescoImageEngine()).setMaxNum(1).setImageQuery().request(this, (items) -> {
                if(items!=null && items.size()>0){
                    data.getConfig().setUri(FrescoImageEngine.getUri(((MediaItemEntity) items.get(0)).getPath()).toString());
                    data.getConfig().setRatio(layer.getMeasuredWidth()*1.0f/layer.getMeasuredHeight());
                    data.getConfig().setLockRatio(true);
                    // Sets the crop rectangle to all zeros, so no earlier crop is carried over to
                    // the new image.
                    data.getConfig().setRect(0.0f,0.0f,0.0f,0.0f);
                    CropSelectActivity.start(getActivity(), "background", data.getConfig());
                    // The buttons switch to the image layout as soon as the crop screen starts,
                    // without waiting for a crop result.
                    onUpdateModeView(3);
                }
            });
        }
    }

    @Override
    public void onMenuDataChange(String fragmentTag, String menuTag, boolean update, Object newData) {
        BackgroundLayer layer=getLayerView();
        if(layer==null){
            return;
        }
        // The sender's simple class name decides how newData is cast. The slider sends a float
        // radius, the colour menus send an int colour, and the filter menu sends a LinkedHashMap
        // or null.
        if(SeekbarMenuFragment.class.getSimpleName().equals(fragmentTag)){
            layer.setImageRounding(new RoundingBean((float) newData));
        } else if(ColorPickerMenuFragment.class.getSimpleName().equals(fragmentTag) || ColorSelectMenuFragment.class.getSimpleName().equals(fragmentTag)) {
            layer.setBackgroundColor((int) newData);
        }else if(ImageLayerFilterMenuFragment.class.getSimpleName().equals(fragmentTag)){
            // A null value is passed on as null filters rather than being cast.
            layer.setFilters(newData==null ? null : (LinkedHashMap) newData);
        }
    }
}
