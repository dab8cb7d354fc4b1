/*
 * A bottom-sheet resource pager that adds a chosen saved layer or shape to the canvas of the
 * hosting drawing activity. setupTabs builds the resource tabs, adding a third tab only when the
 * account holds a posting permission. When a resource is selected, onResourceSelected turns it
 * into a DrawingLayer, either taken directly from the passed Serializable or parsed from the JSON
 * file at the resource's URI. It then centres that layer on the canvas and inserts it through the
 * layer manager.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.group;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceLayerBean;
import cn.quavatro.xinyu.module.drawing.fragment.resource.ResourceBottomLayerPagerFragment;

import com.google.gson.Gson;

import app.drawing.DrawingHost;
import app.drawing2.DrawableLayer;
import app.drawing2.DrawingLayerHelper;
import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;
import app.util.FileUtils;
import component.ComponentRegistry;
import template.json.LayoutParser;
import tabs.ResourceTab;
import app.account.AccountManager;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class GroupLayerEditFragment extends ResourceBottomLayerPagerFragment {

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void setupTabs(List tabs) {
        // These ids are used only by the permission-gated tab below. The first two tabs pass their
        // own id pairs inline.
        int[] cids = new int[]{75};
        tabs.add(new ResourceTab(0, "我的", "resource_spaces", new DataViewBean("layer", "", getResourceType(),
                new int[]{75, 32}, false, true, false, 4, true, null, null, 0)));
        tabs.add(new ResourceTab(0, "形状", "resource_common_shape", new DataViewBean("common_shape", "", getResourceType(),
                new int[]{77, 32}, false, true, false, 4, true, null, null, 0)));

        // The third tab loads every category ("cid=all") for the element resource type, and only
        // accounts allowed to post templates see it.
        if (AccountManager.getInstance().hasPermission("app:template:post")) {
            // 预设模板
            tabs.add(new ResourceTab(0, "默认", "resource_data_view", new DataViewBean("", "默认", "app/resources/" + getResourceType() + "?cid=all",
                    cids, false, true, true, 4, true, "empty", "nodata", 0)));
        }
    }


    @Override
    public String getResourceType() {
        return "element";
    }

    @Override
    public void onResourceChosen(ResourceBean resourceBean) {

    }

    @Override
    public void onResourceSelected(ResourceBean resourceBean, Serializable serializable) {
        FragmentActivity activity = getActivity();
        DrawingView drawing = null;
        if (activity != null && activity instanceof DrawingHost) {
            drawing = ((DrawingHost) activity).getDrawingView();
        }
        // The method quits without a host drawing, when the layer manager reports no size, or when
        // there is neither a bean nor a Serializable to build from. && binds tighter than ||, so
        // the last test is true only when both are null.
        if (drawing == null || !drawing.getLayerManager().hasSize() || serializable == null && resourceBean == null) return;

        if (resourceBean != null && resourceBean instanceof ResourceLayerBean){
            ResourceLayerBean resourceLayer = (ResourceLayerBean) resourceBean;
            // A layer bean with a non-empty URI replaces any Serializable that was passed in,
            // because the file's JSON is parsed instead. A bean with an empty URI keeps the passed
            // Serializable.
            if (!TextUtils.isEmpty(resourceLayer.getUri())) {
                String json = FileUtils.readText(getContext(), Uri.parse(resourceLayer.getUri()));
                try {
                    // Any failure, whether the text is not valid JSON or the parser throws, is
                    // turned into null so the check below drops the selection quietly.
                    serializable = ComponentRegistry.get(LayoutParser.class).parseElement(new JSONObject(json), new Gson());
                } catch (Exception e) {
                    serializable = null;
                }
            }
        }
        // Only DrawingLayer results that report themselves valid go on to be placed.
        if (serializable == null || !(serializable instanceof DrawingLayer)) return;

        DrawingLayer group = (DrawingLayer) serializable;
        if (!group.isValid()) return;
        // Group layers get their scale locked before insertion; other DrawingLayer kinds are
        // inserted unchanged.
        if (group instanceof GroupLayer) {
            group.setLockScale(true);
        }
        // The layer is centred using its own size. For example, a canvas width of 1080 and a layer
        // width of 400 give x = 340. The vertical offset uses getHeight rather than the canvas
        // width.
        group.setX((drawing.getLayerManager().getCanvasWidth() - group.getW()) / 2);
        group.setY((drawing.getLayerManager().getHeight() - group.getH()) / 2);


        // The configured element is wrapped by DrawingLayerHelper and handed to insertLayers with
        // -1 as the position argument.
        drawing.getLayerManager().insertLayers(-1, DrawingLayerHelper.createLayer(group));
    }


    /**
     * Returns the container's selected layer cast to DrawableLayer, or null when the activity is
     * not a DrawingHost or has no DrawingView.
     */
    private DrawableLayer getDrawingGroup() {
        FragmentActivity activity = getActivity();
        DrawingView drawing = null;
        if (activity != null && activity instanceof DrawingHost) {
            drawing = ((DrawingHost) activity).getDrawingView();
        }
        return drawing != null ? (DrawableLayer) ((DrawingHost) activity).getDrawingViewContainer().getSelectLayer() : null;
    }

}
