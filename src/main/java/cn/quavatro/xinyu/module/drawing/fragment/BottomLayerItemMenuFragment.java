/*
 * Layer-bound bottom menu whose entries are added at run time into a container from its layout.
 * Both add methods inflate the same item layout, tag the item and set this fragment as its click
 * listener. A subclass that overrides onClick can then tell the entries apart by tag. The two
 * methods differ only in taking string resource ids or literal strings.
 */
package cn.quavatro.xinyu.module.drawing.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.drawing2.Layer;

import cn.quavatro.xinyu.R;

public class BottomLayerItemMenuFragment<T extends Layer> extends BottomLayerFragment<T> {

    public ViewGroup menuContainer;

    @Override
    public void initView(View view) {
        this.menuContainer = view.findViewById(R.id.id_menu_container);
    }

    /**
     * Must run after initView has set menuContainer. Here icon and title are string resource ids
     * passed to setText.
     */
    public <T extends View> T addIconItem(Object tag, int icon, int title){
        View item = getLayoutInflater().inflate(R.layout.item_menu_font_icon_view, menuContainer, false);
        item.setTag(tag);
        item.setOnClickListener(this);
        ((TextView) item.findViewById(R.id.icon)).setText(icon);
        ((TextView) item.findViewById(R.id.text)).setText(title);
        item.setSelected(true);
        menuContainer.addView(item);
        return (T) item;
    }

    public <T extends View> T addTextItem(Object tag, String icon, String title){
        View item = getLayoutInflater().inflate(R.layout.item_menu_font_icon_view, menuContainer, false);
        item.setTag(tag);
        item.setOnClickListener(this);
        ((TextView) item.findViewById(R.id.icon)).setText(icon);
        ((TextView) item.findViewById(R.id.text)).setText(title);
        item.setSelected(true);
        menuContainer.addView(item);
        return (T) item;
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_layer_item_menu;
    }
}
