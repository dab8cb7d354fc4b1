/*
 * Lists sticker resources in pager tabs and places the chosen one in the drawing. setupTabs first
 * adds three fixed tabs for the user's own items, history and hot items. It then adds one tab for
 * each category read from the "app_stickercate" config entry. onResourceChosen reaches the host
 * activity's DrawingView and branches on the bean's type. An image or SVG becomes a new layer, and
 * a texture becomes the background fill. Nothing happens unless the host is a DrawingHost whose
 * layer manager reports a size.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.sticker;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import category.MaskingCategory;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceSVGBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceTextureBean;
import cn.quavatro.xinyu.module.drawing.fragment.resource.ResourceBottomLayerPagerFragment;
import config.ConfigReader;
import app.text.ImageLayer;
import app.text.ShapeElement;
import app.drawing.DrawingHost;
import app.drawing2.DrawingLayerHelper;
import app.editor.group.DrawingLayer;
import app.drawing.model.CropParams;
import app.attr.FillSource;
import tabs.ResourceTab;

import java.util.List;

public class StickerLayerEditFragment  extends ResourceBottomLayerPagerFragment {


    @Override
    public int getIndex() {
        return 2;
    }

    @Override
    public void setupTabs(List tabs) {

        // History and hot tabs share these ids; the first tab requests two more ids on top of
        // them.
        int[] cids = new int[]{71,72};

        tabs.add(new ResourceTab(0,"我的", "resource_spaces",new DataViewBean("","", getResourceType(), new int[]{71,72,1001,32},false,true,false,4,false,null,null,0)));
        tabs.add(new ResourceTab(0,"history","resource_history",new DataViewBean("","", getResourceType(),cids,false,true,false,4,false,null,null,0)));
        tabs.add(new ResourceTab(0,"推荐","resource_data_view",new DataViewBean("","推荐","app/resources/" + getResourceType() +"?cid=hot" ,cids,false,false,false,4,false,"empty","nodata",86400)));

        // A null result leaves only the three fixed tabs.
        MaskingCategory[] categories = ConfigReader.read("app_stickercate",MaskingCategory[].class);
        if(categories!=null){
            for (MaskingCategory category : categories){
                String name= category.name;
                // A "full" category uses the full data view and turns off the flag the other tabs
                // get from `more`.
                String tabType= "full".equals(category.type) ? "resource_full_data_view" : "resource_data_view";
                String path= category.path;
                int[] ids=category.cids;
                boolean more= !"full".equals(category.type);
                ResourceTab tab =new ResourceTab(0,name,tabType,new DataViewBean("","",path,ids,false,more,false,4,false,"","",0));
                if(!TextUtils.isEmpty(category.favicon)){
                    tab.setFavicon(category.favicon);
                    // A negative ratio defaults to 1.0; otherwise the value is read as a
                    // percentage, so 150 gives 1.5.
                    tab.setFaviconRatio(category.favicon_ratio < 0 ? 1.0f : category.favicon_ratio / 100f);
                }
                tabs.add(tab);
            }

        }

    }

    @Override
    public String getResourceType() {
        return "sticker";
    }

    @Override
    public void onResourceChosen(ResourceBean bean) {
        FragmentActivity activity = getActivity();
        DrawingView drawingView=null;
        // The instanceof test also rejects a null activity.
        if(activity!=null && activity instanceof DrawingHost){
            drawingView = ((DrawingHost) activity).getDrawingView();
        }
        if(drawingView!=null && drawingView.getLayerManager().hasSize()){
            if(bean instanceof ResourceImageBean ){
                ResourceImageBean imageBean= (ResourceImageBean) bean;
                // A ratio under 1 defaults to 100, which is a scale of 1.0; 150 gives 1.5.
                int ratio=imageBean.getRatio()<1 ? 100 : imageBean.getRatio();
                DrawingLayer layer = ImageLayer.create(drawingView.getLayerManager().getCanvasWidth(),drawingView.getLayerManager().getHeight(), bean.getResourceUri() ,ratio/100f, new CropParams(0,0,1,1,0),0.3f);
                // Scale is locked only when the bean itself supplied a positive ratio.
                if(imageBean.getRatio()>0){
                    layer.setLockScale(true);
                }
                drawingView.getLayerManager().insertLayers(-1, DrawingLayerHelper.createLayer(layer));
            }
            else if(bean instanceof ResourceTextureBean){
                // A texture adds no layer; it replaces the background fill with the bitmap, tiled
                // in the bean's mode.
                drawingView.getLayerManager().getBackground2().setFill(FillSource.bitmap(bean.getResourceUri()	, FillSource.tile(((ResourceTextureBean) bean).getMode())));
            }
            else if(bean instanceof ResourceSVGBean){
                ResourceSVGBean svgBean= (ResourceSVGBean) bean;
                // The default ratio of 100 is written back into the bean, and the SVG layer's
                // scale is always locked.
                if(svgBean.getRatio()<1) svgBean.setRatio(100);
                DrawingLayer layer = ShapeElement.create(drawingView.getLayerManager().getCanvasWidth(),drawingView.getLayerManager().getHeight(),bean.getResourceUri(),svgBean.getRatio()/100f,0.3f);
                layer.setLockScale(true);
                drawingView.getLayerManager().insertLayers(-1,DrawingLayerHelper.createLayer(layer));
            }
        }
    }

}
