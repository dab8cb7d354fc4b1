/*
 * A resource pager that picks a mask image for the selected image layer. setupTabs builds three
 * fixed tabs followed by one tab for each masking category read from config. Choosing a resource
 * sets the layer's mask URI. The left toolbar button clears the mask and closes the panel.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.image;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.drawing.fragment.resource.ResourceBottomLayerPagerFragment;

import java.util.List;

import tabs.ResourceTab;
import app.drawing2.ImageLayer;
import category.MaskingCategory;
import config.ConfigReader;

public class ImageLayerShadeFragment extends ResourceBottomLayerPagerFragment<ImageLayer> {

    @Override
    public void initView(View view) {
        // The parent builds the view first, so the left button exists before it is restyled as a
        // visible clear button wired to onClick.
        super.initView(view);
        ImageView clear = view.findViewById(R.id.left);
        if (clear != null) {
            clear.setImageResource(R.mipmap.ic_clear);
            clear.setVisibility(View.VISIBLE);
            clear.setOnClickListener(this);
        }
    }

    @Override
    public int getIndex() {
        return 2;
    }

    @Override
    public void setupTabs(List<ResourceTab> tabs) {
        // The history and recommended tabs share this single id, while the first tab passes its
        // own list.
        int[] cids = new int[]{73};
        tabs.add(new ResourceTab(0, "我的", "resource_spaces", new DataViewBean("", "", getResourceType(),
                new int[]{71, 72, 73, 1001, 32}, false, true, false, 4, false, null, null, 0)));
        tabs.add(new ResourceTab(0, "history", "resource_history", new DataViewBean("", "", getResourceType(),
                cids, false, true, false, 4, false, null, null, 0)));
        tabs.add(new ResourceTab(0, "推荐", "resource_data_view", new DataViewBean("", "推荐", "app/resources/" + getResourceType() + "?cid=hot",
                cids, false, false, false, 4, false, "empty", "nodata", 60 * 60 * 24)));

        // When the config entry is missing or unreadable and returns null, only the three fixed
        // tabs are shown.
        MaskingCategory[] items = ConfigReader.read("app_maskingcate", MaskingCategory[].class);
        if (items != null) {
            for (MaskingCategory item : items) {
                ResourceTab resourceTab = new ResourceTab(0,
                        item.name,
                        "full".equals(item.type) ? "resource_full_data_view" : "resource_data_view",
                        new DataViewBean(
                                "",
                                "",
                                item.path,
                                item.cids,
                                false,
                                !"full".equals(item.type),
                                false,
                                4,
                                false,
                                "",
                                "",
                                0)
                );
                if (!TextUtils.isEmpty(item.favicon)) {
                    resourceTab.setFavicon(item.favicon);
                    // A negative ratio falls back to 1; otherwise the stored value is divided by
                    // 100, so 100 gives 1.
                    resourceTab.setFaviconRatio(item.favicon_ratio < 0 ? 1 : item.favicon_ratio / 100);
                }
                tabs.add(resourceTab);
            }
        }
    }

    @Override
    public String getResourceType() {
        return "masking";
    }

    @Override
    public void onResourceChosen(ResourceBean resourceBean) {
        ImageLayer layer = getItem();
        if (layer == null || resourceBean == null) return;
        // A null resource is ignored, so choosing never clears an existing mask.
        layer.setMaskUri(resourceBean.getResourceUri());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left) {
            ImageLayer layer = getItem();
            if (layer == null) return;
            // A null URI removes the mask before the panel closes.
            layer.setMaskUri(null);
            close();
        } else {
            super.onClick(v);
        }
    }
}
