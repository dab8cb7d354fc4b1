/*
 * Shows the selected layer's name and property, opens a text dialog to edit either one, and offers
 * converting a background layer that has a uri. LayerEditCallback writes the dialog's text back to
 * the layer and refreshes the labels through refreshLayer. It reaches the fragment through a weak
 * reference, so a closed panel just ignores the result. The convert button only sends a message to
 * the DrawingHost and closes the panel.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.drawing.DrawingHost;
import app.drawing.widget.ToolbarViewHolder;
import app.drawing2.Layer;
import app.editor.group.DrawingLayer;
import app.text.BackgroundLayer;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;

import java.lang.ref.WeakReference;

import app.manager.ServiceLocator;

import resource.ClickGuard;

public class LayerAttributeFragment extends BottomLayerFragment {
    @Override
    public void initView(View view) {
        ToolbarViewHolder toolbarViewHolder=new ToolbarViewHolder(view,this);
        toolbarViewHolder.setTitleRes(R.string.string_layer_attribute);
        view.findViewById(R.id.id_edit_name).setOnClickListener(this);
        view.findViewById(R.id.id_edit_property).setOnClickListener(this);
        // convertView must be bound before refreshInfo, which sets its visibility without a null
        // check.
        this.convertView=view.findViewById(R.id.id_convert_layer);
        this.convertView.setOnClickListener(this);
        this.nameText =view.findViewById(R.id.id_edit_name_txt);
        this.propertyText =view.findViewById(R.id.id_edit_property_txt);

        refreshInfo(this.getItem());
    }

    /**
     * The key picks the field to write: "name" or "property". Any other key skips the write but
     * still refreshes.
     */
    public static class LayerEditCallback implements EditTextBottomDilaogFragment.TextCallback{
        public final String key;
        /**
         * Weak, so a dialog left open does not keep a closed fragment alive.
         */
        public final WeakReference<LayerAttributeFragment> fragmentRef;

        public LayerEditCallback(String key, LayerAttributeFragment fragment) {
            this.key = key;
            this.fragmentRef =new WeakReference<>(fragment);
        }

        @Override
        public void onResult(String text) {
            LayerAttributeFragment fragment=this.fragmentRef.get();
            Layer layer=fragment==null?null:fragment.getItem();
            if(layer==null){
                return;
            }
            if("property".equals(key)){
                // Line breaks are removed anywhere in the text before trimming, so " a\nb " is
                // stored as "ab". Null stays null.
                layer.getDrawingLayer().setProperty(text==null?null:text.replace("\n","").replace("\r","").trim());
            }else if("name".equals(key)){
                layer.getDrawingLayer().setName(text==null?null:text.replace("\n","").replace("\r","").trim());
            }
            refreshLayer(fragment,layer);
        }
    }

    /**
     * Empty values show fixed placeholder text instead of a blank label. Convert is visible only
     * for a BackgroundLayer with a non-empty uri.
     */
    public final void refreshInfo(Layer layer){
        if(layer==null){
            return;
        }
        DrawingLayer item=layer.getDrawingLayer();
        TextView view=this.nameText;
        if(view!=null){
            view.setText(TextUtils.isEmpty(item.getName())?"未命名" : item.getName());
        }
        view=this.propertyText;
        if(view!=null){
            view.setText(TextUtils.isEmpty(item.getProperty())?"未设置" : item.getProperty());
        }
        if(item instanceof BackgroundLayer && !TextUtils.isEmpty(((BackgroundLayer)item).getUri())){
            this.convertView.setVisibility(View.VISIBLE);
        }else {
            this.convertView.setVisibility(View.GONE);
        }
    }

    /**
     * Static entry point used by LayerEditCallback once it holds a live fragment.
     */
    public static void refreshLayer(LayerAttributeFragment fragment,Layer layer){
        fragment.refreshInfo(layer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_layer_attribute;
    }

    public TextView nameText;
    public TextView propertyText;
    public View convertView;

    @Override
    public void onClick(View v) {
        // Fast repeat taps are dropped before super.onClick runs.
        if(ServiceLocator.get(ClickGuard.class).isFastClick()){
            return;
        }
        super.onClick(v);
        Layer layer=getItem();
        // Without a selected layer, no button does anything.
        if(layer==null){
            return;
        }
        switch (v.getId()){
            case R.id.id_edit_name:{
                // The dialog opens with the current name, and the callback later writes the edited
                // name back.
                new EditTextBottomDilaogFragment().showEditDialog(
                        getParentFragmentManager(),
                        "编辑图层名称",
                        layer.getDrawingLayer().getName(),
                        "请输入名称",
                        false,
                        new LayerEditCallback("name",this)
                );
                break;
            }
            case R.id.id_edit_property:{
                // The dialog opens with the current property, and the callback later writes the
                // edited property back.
                new EditTextBottomDilaogFragment().showEditDialog(
                        getParentFragmentManager(),
                        "编辑属性名称",
                        layer.getDrawingLayer().getProperty(),
                        "请属性名称",
                        false,
                        new LayerEditCallback("property",this)
                );
                break;
            }
            case R.id.id_convert_layer:{
                FragmentActivity activity=getActivity();
                // The conversion is requested from the host by message; the panel closes whether
                // or not the host was reached.
                if(activity!=null && activity instanceof DrawingHost){
                    ((DrawingHost) activity).showMessage("menu", "background_convert_layer");
                }
                this.close();
                break;
            }
        }
    }

}
