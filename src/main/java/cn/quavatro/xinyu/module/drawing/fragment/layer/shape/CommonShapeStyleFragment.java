/*
 * Edits a shape layer's outline style, border width and corner rounding from a bottom panel.
 * initView attaches this fragment as listener to both seek bars and to every child of the two menu
 * containers. It then reads the layer's element to preselect a style, size the bars and show the
 * rounding menu only for rectangles. Clicks pick a stroke style or a corner. The chosen tags are
 * kept in selectedStyle and selectedRounding, and onProgressChanged reads them to decide what a
 * bar movement writes back to the layer.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.shape;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.widget.CustomSeekBar;
import app.text.CircleShapeElement;
import app.drawing2.ShapeLayer;
import app.drawing.widget.ToolbarViewHolder;

public class CommonShapeStyleFragment extends BottomLayerFragment<ShapeLayer> implements CustomSeekBar.OnSeekBarChangeListener {

    public ViewGroup menuContainer,roundingMenuContainer;
    public CustomSeekBar roundingSeekBar,borderWidthSeekBar;
    public TextView roundingValueView,borderWidthValueView;

    /**
     * Tags of the currently selected style and corner children; a null tag is stored as an empty
     * string.
     */
    public String selectedStyle,selectedRounding;

    @Override
    public void initView(View v) {
        ToolbarViewHolder holder =new ToolbarViewHolder(v,this);
        holder.setTitleRes(R.string.string_layer_style);
        menuContainer = v.findViewById(R.id.id_menu_container);
        roundingMenuContainer = v.findViewById(R.id.id_rounding_menu_container);
        roundingSeekBar = v.findViewById(R.id.rounding_seekbar);
        roundingValueView = v.findViewById(R.id.rounding_val);
        borderWidthSeekBar = v.findViewById(R.id.border_width_seekbar);
        borderWidthValueView = v.findViewById(R.id.border_width_val);
        roundingSeekBar.setOnSeekBarChangeListener(this);
        borderWidthSeekBar.setOnSeekBarChangeListener(this);
        // Each child's tag, read in onClick, says which style or corner it stands for.
        int count= menuContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child= menuContainer.getChildAt(i);
            if(child!=null) child.setOnClickListener(this);
        }
        count= roundingMenuContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child= roundingMenuContainer.getChildAt(i);
            if(child!=null) child.setOnClickListener(this);
        }

        ShapeLayer layer = getItem();
        if(layer!=null){
            if("rectangle".equals(layer.getElement().getShape())){
                roundingMenuContainer.setVisibility(View.VISIBLE);
            }
            else{
                roundingMenuContainer.setVisibility(View.GONE);
            }
            float[] dashed=layer.getElement().getStroke_dashed();
            // A width under 0.01 counts as no outline, whatever dash pattern is stored.
            if(layer.getElement().getStroke_width()<0.01f){
                selectStyle("disabled");
            }
            else if(dashed!=null && dashed.length>=2){
                // infer the dash style from the dash/gap ratio
                if(Math.abs(dashed[0]-dashed[1]) < 0.01f) {
                    // The ratios match those onClick writes: dash {4,4} gives stroke_4, {12,4}
                    // gives stroke_3, {24,4} gives stroke_2, and any other pattern falls back to
                    // stroke_1.
                    selectStyle("stroke_4");
                }
                else if(Math.abs(dashed[0]-dashed[1]*3) < 0.01f) {
                    selectStyle("stroke_3");
                }
                else if(Math.abs(dashed[0]-dashed[1]*6) < 0.01f) {
                    selectStyle("stroke_2");
                }
                else{
                    selectStyle("stroke_1");
                }
            }
            else{
                selectStyle("stroke_1");
            }

            // Rounding is capped at half the smaller content side and width at a quarter of that;
            // a 200x120 element gives a rounding max of 60 and a width max of 15.
            int maxRounding = (int) (Math.min(layer.getElement().getContentW(),layer.getElement().getContentH())/2f);
            roundingSeekBar.setMax(maxRounding);
            borderWidthSeekBar.setMax(maxRounding/4);

            if(layer.getElement().isRoundingValid()){
                // Only the first corner's radius seeds the bar.
                setRounding(layer.getElement().getRounding()[0]);
            }
            else{
                setRounding(0f);
            }
            setBorderWidth(layer.getElement().getStroke_width());

        }
        else{
            roundingMenuContainer.setVisibility(View.GONE);
            selectStyle("disabled");
        }
        // No corner is singled out, so onProgressChanged takes its else branch and sets all four
        // corners together.
        selectRounding("rounding");
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_common_shape_style;
    }

    @Override
    public void onClick(View v) {
        ShapeLayer layer = getItem();
        // Close is handled before the layer check, so it works even with no layer.
        if(v.getId()==R.id.close) {
            close();
            return;
        }
        if(layer!=null && v.getTag()!=null && v.getTag() instanceof String){
            String tag= (String) v.getTag();
            // The element is cast to CircleShapeElement to read its rounding array and stroke
            // width.
            CircleShapeElement shape = (CircleShapeElement) layer.getElement();
            if(tag.startsWith("rounding")){
                // The bar is moved to that corner's current radius, and the selection then makes
                // later bar changes edit only that corner.
                float[] rounding= shape.getRounding();
                if("rounding_t_l".equals(tag)){
                    setRounding(rounding[0]);
                }
                else if("rounding_t_r".equals(tag)){
                    setRounding(rounding[1]);
                }
                else if("rounding_b_r".equals(tag)){
                    setRounding(rounding[2]);
                }
                else if("rounding_b_l".equals(tag)){
                    setRounding(rounding[3]);
                }
                selectRounding(tag);
            }
            else{
                // A zero width gets its default first, so dash and gap below derive from it.
                if(tag.startsWith("stroke_") && shape.getStroke_width()<0.001f) applyStroke(false,0f,0f);
                // The zero-width default has already been applied above, so for a 4px stroke
                // stroke_2 gives dash 24 and gap 4.
                if("disabled".equals(tag)) {
                    applyStroke(true,0f,0f);
                }
                else if("stroke_1".equals(tag)) {
                    applyStroke(false,0f,0f);
                }
                else if("stroke_2".equals(tag)) {
                    applyStroke(false,shape.getStroke_width()*6,shape.getStroke_width());
                }
                else if("stroke_3".equals(tag)) {
                    applyStroke(false,shape.getStroke_width()*3,shape.getStroke_width());
                }
                else if("stroke_4".equals(tag)) {
                    applyStroke(false,shape.getStroke_width(),shape.getStroke_width());
                }
                // Recorded so later width changes keep the same dash-to-gap ratio.
                selectStyle(tag);
            }
        }
    }

    /**
     * Marks the child whose tag equals the given tag as selected and clears the rest.
     */
    public final void selectRounding(String tag){
        if(tag ==null) tag="";
        this.selectedRounding=tag;
        int count= roundingMenuContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child= roundingMenuContainer.getChildAt(i);
            if(child!=null) {
                child.setSelected(tag.equals(child.getTag()));
            }
        }
    }

    public final void selectStyle(String tag){
        if(tag ==null) tag="";
        this.selectedStyle=tag;
        int count= menuContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child= menuContainer.getChildAt(i);
            if(child!=null) {
                child.setSelected(tag.equals(child.getTag()));
            }
        }
    }

    /**
     * Updates only the bar and label, not the layer; progress is truncated while the label rounds,
     * so 7.6 gives progress 7 and text "8".
     */
    public final void setRounding(float radius) {
        roundingSeekBar.setProgress((int) radius);
        roundingValueView.setText(String.format("%.0f",radius));
    }
    public final void setBorderWidth(float width) {
        borderWidthSeekBar.setProgress((int) width);
        borderWidthValueView.setText(String.format("%.0f",width));
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar bar) {

    }

    @Override
    public void onProgressChanged(CustomSeekBar bar, int progress, boolean fromUser) {
        ShapeLayer layer = getItem();
        if(layer==null) return;
        // Any selection other than a named corner, such as "rounding", applies the value to all
        // four corners.
        if(bar.getId()==R.id.rounding_seekbar && roundingValueView!=null){
            float[] rounding =  layer.getElement().getRounding();
            if("rounding_t_l".equals(selectedRounding)){
                layer.setRounding(progress,rounding[1],rounding[2],rounding[3]);
            }
            else if("rounding_t_r".equals(selectedRounding)){
                layer.setRounding(rounding[0],progress,rounding[2],rounding[3]);
            }
            else if("rounding_b_r".equals(selectedRounding)){
                layer.setRounding(rounding[0],rounding[1],progress,rounding[3]);
            }
            else if("rounding_b_l".equals(selectedRounding)){
                layer.setRounding(rounding[0],rounding[1],rounding[2],progress);
            }
            else{
                layer.setRounding(progress,progress,progress,progress);
            }
            roundingValueView.setText(""+progress);
        }
        else if(bar.getId()==R.id.border_width_seekbar && borderWidthValueView!=null){
            layer.setStrokeWidth(progress);
            // The dash pattern is rescaled only if one with at least two entries already exists,
            // so the style's ratio holds as width changes: width 5 under stroke_3 gives dash 15,
            // gap 5.
            float[] dashed=layer.getElement().getStroke_dashed();
            if(dashed!=null && dashed.length>1){
                if("stroke_2".equals(selectedStyle)) layer.getElement().setStroke_dashed(progress*6,progress);
                else if("stroke_3".equals(selectedStyle)) layer.getElement().setStroke_dashed(progress*3,progress);
                else if("stroke_4".equals(selectedStyle)) layer.getElement().setStroke_dashed(progress,progress);
            }
            // Dragging the width above zero while disabled switches back to a solid outline.
            if(progress>0 && "disabled".equals(selectedStyle)){
                applyStroke(false,0,0);
                selectStyle("stroke_1");
            }
            borderWidthValueView.setText(""+progress);
        }
    }

    /**
     * dash and gap are the dash pattern's lengths. Disabling clears the pattern and zeroes the width and bar.
     */
    public final void applyStroke(boolean disable,float dash,float gap){
        ShapeLayer layer = getItem();
        if(layer==null) return;
        if(disable){
            // Disabling clears the pattern, zeroes the width and resets the bar without touching
            // the dash arguments.
            layer.getElement().setStroke_dashed(null);
            layer.setStrokeWidth(0);
            setBorderWidth(0);
            return;
        }
        // With no width yet, a default of a quarter of the smaller content side capped at 12 is
        // set, e.g. 200x120 gives 12 and 40x20 gives 5.
        if(layer.getElement().getStroke_width()<0.001f){
            float strokeWidth=Math.min(Math.min(layer.getElement().getContentW(),layer.getElement().getContentH()) /4f,12);
            layer.getElement().setStroke_width(strokeWidth);
            setBorderWidth(strokeWidth);
        }
        // stroke_1 passes 0 and 0 here.
        layer.setDashed(dash,gap);
    }


    @Override
    public void onStopTrackingTouch(CustomSeekBar bar) {

    }
}
