/*
 * Shows a color picker in a bottom panel, reporting each color change live through dispatch and
 * delivering a final result to the caller's callback when the view is torn down. Arguments built
 * by newArguments carry the command, whether a clear button shows, and the starting color;
 * initView reads them and seeds the picker. The clear button delivers 0 and copies the current
 * color into selectedColor, so onDestroyView, which delivers only when the color differs from
 * selectedColor, does not send a second result.
 */
package cn.quavatro.xinyu.module.drawing.fragment.data;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.drawing.widget.ToolbarViewHolder;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomDataFragment;
import cn.quavatro.xinyu.module.widget.ColorPickerView;

import app.manager.ServiceLocator;

import resource.ClickGuard;

public class ColorPickerMenuFragment extends BottomDataFragment<Integer> implements ColorPickerView.OnColorChangedListener {

    public ColorPickerView colorPickerView;
    /**
     * Starts as the color the picker opened with and, after a clear, holds the color at that
     * moment; onDestroyView compares it with the picker's color to decide whether a final delivery
     * is needed.
     */
    public int selectedColor = 0;

    public static Bundle newArguments(String cmd, boolean delete, int color) {
        // A 0 color is stored as Color.BLACK, so newArguments(cmd, false, 0) opens the picker on
        // black.
        int storedColor = color == 0? Color.BLACK: color;
        Bundle bundle = new Bundle();
        bundle.putString("cmd", cmd);
        bundle.putBoolean("delete", delete);
        bundle.putInt("color", storedColor);
        return bundle;
    }


    @Override
    public void initView(View view) {
        Bundle arguments = getArguments()==null? new Bundle(): getArguments();
        selectedColor = arguments.getInt("color", Color.BLACK);
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_color_picker);
        ImageView ivLeftClose = view.findViewById(R.id.left);
        if(arguments.getBoolean("delete", false)){
            ivLeftClose.setImageResource(R.mipmap.ic_clear);
            ivLeftClose.setVisibility(View.VISIBLE);
            ivLeftClose.setOnClickListener(this);
        }else{
            ivLeftClose.setVisibility(View.GONE);
        }

        colorPickerView = view.findViewById(R.id.colorPickerView);
        colorPickerView.setListener(this);
        colorPickerView.setColor(selectedColor);
    }

    @Override
    public void onColorChanged(int color) {
        dispatch(color);
    }

    @Override
    public void onClick(View v) {
        if(ServiceLocator.get(ClickGuard.class).isBlocked()){
            return;
        }
        if(R.id.left == v.getId()) {
            DataCallback<Integer> callback = getCallback();
            selectedColor = colorPickerView.getColor();
            if(callback!=null){
                callback.deliver(getClass().getName(), getCmd(), 0, true);
            }
            close();
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onDestroyView() {
        DataCallback<Integer> callback = getCallback();
        // The close path already set selectedColor to the picker's color, so this delivery only
        // happens when the panel is left by another route after a change.
        if(callback!=null && selectedColor!=colorPickerView.getColor()){
            callback.deliver(getClass().getName(), getCmd(), colorPickerView.getColor(), true);
        }
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_color_picker;
    }
}
