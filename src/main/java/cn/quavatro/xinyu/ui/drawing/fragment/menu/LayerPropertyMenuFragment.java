/*
 * Shows and edits a layer's name and property text, and for image layers a lock-ratio switch.
 * initView binds the views and listeners, and initData fills them from the current layer.
 * setLayerView reruns initData when the layer changes after the views exist. Name and property
 * edits go through a bottom text dialog that accepts 1 to 12 characters, and the switch writes the
 * lock ratio straight to the image layer.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.drawing.board.layer.LayerView;
import cn.quavatro.drawing.board.layer.impl.ImageLayer;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dilaog.common.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.LayerMenuFragment;

/**
 * 图层属性的编辑菜单，包括修改图层名称，修改图层属性，锁定比例
 */
public class LayerPropertyMenuFragment extends LayerMenuFragment implements SwitchButton.OnCheckedChangeListener, View.OnClickListener{

    private TextView mName;
    private TextView mSize;
    private TextView mProperty;
    /**
     * Its parent view is the row that initData shows or hides depending on the layer type.
     */
    private SwitchButton mLockScale;

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_layer_property;
    }

    @Override
    protected void initView(View rootView) {
        ELog.w("initView");
        mName=rootView.findViewById(R.id.name_text);
        mSize=rootView.findViewById(R.id.size_text);
        mProperty=rootView.findViewById(R.id.property_text);
        mLockScale=rootView.findViewById(R.id.lock_scale);
        mLockScale.setOnCheckedChangeListener(this);
        int[] ids={
                R.id.name,
                R.id.property,
        };
        for(int id : ids){
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void setLayerView(LayerView layerView) {
        super.setLayerView(layerView);
        // Before initView has bound the switch, or once it has no parent, there are no views to
        // fill, so only the layer is stored and initData fills the views later.
        if(mLockScale==null || mLockScale.getParent()==null){
            return;
        }
        // Falls back to an empty Bundle when the fragment has no arguments, so initData never
        // receives null.
        initData(getRootView(),getArguments()==null ? new Bundle() : getArguments());
    }

    @Override
    protected void initData(View rootView, Bundle bundle) {
        LayerView layer=getLayerView();
        if(layer==null){
            return;
        }
        setTextViewStatus(mName,"图层", layer.getName());
        setTextViewStatus(mProperty,"属性", layer.getProperty());
        // Compares simple class names, so the switch row shows only for a layer whose class is
        // named exactly ImageLayer. onCheckedChanged, by contrast, checks with instanceof.
        if(ImageLayer.class.getSimpleName().equals(layer.getClass().getSimpleName())){
            ((View)mLockScale.getParent()).setVisibility(View.VISIBLE);
            mLockScale.setChecked(((ImageLayer) layer).isLockRatio());
        }else{
            ((View)mLockScale.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isHomeMenu() {
        return false;
    }
    @Override
    public void onClick(View view) {
        LayerView layer=getLayerView();
        if(layer==null){
            return;
        }
        switch (view.getId()){
            case R.id.name:{
                EditTextBottomDilaogFragment dilaogFragment=new EditTextBottomDilaogFragment();
                dilaogFragment.show(getFragmentManager(), "修改图层名称", layer.getName(), "请输入要修改的图层名称",(text)->{
                    // Empty text or text longer than 12 characters is refused with a toast and
                    // leaves the layer unchanged. For example, a 12-character name is accepted and
                    // a 13-character name is rejected.
                    if(!TextUtils.isEmpty(text) && text.length()<=12){
                        layer.setName(text);
                        setTextViewStatus(mName,"图层", layer.getName());
                    }else{
                        ToastUtil.s("图层名称不能为空或大于12个字符!");
                    }
                });
            } break;
            case R.id.property:{
                EditTextBottomDilaogFragment dilaogFragment=new EditTextBottomDilaogFragment();
                dilaogFragment.show(getFragmentManager(), "修改属性名称", layer.getProperty(), "请输入要修改的属性名称",(text)->{
                    if(!TextUtils.isEmpty(text) && text.length()<=12){
                        layer.setProperty(text);
                        setTextViewStatus(mProperty,"属性", layer.getProperty());
                    }else{
                        ToastUtil.s("属性名称不能为空或大于12个字符!");
                    }
                });
            } break;
        }
    }

    private void setTextViewStatus(TextView view, String status, String name){
        // Produces labels such as "图层 :  name", with two spaces after the colon.
        view.setText(status + " :  " + name);
    }


    @Override
    public void onMenuDataChange(String fragmentTag, String menuTag, boolean update, Object newData) {

    }


    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        if(getLayerView()==null){
            return;
        }
        if(getLayerView() instanceof ImageLayer){
            // Only image layers take the value; for any other layer type, the toggle changes
            // nothing on the layer.
            try {((ImageLayer) getLayerView()).setLockRatio(isChecked);} catch (Exception e){}
        }
    }
}
