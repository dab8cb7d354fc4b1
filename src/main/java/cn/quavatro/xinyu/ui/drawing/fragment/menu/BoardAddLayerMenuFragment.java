/*
 * Shows the board's add-layer menu, in which each of four buttons starts a different way to create
 * a layer. Shape and sticker open the selection sub-menu with a prepared bundle. Text asks for
 * content in a bottom dialog and adds a text layer at once. Image picks one picture and hands it
 * to the crop screen. The menu has no data of its own, so initData and onMenuDataChange are empty.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.menu;

import android.os.Bundle;
import android.view.View;

import cn.quavatro.drawing.board.bean.layer.impl.TextLayerBean;
import cn.quavatro.drawing.board.bean.params.CropBean;
import cn.quavatro.imagepicker.FrescoImageEngine;
import cn.quavatro.imagepicker.ImagePicker;
import cn.quavatro.imagepicker.entity.MediaItemEntity;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.crop.CropSelectActivity;
import cn.quavatro.xinyu.ui.dilaog.common.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.LayerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.LayerSelectAddMenuFragment;

/**
 * 画板添加图层的编辑菜单
 */
public class BoardAddLayerMenuFragment extends LayerMenuFragment implements View.OnClickListener{

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_add_layer_board;
    }

    @Override
    protected void initView(View rootView) {
        // Every id listed here must also be handled in onClick, or its button will do nothing.
        int[] ids={
                R.id.menu_layer_board_add_image,
                R.id.menu_layer_board_add_text,
                R.id.menu_layer_board_add_sticker,
                R.id.menu_layer_board_add_shape,
        };
        for(int id : ids){
            // Each id must exist in the inflated layout; otherwise findViewById returns null and
            // setting the listener throws.
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initData(View rootView, Bundle bundle) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.menu_layer_board_add_shape:{
                showMenuFragment(LayerSelectAddMenuFragment.class.getSimpleName(), LayerSelectAddMenuFragment.getShapeBundle());
            } break;
            case R.id.menu_layer_board_add_text:{
                EditTextBottomDilaogFragment dilaogFragment=new EditTextBottomDilaogFragment();
                // The entered text is used unchanged as the content of the new text layer, which
                // is added to the board directly.
                dilaogFragment.show(getFragmentManager(), "添加文字", "", "请输入文字内容", (String content) -> {
                    getDrawingBoard().addLayer(TextLayerBean.create(content));
                });
            } break;
            case R.id.menu_layer_board_add_image:{
                // At most one image is picked. No layer is added here: only the crop screen is
                // started, with a new CropBean built from the picked file's URI.
                ImagePicker.newBuilder().setImageEngine(new FrescoImageEngine()).setMaxNum(1).setImageQuery().request(this,list -> {
                    if(list!=null && list.size()>0){
                        CropSelectActivity.start(getActivity(), new CropBean(FrescoImageEngine.getUri(((MediaItemEntity) list.get(0)).getPath()).toString()));
                    }
                });
            } break;
            case R.id.menu_layer_board_add_sticker:{
                showMenuFragment(LayerSelectAddMenuFragment.class.getSimpleName(), LayerSelectAddMenuFragment.getStickerBundle());
            } break;
        }
    }

    @Override
    public void onMenuDataChange(String fragmentName, String menuKey, boolean forward, Object value) {

    }
}
