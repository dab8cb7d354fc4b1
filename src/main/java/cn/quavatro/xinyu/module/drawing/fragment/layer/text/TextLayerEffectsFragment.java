/*
 * Lists four text effects for a text layer in a horizontal row (none, stroke, pierced,
 * highlighter) and applies the one that is tapped. setupRecycler builds one option bean per
 * effect, holding its effect key and preset arguments in the tag. It marks the option that matches
 * the element's current effect and records that position in selectIndex. onItemClick compares taps
 * against selectIndex: a new option moves the selection and calls setEffect, while tapping the
 * already selected non-default option opens TextLayerEffectsValFragment to edit its parameters.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.text;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.drawing.option.TextStyleOptionCell;

import app.drawing.widget.ToolbarViewHolder;

import app.drawing2.DrawingLabel;
import app.drawing2.Layer;

import app.text.TextElement;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.option.ImageOptionSelectBean;
import cn.quavatro.xinyu.module.drawing.bean.option.OptionSelectBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerRecyclerFragment;

import java.util.HashMap;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import text.effect.OutlineTextStyle;
import text.effect.ShadowTextStyle;
import text.effect.StrokeTextStyle;

public class TextLayerEffectsFragment extends BottomLayerRecyclerFragment<DrawingLabel> {
    /**
     * Stays -1 when there is no layer or the element's effect matches none of the four keys, so
     * the first tap always counts as a new selection.
     */
    public int selectIndex=-1;
    @Override
    public void initView(View view) {
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_menu_layer_font_effects);
        super.initView(view);
    }

    @Override
    public void setupRecycler(CustomRecyclerView list) {
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new TextStyleOptionCell());
        // Without a layer the adapter stays empty and the list shows nothing.
        Layer editor = getItem();
        if (editor != null) {
            TextElement element=(TextElement)editor.getElement();
            // The default option is selected when the effect is null or empty, and its null tag
            // makes setEffect receive null arguments.
            adapter.getDatas().add(new ImageOptionSelectBean("默认", "", 0, TextUtils.isEmpty(element.getEffects()),"").setTag(null));
            // The stroke preset (white outline, value 60) matches the defaults that
            // TextLayerEffectsValFragment shows for an effect with no stored values.
            adapter.getDatas().add(new ImageOptionSelectBean("描边", "stroke", R.mipmap.ic_select_option, "stroke".equals(element.getEffects()),"").setTag(OutlineTextStyle.outlineArgs(Color.WHITE,60)));
            adapter.getDatas().add(new ImageOptionSelectBean("镂空", "pierced", R.mipmap.ic_select_option, "pierced".equals(element.getEffects()),"").setTag(StrokeTextStyle.strokeArgs(50)));
            // The highlighter preset takes the element's colour at the time the list is built, so
            // later colour changes do not update it.
            adapter.getDatas().add(new ImageOptionSelectBean("荧光", "highlighter", R.mipmap.ic_select_option, "highlighter".equals(element.getEffects()),"").setTag(ShadowTextStyle.shadowArgs(element.getColor(), 28)));
            // Stops at the first selected bean, so only one position is recorded even if several
            // beans claim to be selected.
            for(int i=0;i<adapter.getDatas().size();i++){
                Object obj=adapter.getDatas().get(i);
                if(obj!=null&&obj instanceof ImageOptionSelectBean){
                    if(((ImageOptionSelectBean)obj).isSelect()){
                        selectIndex=i;
                        break;
                    }
                }
            }
        }
        list.setLayoutManager(new CellLinearLayoutManager(list.getContext(), RecyclerView.HORIZONTAL,false));
        list.setHasFixedSize(true);
        list.setAdapter(adapter);
    }

    @Override
    public void onItemClick(RecyclerView view, View child, RecyclerView.ViewHolder vh, int position, float x, float y) {
        DrawingLabel editor = getItem();
        // Taps are dropped when there is no layer or the ClickGuard check returns true.
        if (editor == null||ServiceLocator.get(ClickGuard.class).check()) {
            return;
        }
        GodSimpleCellRecyclerAdapter adapter= (GodSimpleCellRecyclerAdapter) view.getAdapter();
        Object object=adapter.getItem(position);
        if(object!=null&&object instanceof OptionSelectBean){
            // A repeated tap on the selected position edits its parameters instead of applying the
            // effect again; option 0 (the default) has nothing to edit.
            if(position==selectIndex){
                //二次编辑特效参数
                if(((OptionSelectBean)object).getOption()!=0){
                    //去掉默认的效果不进行参数编辑
                    BottomFragment fragment = getOrCreateFragment(TextLayerEffectsValFragment.class);
                    Bundle args = new Bundle();
                    // The option name becomes the "title" argument, which the value fragment shows
                    // in its toolbar.
                    args.putString("title", ((OptionSelectBean)object).getName());
                    fragment.setArguments(args);
                    showFragment(fragment);
                }
            }else{
                //选中特效
                if(selectIndex>=0){
                    //取消原特效选中状态
                    Object old=adapter.getItem(selectIndex);
                    // The previous selection is cleared and redrawn so that only one option
                    // appears selected.
                    if(old!=null&&old instanceof OptionSelectBean){
                        ((OptionSelectBean)old).setSelect(false);
                        adapter.notifyItemChanged(selectIndex);
                    }
                }
                ((OptionSelectBean)object).setSelect(true);
                selectIndex=position;
                adapter.notifyItemChanged(selectIndex);
                Object effectArgs=((OptionSelectBean)object).getTag();
                // The preset is passed only when the tag is a HashMap; any other tag, including
                // null, sends null arguments.
                editor.setEffect(((OptionSelectBean)object).getParam(),(effectArgs==null|!(effectArgs instanceof HashMap))?null:(HashMap)effectArgs);
            }
        }
    }
}
