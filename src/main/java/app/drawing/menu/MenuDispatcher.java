/*
 * Routes menu building and clicks to a per-layer-type handler, chosen by the layer's runtime type
 * and cached by class name. For a GroupLayer, the deep-selected inner layer's menu is appended
 * before the group's own menu, and clicks the group's handler leaves unhandled fall through to
 * that inner layer's handler. Every handler is built on this dispatcher's fragment map, so they
 * all share fragment instances with it.
 */
package app.drawing.menu;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.drawing.edit.DrawingMenuController;
import app.drawing.textlayer.GroupMenuHandler;
import app.drawing.textlayer.ImageLayerMenuHandler;
import app.drawing.textlayer.PathColorMenuHandler;
import app.drawing.textlayer.PortraitMenuHandler;
import app.drawing.textlayer.QrCodeMenuHandler;
import app.drawing.textlayer.ShapeLayerMenu;
import app.drawing.textlayer.TextLayerMenu;
import app.drawing.textlayer.UngroupMenuHandler;
import app.drawing2.DrawingLabel;
import app.drawing2.FixedLayer;
import app.drawing2.GroupLayer;
import app.drawing2.GroupLayer2;
import app.drawing2.ImageLayer;
import app.drawing2.ImageLayer2;
import app.drawing2.Layer;
import app.drawing2.QrCodeLayer;
import app.drawing2.ShapeLayer;

import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuDispatcher extends BaseMenu {

    /**
     * Lazily filled cache, one handler per concrete layer class name; types with no handler are
     * never stored.
     */
    public final Map<String, BaseMenu> handlers = new HashMap<>();

    public MenuDispatcher(Map<String, BottomFragment> fragments) {
        super(fragments);
    }

    @Override
    public void appendMenus(List<ControlMenuBean> builder, Layer layer, boolean run) {
        if (null == layer) {
            return;
        }
        // The inner selection's entries go first and are built with run forced to true, whatever
        // the caller passed.
        if (layer instanceof GroupLayer) {
            Layer realLayer = ((GroupLayer) layer).findDeepSelected();
            BaseMenu child = getHandler(realLayer);
            if (null != child) {
                child.appendMenus(builder, realLayer, true);
            }
        }
        BaseMenu handler = getHandler(layer);
        if (null == handler) {
            return;
        }
        // The caller's run flag is passed on unchanged for the layer's own handler.
        handler.appendMenus(builder, layer, run);
    }

    @Override
    public BottomFragment onMenuClick(AppCompatActivity context, ControlMenuBean item, DrawingMenuController op, Layer layer, RecyclerView list, int position) {
        BaseMenu handler = getHandler(layer);
        if (null == handler) {
            return null;
        }
        // State is reset so that a handler can mark the click as consumed without returning a
        // fragment; returning null while leaving the state false means "not handled".
        item.setState(false);
        BottomFragment fragment = handler.onMenuClick(context, item, op, layer, list, position);
        // Only unhandled clicks on a group fall through to the deep-selected layer, and that
        // child's result is returned as is.
        if (null == fragment && item.isState() == false) {
            if (layer instanceof GroupLayer) {
                Layer realLayer = ((GroupLayer) layer).findDeepSelected();
                BaseMenu child = getHandler(realLayer);
                if (null != child) {
                    return child.onMenuClick(context, item, op, realLayer, list, position);
                }
            }
            return null;
        }
        return fragment;
    }

    public BaseMenu getHandler(@NonNull Layer layer) {
        if (null == layer) return null;

        final String id = layer.getClass().getName();
        BaseMenu handler = handlers.get(id);
        if (null == handler) {
            {
                // The first matching instanceof branch wins, so a subclass of an earlier type in
                // this chain receives that earlier type's handler.
                if (layer instanceof DrawingLabel) {
                    handler = new TextLayerMenu(fragments);
                } else if (layer instanceof ShapeLayer) {
                    handler = new ShapeLayerMenu(fragments);
                } else if (layer instanceof ImageLayer) {
                    handler = new ImageLayerMenuHandler(fragments);
                } else if (layer instanceof ImageLayer2) {
                    handler = new PortraitMenuHandler(fragments);
                } else if (layer instanceof FixedLayer) {
                    handler = new PathColorMenuHandler(fragments);
                } else if (layer instanceof QrCodeLayer) {
                    handler = new QrCodeMenuHandler(fragments);
                } else if (layer instanceof GroupLayer) {
                    handler = new UngroupMenuHandler(fragments);
                } else if (layer instanceof GroupLayer2) {
                    handler = new GroupMenuHandler(fragments);
                }
            }
            // Unmatched types are not cached, so they are checked again on every call and keep
            // returning null.
            if (null != handler)
                handlers.put(id, handler);
        }
        return handler;
    }
}
