/*
 * Base for the drawing editor's menu sections. A subclass appends its entries to a shared list,
 * then reacts to a click by optionally returning a bottom fragment to show. Fragments are looked
 * up in a map keyed by class name, which the sections share, and a fresh instance is created when
 * the map has none.
 */
package app.drawing.menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.drawing.edit.DrawingMenuController;
import app.drawing2.Layer;

import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;

import java.util.List;
import java.util.Map;

public abstract class BaseMenu {

    public Map<String, BottomFragment> fragments;

    public BaseMenu(Map<String, BottomFragment> fragments) {
        this.fragments = fragments;
    }

    /**
     * Clears the shared map, which every other menu built on the same map also sees, then drops
     * this menu's reference so later getFragment calls always create new instances.
     */
    public void release() {
        if (null != this.fragments && fragments.size() > 0) {
            fragments.clear();
        }
        fragments = null;
    }

    public abstract void appendMenus(List<ControlMenuBean> builder, Layer layer, boolean run);

    public abstract BottomFragment onMenuClick(AppCompatActivity context, ControlMenuBean item, DrawingMenuController op, Layer layer, RecyclerView list, int position);

    /**
     * Looks up by fully qualified class name. On a miss the fragment is created through the
     * no-argument constructor but is not stored in the map, so each miss yields a new instance. If
     * creation fails, including when type is null, the trace is printed and null is returned. The
     * cast to T is unchecked.
     */
    public <T extends BottomFragment> T getFragment(Class<? extends BottomFragment> type) {
        String id = type != null ? type.getName() : null;
        BottomFragment fragment = this.fragments != null ? this.fragments.get(id) : null;
        if (null == fragment) {
            try {
                fragment = type.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (T) fragment;
    }

    /**
     * Same lookup as getFragment, then binds the layer to the fragment when one was found.
     */
    public <T extends BottomLayerFragment> T getLayerFragment(Class<? extends BottomLayerFragment> type, Layer layer) {
        BottomLayerFragment fragment = getFragment(type);
        if (null != fragment) {
            fragment.setItem(layer);
        }
        return (T) fragment;
    }
}
