/*
 * Resource picker for the drawing's background layer, built as tabbed pages of background
 * resources. setupTabs declares the tabs in a fixed order: the user's own items, the album,
 * history, a recommended stream, then one tab per category read from the app_backgroundcate
 * config. When a resource is chosen, onResourceChosen finds the background layer through the
 * hosting DrawingHost's DrawingView and applies the resource to it. It then asks the host to show
 * the background menu.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.background;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.drawing.DrawingHost;
import app.drawing2.DrawableLayer;
import app.drawing2.ImageLayer;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceTextureBean;
import cn.quavatro.xinyu.module.drawing.fragment.resource.ResourceBottomLayerPagerFragment;
import app.attr.FillSource;
import category.MaskingCategory;
import tabs.ResourceTab;
import config.ConfigReader;

import java.util.List;

/**
 * 背景模板图编辑控制控制栏目
 */
public class BackgroundLayerImageEditFragment extends ResourceBottomLayerPagerFragment {

    /**
     * 获取背景图层
     */
    private DrawableLayer getBackgroundLayer() {
        // Returns null when the activity is missing, is not a DrawingHost, or has no DrawingView,
        // so callers must check the result.
        DrawingView drawingView = null;
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof DrawingHost) {
            drawingView = ((DrawingHost) activity).getDrawingView();
        }
        return drawingView != null ? drawingView.getLayerManager().getBackground2() : null;
    }

    @Override
    public String getResourceType() {
        return "background";
    }

    @Override
    public int getIndex() {
        return 3;
    }

    @Override
    public void setupTabs(List tabs) {

        int[] ids = new int[]{71, 74};
        //我的
        String type = getResourceType();
        int[] spacesIds = new int[]{71, 1001, 32};
        DataViewBean spaces = new DataViewBean("", "", type, spacesIds, false, true, false, 4, false, null, null, 0);
        tabs.add(new ResourceTab(0, "我的", "resource_spaces", spaces));
        //相册
        tabs.add(new ResourceTab(0, "相册", "resource_album", null));
        //历史
        DataViewBean history = new DataViewBean("", "", getResourceType(), ids, false, true, false, 4, false, null, null, 0);
        tabs.add(new ResourceTab(0, "history", "resource_history", history));

        //推荐
        String streamPath = "app/resources/" + getResourceType() + "?cid=hot";
        // Recommended items come from the path app/resources/background?cid=hot. Unlike the other
        // tabs, this one sets a nonzero final argument and passes the empty and nodata strings.
        DataViewBean stream = new DataViewBean("", "推荐", streamPath, ids, false, false, false, 4, false, "empty", "nodata", 86400);
        tabs.add(new ResourceTab(0, "推荐", "resource_data_view", stream));

        //根据分类渲染
        MaskingCategory[] categories = ConfigReader.read("app_backgroundcate", MaskingCategory[].class);
        // A missing config yields no category tabs, leaving only the four fixed ones.
        if (null != categories) {
            for (MaskingCategory category : categories) {
                String title = category.name;
                // A category of type full gets the full data view tab and passes false as the
                // sixth constructor argument; every other type gets the regular data view and
                // passes true.
                String tab_type = "full".equals(category.type) ? "resource_full_data_view" : "resource_data_view";
                String path = category.path;
                int[] tids = category.cids;
                DataViewBean dataViewBean = new DataViewBean("", "", path, tids, false, !"full".equals(category.type), false, 4, false, "", "", 0);
                ResourceTab tab = new ResourceTab(0, title, tab_type, dataViewBean);
                if (!TextUtils.isEmpty(category.favicon)) {
                    tab.setFavicon(category.favicon);
                    // A negative favicon_ratio falls back to 1; otherwise it is read as a
                    // percentage, so 150 becomes 1.5.
                    tab.setFaviconRatio(category.favicon_ratio < 0 ? 1f : category.favicon_ratio / 100f);
                }
                tabs.add(tab);
            }
        }
    }

    @Override
    public void onResourceChosen(ResourceBean resource) {
        ImageLayer backgroundLayer = getBackgroundLayer();
        if (backgroundLayer == null || resource == null) return;
        // Image resources replace the layer's image, and texture resources become a tiled bitmap
        // fill using the texture's mode. Any other resource type changes nothing but still
        // triggers the menu message below.
        if (resource instanceof ResourceImageBean) {
            backgroundLayer.setImage(resource.getResourceUri(), null);
        } else if (resource instanceof ResourceTextureBean) {
            backgroundLayer.setFill(FillSource.bitmap(resource.getResourceUri(), FillSource.tile(((ResourceTextureBean) resource).getMode())));
        }
        // 定位到图层操作
        FragmentActivity act = getActivity();
        if (act != null && act instanceof DrawingHost) {
            ((DrawingHost) act).showMessage("menu", "background");
        }
    }
}
