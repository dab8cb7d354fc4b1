/*
 * Builds a tabbed font picker for a text layer and applies the font that is chosen. setupTabs adds
 * a resource-space tab and seven font tabs, passing each font tab the layer's current font key
 * with its own list mode and a pair of int filters. onResourceChosen writes the chosen font bean's
 * key to the layer.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.text;

import app.drawing2.DrawingLabel;
import app.drawing2.Layer;

import app.text.TextElement;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceFontBean;
import cn.quavatro.xinyu.module.drawing.fragment.resource.ResourceBottomLayerPagerFragment;
import cn.quavatro.xinyu.module.drawing.fragment.resource.ResourceFontDataFragment;

import java.util.List;

import tabs.ResourceTab;

public class TextLayerFontFragment extends ResourceBottomLayerPagerFragment<DrawingLabel> {

    @Override
    public int getIndex() {
        return 2;
    }

    @Override
    public void setupTabs(List<ResourceTab> tabs) {
        Layer editor = getItem();
        // A missing layer gives a null current key, but the tabs are still built.
        String current_font_key = editor == null ? null : ((TextElement)editor.getElement()).font_key();
        // The first tab lists resource spaces through a DataViewBean of this fragment's resource
        // type, "font".
        tabs.add(new ResourceTab(0f, "我的", "resource_spaces",new DataViewBean("","",getResourceType(),new int[]{70,32},false,true,false,1,false,null,null,0)));

        // The font tabs differ only in the first argument ("current", "history" or empty for the
        // full catalogue) and in the two trailing ints.
        tabs.add(new ResourceTab(0f, "当前", "resource_font",new ResourceFontDataFragment.ResourceFontArgs("current",current_font_key,-1,-1)));
        tabs.add(new ResourceTab(0f, "history", "resource_font",new ResourceFontDataFragment.ResourceFontArgs("history",current_font_key,-1,-1)));
        tabs.add(new ResourceTab(0f, "全部", "resource_font",new ResourceFontDataFragment.ResourceFontArgs("",current_font_key,-1,-1)));
        tabs.add(new ResourceTab(0f, "中文", "resource_font",new ResourceFontDataFragment.ResourceFontArgs("",current_font_key,-1,28)));
        tabs.add(new ResourceTab(0f, "英文", "resource_font",new ResourceFontDataFragment.ResourceFontArgs("",current_font_key,-1, 1)));
        tabs.add(new ResourceTab(0f, "手写", "resource_font",new ResourceFontDataFragment.ResourceFontArgs("",current_font_key,4,-1)));
        tabs.add(new ResourceTab(0f, "标题", "resource_font",new ResourceFontDataFragment.ResourceFontArgs("",current_font_key,3,-1)));
    }

    @Override
    public String getResourceType() {
        return "font";
    }

    @Override
    public void onResourceChosen(ResourceBean bean) {
        DrawingLabel editor=getItem();
        // Beans that are not ResourceFontBean are ignored, so other resource types cannot change
        // the font.
        if(editor==null||bean==null||!(bean instanceof ResourceFontBean)){
            return;
        }
        editor.setFontKey(((ResourceFontBean)bean).getKey());
    }

}
