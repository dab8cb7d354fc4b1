/*
 * Edits the parameters of the text layer's current effect by building seek bar rows and colour
 * swatches for it. Every change is written straight into the element's effects_val map, followed
 * by markChanged(true). createView binds the containers and then calls refreshEffectControls,
 * which chooses controls by effect key and seeds them through getIntValue with per-effect
 * defaults. Each seek bar carries an EffectValueTag that turns progress back into a stored value
 * and updates its label. A tap on a swatch opens ColorSelectMenuFragment, and its ColorCallback
 * stores the picked colour.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.text;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.drawing.widget.ToolbarViewHolder;

import app.drawing2.DrawingLabel;
import app.drawing2.Layer;

import app.text.TextElement;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomDataFragment;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.drawing.fragment.data.ColorSelectMenuFragment;
import cn.quavatro.xinyu.module.widget.ColorView;
import cn.quavatro.xinyu.module.widget.CustomSeekBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.display.DisplayUtils;

public class TextLayerEffectsValFragment extends BottomLayerFragment<DrawingLabel> implements CustomSeekBar.OnSeekBarChangeListener {
    public ViewGroup seekBarContainer;
    public ViewGroup colorContainer;
    /**
     * Each swatch is 50 dp square in pixels, with a quarter of that as padding on every side.
     */
    public final int cellSize=DisplayUtils.dp(50.0F);
    public View colorRowWrapper;
    @Override
    public void initView(@NonNull View view) {
        Bundle args=getArguments();
        if(args==null){
            args=new Bundle();
        }
        // The title falls back to the string resource when the fragment was shown without a
        // "title" argument.
        new ToolbarViewHolder(view, this).setTitle(args.getString("title", getResources().getString(R.string.string_layer_font_effects_val)));
    }

    /**
     * The bar runs from 0 to max-min and is offset by min, e.g. min=10, max=50, current=30
     * gives a bar maximum of 40 and progress 20; EffectValueTag adds the 10 back. Does nothing before
     * seekBarContainer is bound.
     */
    public final void addSeekBarRow(String key, int min, int max, int current, String name, String unit){
        if(seekBarContainer==null){
            return;
        }
        // The row is inflated without being attached and is only added once it is fully set up.
        View container=getLayoutInflater().inflate(R.layout.item_seekbar_view,seekBarContainer,false);
        TextView nameText=container.findViewById(R.id.name);
        nameText.setText(name==null?"":name);
        TextView valText=container.findViewById(R.id.val);
        // The label starts at the stored value plus unit, e.g. "60%".
        valText.setText((current+(unit==null?"":unit)));
        CustomSeekBar seekBar=container.findViewById(R.id.seekbar);
        seekBar.setMax(max-min);
        seekBar.setProgress(current-min);
        seekBar.setOnSeekBarChangeListener(this);
        //设置数据绑定参数/偏移/单位
        seekBar.setTag(new EffectValueTag(min,unit,key,valText));
        seekBarContainer.addView(container);
    }

    /**
     * The map key (e.g. "c1") is kept as the view's tag so that onClick and ColorCallback know
     * which entry to overwrite.
     */
    public final void addColorSwatch(String key,int color){
        if(colorContainer==null){
            return;
        }
        int padding=cellSize/4;
        ColorView colorView=new ColorView(getContext());
        colorView.setTag(key);
        colorView.setColor(color);
        colorView.setPadding(padding,padding,padding,padding);
        colorView.setOnClickListener(this);
        colorContainer.addView(colorView,cellSize,cellSize);
    }

    /**
     * Rows are appended and never cleared, so each call adds another set; the containers must
     * already be bound, as the visibility calls here do not check for null.
     */
    public final void refreshEffectControls(){
        Layer layer=getItem();
        if(layer==null){
            return;
        }
        TextElement element=(TextElement)layer.getElement();
        String effect=element.getEffects();
        // Stroke shows a width from 0 to 100 (default 60) and a colour (default white).
        if("stroke".equals(effect)){
            addSeekBarRow("v1",0,100,getIntValue(element.getEffects_val(),"v1",60),getResources().getString(R.string.string_width),"%");
            addColorSwatch("c1",getIntValue(element.getEffects_val(),"c1",Color.WHITE));
            seekBarContainer.setVisibility(View.VISIBLE);
            colorRowWrapper.setVisibility(View.VISIBLE);
        }else if("pierced".equals(effect)){
            // Pierced has no colour, so the colour row's parent is hidden.
            addSeekBarRow("v1",0,100,getIntValue(element.getEffects_val(),"v1",100),getResources().getString(R.string.string_degree),"%");
            seekBarContainer.setVisibility(View.VISIBLE);
            colorRowWrapper.setVisibility(View.GONE);
        }else if("highlighter".equals(effect)){
            addSeekBarRow("v1",0,100,getIntValue(element.getEffects_val(),"v1",28),getResources().getString(R.string.string_layer_intensity),"%");
            addColorSwatch("c1",getIntValue(element.getEffects_val(),"c1",element.getColor()));
            seekBarContainer.setVisibility(View.VISIBLE);
            colorRowWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Float and Double values are truncated (28.9 gives 28), and Strings are parsed. A null map,
     * null key, missing entry or unparsable string returns defaultValue.
     */
    public final int getIntValue(HashMap map,String key,int defaultValue){
        try{
            if(key!=null&&map!=null){
                Object obj=map.get(key);
                if(obj!=null&&obj instanceof Float){
                    return (int)((float)obj);
                }else if(obj!=null&&obj instanceof Double){
                    return (int)((double)obj);
                }else if(obj!=null&&obj instanceof Number){
                    // Casting Object to int unboxes through Integer, so Long or Short values throw
                    // here and the catch returns defaultValue.
                    return (int)obj;
                }else if(obj!=null&&obj instanceof String){
                    return Integer.parseInt((String)obj);
                }else{
                    return defaultValue;
                }
            }
            return defaultValue;
        }catch (Exception e){
            return defaultValue;
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    /**
     * Any exception, such as a missing effects_val map, is silently ignored and the change is
     * lost.
     */
    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        try{
            Layer layer=getItem();
            EffectValueTag tag= (TextLayerEffectsValFragment.EffectValueTag) seekBar.getTag();
            if(tag==null||layer==null){
                return;
            }
            HashMap params=((TextElement)layer.getElement()).getEffects_val();
            // With base 0, progress 45 stores 45 under the tag's key and sets the label to "45%".
            params.put(tag.key,tag.applyValue(progress));
            layer.markChanged(true);
        }catch (Exception e){
        }
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onClick(@NonNull View v) {
        // Only the swatches (ColorViews tagged with a String key) open the picker; other clicks go
        // to the superclass.
        if(v instanceof ColorView&&v.getTag()!=null&&v.getTag() instanceof String){
            ColorSelectMenuFragment fragment = getOrCreateFragment(ColorSelectMenuFragment.class);
            // The picker opens on the swatch's current colour, and the callback writes the result
            // back under that swatch's key.
            fragment.withArguments(ColorSelectMenuFragment.newArguments("color",false,((ColorView)v).getColor())).withCallback(new ColorCallback(getItem(), (ColorView) v,(String)v.getTag()));
            showFragment(fragment);
        }else{
            super.onClick(v);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_text_layer_effects_val;
    }

    @NonNull
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view=super.createView(inflater,container);
        seekBarContainer=view.findViewById(R.id.id_menu_container);
        colorContainer=view.findViewById(R.id.id_color_container);
        // The colour row is hidden and shown through this parent, so the label around the swatches
        // goes with them.
        colorRowWrapper=(View)colorContainer.getParent();
        // This runs after the containers are bound; before that, addSeekBarRow and addColorSwatch
        // would return without doing anything.
        refreshEffectControls();
        return view;
    }

    /**
     * Ties one seek bar to its map key, its value offset, its unit suffix and its value label.
     */
    public static class EffectValueTag{

        public int base;
        public String suffix;
        public String key;
        public TextView valueView;

        public EffectValueTag(int base,String suffix, String key,TextView valueView) {
            this.base=base;
            this.suffix=suffix;
            this.key=key;
            this.valueView=valueView;
        }

        /**
         * Adds the offset back to the progress and refreshes the label, e.g. base 10 and progress
         * 20 store 30 and show "30%".
         */
        public int applyValue(int value){
            int storedValue=value+base;
            if(valueView!=null){
                valueView.setText((storedValue+(suffix==null?"":suffix)));
            }
            return storedValue;
        }
    }

    /**
     * 颜色修改结果回调
     */
    public static class ColorCallback implements BottomDataFragment.DataCallback<Integer>{

        /**
         * Held weakly: once the layer or swatch has been collected, deliver skips it.
         */
        public final WeakReference<DrawingLabel> editorRef;
        public final WeakReference<ColorView> colorViewRef;
        public final String effectKey;

        public ColorCallback(DrawingLabel editor, ColorView view, String key) {
            this.editorRef=editor==null?null:new WeakReference<>(editor);
            this.colorViewRef=view==null?null:new WeakReference<>(view);
            this.effectKey=key;
        }

        @Override
        public void deliver(String id, String param, Integer data, boolean more) {
            DrawingLabel layer=editorRef==null?null:editorRef.get();
            if(layer!=null&&effectKey!=null){
                HashMap map=((TextElement)layer.getElement()).getEffects_val();
                map.put(effectKey,data);
                layer.markChanged(true);
                ColorView colorView=colorViewRef==null?null:colorViewRef.get();
                if(colorView!=null){
                    colorView.setColor(data);
                }
            }
        }
    }
}
