/*
 * Builds a bottom menu with three icon rows that cycle a text layer's orientation, its horizontal
 * alignment and its vertical (line) alignment, each through the values 0, 1 and 2. initView adds
 * the rows with addIconItem, keeps their text and icon views, then paints them from the element's
 * current values. onClick reads the tapped row's tag, writes the next value into the layer and
 * repaints the rows that changed. The alignment icons depend on orientation, so an orientation
 * change repaints both alignment rows as well.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.text;

import android.view.View;
import android.widget.TextView;

import app.drawing.widget.ToolbarViewHolder;

import app.drawing2.DrawingLabel;
import app.drawing2.Layer;

import app.text.TextElement;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerItemMenuFragment;

public class TextLayerAlignFragment extends BottomLayerItemMenuFragment<DrawingLabel> {
    /**
     * These views stay null until initView binds them; the two alignment updaters check for null,
     * but updateDirection does not.
     */
    public TextView directionIcon, alignHText, alignHIcon, alignVText, alignVIcon;

    @Override
    public void initView(View view) {
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_menu_layer_align);
        super.initView(view);
        // The views are bound before the layer check, so the rows exist even when there is no
        // layer to read from.
        View itemView=addIconItem("direction", R.string.icon_text_direction_a, R.string.string_layer_text_direction);
        directionIcon=itemView.findViewById(R.id.icon);
        itemView= addIconItem("align_h", R.string.icon_align_left, R.string.string_layer_text_align_horizontal);
        alignHText=itemView.findViewById(R.id.text);
        alignHIcon=itemView.findViewById(R.id.icon);
        itemView= addIconItem("align_v", R.string.icon_align_top, R.string.string_layer_text_align_vertical);
        alignVText=itemView.findViewById(R.id.text);
        alignVIcon=itemView.findViewById(R.id.icon);
        Layer layer=getItem();
        // With no layer the rows keep the default icons passed to addIconItem.
        if(layer==null){
            return;
        }
        // The layer's element is cast to TextElement, so this menu must only be opened for layers
        // whose element is a TextElement.
        updateDirection(((TextElement)layer.getElement()).getOrientation());
        updateHorizontalAlign(((TextElement)layer.getElement()).getAlign(),((TextElement)layer.getElement()).getOrientation());
        updateVerticalAlign(((TextElement)layer.getElement()).getLineAlign(),((TextElement)layer.getElement()).getOrientation());
    }


    /**
     * The label follows align alone: 0 left, 1 center, 2 right. The icon uses the horizontal set
     * only for direction 0 and the rotated set for any other direction; for example align 2 with
     * direction 1 shows icon_align_bottom. Values outside 0..2 leave both views unchanged.
     */
    public final void updateHorizontalAlign(int align,int direction){
        if(alignHText==null||alignHIcon==null){
            return;
        }
        switch (align){
            case 0:
                alignHText.setText(R.string.string_layer_text_align_left);
                alignHIcon.setText(direction==0?R.string.icon_align_left:R.string.icon_align_top);
                break;
            case 1:
                alignHText.setText(R.string.string_layer_text_align_center);
                alignHIcon.setText(direction==0?R.string.icon_align_center:R.string.icon_align_center_1);
                break;
            case 2:
                alignHText.setText(R.string.string_layer_text_align_right);
                alignHIcon.setText(direction==0?R.string.icon_align_right:R.string.icon_align_bottom);
                break;
        }
    }

    /**
     * The label follows align alone, while the icon is chosen by direction 1, direction 2 or
     * anything else. For example, align 0 shows icon_align_right at direction 1, icon_align_left
     * at direction 2 and icon_align_top at direction 0. Values outside 0..2 change nothing.
     */
    public final void updateVerticalAlign(int align,int direction){
        if(alignVText==null||alignVIcon==null){
            return;
        }
        switch (align){
            case 0:
                alignVText.setText(R.string.string_layer_text_align_top);
                if(direction==1){
                    alignVIcon.setText(R.string.icon_align_right);
                }else if(direction==2){
                    alignVIcon.setText(R.string.icon_align_left);
                }else{
                    alignVIcon.setText(R.string.icon_align_top);
                }
                break;
            case 1:
                alignVText.setText(R.string.string_layer_text_align_center);
                if(direction==1){
                    alignVIcon.setText(R.string.icon_align_center);
                }else if(direction==2){
                    alignVIcon.setText(R.string.icon_align_center);
                }else{
                    alignVIcon.setText(R.string.icon_align_center_1);
                }
                break;
            case 2:
                alignVText.setText(R.string.string_layer_text_align_bottom);
                if(direction==1){
                    alignVIcon.setText(R.string.icon_align_left);
                }else if(direction==2){
                    alignVIcon.setText(R.string.icon_align_right);
                }else{
                    alignVIcon.setText(R.string.icon_align_bottom);
                }
                break;
        }
    }

    /**
     * Must only run after initView has bound directionIcon; an orientation outside 0..2 leaves the
     * icon as it is.
     */
    public final void updateDirection(int direction){
        switch (direction){
            case 0:
                directionIcon.setText(R.string.icon_text_direction_a);
                break;
            case 1:
                directionIcon.setText(R.string.icon_text_direction_b);
                break;
            case 2:
                directionIcon.setText(R.string.icon_text_direction_c);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        DrawingLabel layer=getItem();
        if(layer==null){
            return;
        }
        // Orientation advances by one modulo 3, so 2 wraps to 0, and it is read back from the
        // element before all three rows are repainted.
        if ("direction".equals(v.getTag())) {
            //方向0,1,2
            layer.setOrientation((layer.getElement().getOrientation()+1)%3);
            updateHorizontalAlign(layer.getElement().getAlign(),layer.getElement().getOrientation());
            updateVerticalAlign(layer.getElement().getLineAlign(),layer.getElement().getOrientation());
            updateDirection(layer.getElement().getOrientation());
        } else if ("align_h".equals(v.getTag())) {
            //水平对齐0,1,2,文本的对齐方式
            int align=(layer.getElement().getAlign()+1)%3;
            // The next value wraps from 2 (right) back to 0 (left); orientation is unchanged, so
            // only the horizontal row needs repainting.
            layer.setAlign(align);
            updateHorizontalAlign(align,layer.getElement().getOrientation());
        } else if ("align_v".equals(v.getTag())) {
            //垂直对齐0,1,2
            int align=(layer.getElement().getLineAlign()+1)%3;
            // Line alignment cycles 0, 1, 2 in the same way, and its icon is drawn for the current
            // orientation.
            layer.setLineAlign(align);
            updateVerticalAlign(align,layer.getElement().getOrientation());
        }else{
            // Any other tag is left to the superclass handler.
            super.onClick(v);
        }
    }
}
