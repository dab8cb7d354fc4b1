/*
 * Edits the selected layer's background: a color picked in a child ColorSelectMenuFragment, a
 * padding slider and a corner-radius slider. Both sliders share one listener, which tells them
 * apart by seek bar id. Slider ranges come from the layer's size when the view opens.
 * ColorSelectCallback keeps weak references to the layer and the swatch and updates both when a
 * color is delivered.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer;

import android.view.View;

import app.drawing.widget.SeekBarItemHolder;
import app.drawing.widget.ToolbarViewHolder;
import app.drawing2.Layer;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomDataFragment;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.drawing.fragment.data.ColorSelectMenuFragment;
import cn.quavatro.xinyu.module.widget.ColorView;
import cn.quavatro.xinyu.module.widget.CustomSeekBar;

import java.lang.ref.WeakReference;

import app.manager.ServiceLocator;

import resource.ClickGuard;

public class LayerBackgroundFragment extends BottomLayerFragment<Layer> implements CustomSeekBar.OnSeekBarChangeListener {

    public ColorView colorView;
    public SeekBarItemHolder paddingPanel;
    public SeekBarItemHolder roundingPanel;

    @Override
    public void initView(View view) {
        ToolbarViewHolder toolbarViewHolder=new ToolbarViewHolder(view,this);
        toolbarViewHolder.setTitleRes(R.string.string_layer_background);
        this.colorView=view.findViewById(R.id.id_background_color);
        // The default holder uses the layout's plain ids, including R.id.seekbar, which
        // onProgressChanged treats as padding.
        this.paddingPanel=new SeekBarItemHolder(view);
        this.paddingPanel.seekBar.setOnSeekBarChangeListener(this);
        // The second holder is bound to name1, val1 and seekbar1, so R.id.seekbar1 means rounding.
        this.roundingPanel=new SeekBarItemHolder(view, R.id.name1,R.id.val1,R.id.seekbar1);
        this.roundingPanel.seekBar.setOnSeekBarChangeListener(this);
        this.colorView.setOnClickListener(this);

        Layer item=this.getItem();
        if(item==null){
          return;
        }

        this.colorView.setColor(item.getDrawingLayer().getBackground(),0x22000000);
        // Padding goes up to a quarter of the width: an 800 px wide layer allows 0 to 200 px.
        this.paddingPanel.setMax((int)(item.getDrawingLayer().getW()/4)).setUnit("px").setValue((int) item.getDrawingLayer().getPadding());
        // Rounding goes up to half the shorter side: an 800 by 600 layer allows up to 300 px. The
        // slider shows the first corner's radius, rounded.
        this.roundingPanel.setMax((int)(Math.min(item.getDrawingLayer().getW(), item.getDrawingLayer().getH())/2)).setUnit("px").setValue(Math.round(item.getDrawingLayer().getBackgroundRounding()[0]));
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_layer_background;
    }

    /**
     * Receives the picked color; source, key and root are ignored.
     */
    public static class ColorSelectCallback implements BottomDataFragment.DataCallback<Integer>{

        public final WeakReference<Layer> layerRef;
        public final WeakReference<ColorView> colorViewRef;

        public ColorSelectCallback(Layer layer, ColorView colorView) {
            // Both references may be null; deliver then does nothing or skips the swatch.
            this.layerRef=layer==null?null:new WeakReference<>(layer);
            this.colorViewRef=colorView!=null?new WeakReference<>(colorView):null;
        }

        @Override
        public void deliver(String source, String key, Integer value, boolean root) {
            Layer layer=this.layerRef==null?null:this.layerRef.get();
            if(layer==null){
                return;
            }
            // The color is applied to the layer first, and then the swatch is repainted.
            layer.setBackground(value);
            ColorView colorView=this.colorViewRef==null?null:this.colorViewRef.get();
            if(colorView!=null){
                colorView.setColor(value,0x22000000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(ServiceLocator.get(ClickGuard.class).isFastClick()){
            return;
        }
        super.onClick(v);
        Layer layer=this.getItem();
        if(layer==null){
            return;
        }
        switch (v.getId()){
            case R.id.id_background_color:{
                ColorSelectMenuFragment fragment=this.getOrCreateFragment(ColorSelectMenuFragment.class);
                // The picker is opened with the layer's current background color and a callback
                // bound to this layer and swatch.
                showFragment(fragment.withArguments(ColorSelectMenuFragment.newArguments("color",true,layer.getDrawingLayer().getBackground())).withCallback(new ColorSelectCallback(layer,colorView)));
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        Layer layer=this.getItem();
        if(layer==null){
            return;
        }
        if(seekBar.getId()==R.id.seekbar && this.paddingPanel!=null){
            layer.setPadding(progress);
            this.paddingPanel.setValue(progress);
        }else if(seekBar.getId()==R.id.seekbar1 && this.roundingPanel!=null){
            float radius=progress;
            // One slider value sets all four corners, so separate corner radii are overwritten.
            layer.setBackgroundRounding(radius,radius,radius,radius);
            this.roundingPanel.setValue(progress);
        }
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }
}
