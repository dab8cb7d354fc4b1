/*
 * Shows a list of colors in a bottom panel and, when an item is picked, opens
 * ColorPickerMenuFragment to edit it, feeding the picker's results back through
 * ColorSelectCallback. The callback re-dispatches each color from this fragment and, for instant
 * results, updates the list controller using the type and position encoded in the command string.
 * The controller is built in createView from the color and transparent arguments and must exist
 * before initView enables item clicks. onDestroy refreshes it and then nulls it, after which late
 * callback deliveries are ignored.
 */
package cn.quavatro.xinyu.module.drawing.fragment.data;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.drawing.widget.ColorSelectController;
import app.drawing.widget.ToolbarViewHolder;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomDataFragment;

import convert.IntParser;

import java.lang.ref.WeakReference;

import app.manager.ServiceLocator;

import resource.ClickGuard;

public class ColorSelectMenuFragment extends BottomDataFragment<Integer> implements ColorSelectController.ColorListener {

    public static class ColorSelectCallback implements DataCallback<Integer> {

        /**
         * Weak so a picker still holding this callback does not keep the list fragment alive; a
         * collected reference makes deliver return without effect.
         */
        public final WeakReference<ColorSelectMenuFragment> fragmentRef;

        public ColorSelectCallback(ColorSelectMenuFragment fragment){
            fragmentRef = fragment==null? null: new WeakReference<>(fragment);
        }

        @Override
        public void deliver(String module, String cmd, Integer data, boolean instant) {
            ColorSelectMenuFragment fragment = fragmentRef==null? null: fragmentRef.get();
            if(TextUtils.isEmpty(cmd) || data==null || fragment==null || fragment.colorPresenter==null){
                return;
            }
            // a transparent pick for a brand slot is not dispatched
            if(!cmd.startsWith("brands") || data != 0){
                fragment.dispatch(data);
            }
            if(!instant){
                return;
            }
            // The command has the form type,position as built in onColorSelected, so "brands,3"
            // splits into type brands and position 3; any other shape stops here, and a
            // non-numeric position becomes -1.
            String[] parts = cmd.split(",");
            if(parts.length != 2){
                return;
            }
            String type = parts[0];
            int position = IntParser.parseInt(parts[1], -1);
            if("brands".equals(type)){
                // A clear from the picker arrives as data 0, which for a brand slot is not
                // dispatched above but is still written into that slot here.
                fragment.colorPresenter.updateSelectedColor(position, data);
            }else{
                fragment.colorPresenter.refreshSelection(data);
            }
        }
    }

    public ColorSelectController colorPresenter;

    public static Bundle newArguments(String cmd, boolean transparent, int color) {
        int storedColor = color == 0? Color.BLACK: color;
        Bundle bundle = new Bundle();
        bundle.putString("cmd", cmd);
        bundle.putBoolean("transparent", transparent);
        bundle.putInt("color", storedColor);
        return bundle;
    }

    @Override
    public void initView(View view) {
        ToolbarViewHolder toolbar = new ToolbarViewHolder(view, this)
            .setTitleRes(R.string.string_color_select);
        if(getArguments() !=null && getArguments().getBoolean("delete", false)){
            toolbar.setLeftIcon(R.mipmap.ic_clear);
        }
        colorPresenter.enableItemClick();
    }

    @Override
    public void onColorSelected(String type, int position, int select) {
        // Only brand items with a position of 0 or more get a clear button in the picker; for
        // example type brands at position 2 gives cmd "brands,2" with delete true.
        Bundle bundle = ColorPickerMenuFragment.newArguments(type + "," + position, "brands".equals(type) && position>=0, select);
        ColorPickerMenuFragment fragment = getOrCreateFragment(ColorPickerMenuFragment.class);
        showFragment(fragment.withArguments(bundle).withCallback(new ColorSelectCallback(this)));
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
            onColorChanged(Color.TRANSPARENT);
            close();
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onDestroy() {
        if(colorPresenter!=null){
            colorPresenter.refresh();
        }
        // Nulled after the refresh so ColorSelectCallback.deliver, which checks colorPresenter,
        // drops anything arriving after destruction.
        colorPresenter = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(colorPresenter!=null){
            colorPresenter.disableItemClick();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_recycler;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = super.createView(inflater, container);
        int color = getArguments() !=null? getArguments().getInt("color", Color.TRANSPARENT): Color.TRANSPARENT;
        boolean transparent = getArguments() != null && getArguments().getBoolean("transparent", false);
        colorPresenter = new ColorSelectController((CustomRecyclerView) view.findViewById(R.id.recycler), color, transparent, this);
        return view;
    }
}
