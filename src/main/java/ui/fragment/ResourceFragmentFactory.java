package ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.module.drawing.fragment.resource.AlbumResourceDataViewFragment;
import cn.quavatro.xinyu.module.drawing.fragment.resource.CommonShapeResourceDataViewFragment;
import cn.quavatro.xinyu.module.drawing.fragment.resource.FullResourceDataViewFragment;
import cn.quavatro.xinyu.module.drawing.fragment.resource.HistoryResourceDataViewFragment;
import cn.quavatro.xinyu.module.drawing.fragment.resource.ItemResourceDataViewFragment;
import cn.quavatro.xinyu.module.drawing.fragment.resource.ResourceDataViewFragment;
import cn.quavatro.xinyu.module.drawing.fragment.resource.ResourceFontDataFragment;
import cn.quavatro.xinyu.module.drawing.fragment.resource.SpacesResourceDataViewFragment;

import tabs.ResourceTab;

import app.util.Resolver;

/**
 * Builds a new fragment for a tab by its type string. A type that matches no branch returns null.
 */
public class ResourceFragmentFactory implements Resolver<ResourceTab, Fragment> {
    public boolean editable;

    public ResourceFragmentFactory(boolean editable){
        this.editable = editable;
    }

    @Override
    public Fragment get(ResourceTab tab) {
        BaseFragment fm = null;
        ResourceDataViewFragment fragmentRdv;
        // The literal is compared first, so a null type falls through every branch instead of
        // throwing.
        if("resource_data_view".equals(tab.getType())){
            fragmentRdv = new ResourceDataViewFragment();
            // The tab data must be a DataViewBean, or the cast throws ClassCastException.
            fragmentRdv.putArguments((DataViewBean)tab.getData(),editable,"");
            fm = fragmentRdv;
        }else if("resource_full_data_view".equals(tab.getType())){
            fragmentRdv = new FullResourceDataViewFragment();
            fragmentRdv.putArguments((DataViewBean)tab.getData(),editable,"");
            fm = fragmentRdv;
        }else if("resource_album".equals(tab.getType())){
            fragmentRdv = new AlbumResourceDataViewFragment();
            // The album tab ignores the tab data and always passes its own fixed bean.
            fragmentRdv.putArguments(new DataViewBean("","","album",new int[]{71,72,1001},false,true,false, 4,false,null,null,0),editable,"");
            fm = fragmentRdv;
        }else if("resource_spaces".equals(tab.getType())){
            fragmentRdv = new SpacesResourceDataViewFragment();
            fragmentRdv.putArguments((DataViewBean)tab.getData(),editable,"");
            fm = fragmentRdv;
        } else if("resource_history".equals(tab.getType())){
            fragmentRdv = new HistoryResourceDataViewFragment();
            fragmentRdv.putArguments((DataViewBean)tab.getData(),editable,"");
            fm = fragmentRdv;
        } else if("resource_font".equals(tab.getType())){
            // The font fragment gets the raw tab data under the key "data" and does not receive
            // the editable flag.
            fm = new ResourceFontDataFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data",tab.getData());
            fm.setArguments(bundle);
        }else if("resource_item".equals(tab.getType())){
            fragmentRdv = new ItemResourceDataViewFragment();
            fragmentRdv.putArguments((DataViewBean)tab.getData(),editable,"");
            fm = fragmentRdv;
        }else if("resource_common_shape".equals(tab.getType())){
            fragmentRdv = new CommonShapeResourceDataViewFragment();
            fragmentRdv.putArguments((DataViewBean)tab.getData(),editable,"");
            fm = fragmentRdv;
        }

        // Tab arguments are applied last, so putAll lets them overwrite a type's own argument with
        // the same key.
        if(fm!=null && tab.getArguments()!=null){
            if(fm.getArguments()!=null){
                fm.getArguments().putAll(tab.getArguments());
            }else {
                // With no arguments yet, the tab's Bundle becomes the fragment's arguments.
                fm.setArguments(tab.getArguments());
            }
        }
        return fm;
    }

}
