/*
 * Turns a resource tab into the fragment that shows it, choosing the class by the tab's type
 * string. Most types build a ResourceDataViewFragment subclass and give it the tab's data as a
 * DataViewBean plus the factory's editable flag. The font type instead wraps the raw data in a
 * bundle, and the album type ignores the tab's data and uses a fixed bean. After the fragment is
 * built, any arguments the tab carries are merged into its argument bundle.
 */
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

public class ResourceFragmentFactory implements Resolver<ResourceTab, Fragment> {
    /**
     * Forwarded to each data-view fragment through putArguments; the font fragment does not
     * receive it.
     */
    public boolean editable;

    public ResourceFragmentFactory(boolean editable){
        this.editable = editable;
    }

    @Override
    public Fragment get(ResourceTab tab) {
        BaseFragment fragment = null;
        ResourceDataViewFragment dataViewFragment;
        // Each data-view branch casts tab.getData() to DataViewBean, so a tab of that type
        // carrying other data throws ClassCastException.
        if("resource_data_view".equals(tab.getType())){
            dataViewFragment = new ResourceDataViewFragment();
            dataViewFragment.putArguments((DataViewBean)tab.getData(),editable,"");
            fragment = dataViewFragment;
        }else if("resource_full_data_view".equals(tab.getType())){
            dataViewFragment = new FullResourceDataViewFragment();
            dataViewFragment.putArguments((DataViewBean)tab.getData(),editable,"");
            fragment = dataViewFragment;
        }else if("resource_album".equals(tab.getType())){
            dataViewFragment = new AlbumResourceDataViewFragment();
            // The album tab's own data is not used here; every album fragment gets the same
            // built-in bean.
            dataViewFragment.putArguments(new DataViewBean("","","album",new int[]{71,72,1001},false,true,false, 4,false,null,null,0),editable,"");
            fragment = dataViewFragment;
        }else if("resource_spaces".equals(tab.getType())){
            dataViewFragment = new SpacesResourceDataViewFragment();
            dataViewFragment.putArguments((DataViewBean)tab.getData(),editable,"");
            fragment = dataViewFragment;
        } else if("resource_history".equals(tab.getType())){
            dataViewFragment = new HistoryResourceDataViewFragment();
            dataViewFragment.putArguments((DataViewBean)tab.getData(),editable,"");
            fragment = dataViewFragment;
        } else if("resource_font".equals(tab.getType())){
            // The font fragment is the one branch that skips putArguments and reads its data from
            // the "data" argument instead.
            fragment = new ResourceFontDataFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data",tab.getData());
            fragment.setArguments(bundle);
        }else if("resource_item".equals(tab.getType())){
            dataViewFragment = new ItemResourceDataViewFragment();
            dataViewFragment.putArguments((DataViewBean)tab.getData(),editable,"");
            fragment = dataViewFragment;
        }else if("resource_common_shape".equals(tab.getType())){
            dataViewFragment = new CommonShapeResourceDataViewFragment();
            dataViewFragment.putArguments((DataViewBean)tab.getData(),editable,"");
            fragment = dataViewFragment;
        }

        // An unmatched type leaves fragment null, so nothing is merged and the method returns
        // null, which callers must handle.
        if(fragment!=null && tab.getArguments()!=null){
            if(fragment.getArguments()!=null){
                // putAll copies the tab's entries over the existing bundle, so a tab key replaces
                // any same-named key already there.
                fragment.getArguments().putAll(tab.getArguments());
            }else {
                // With no existing bundle, the tab's own Bundle object becomes the fragment's
                // arguments.
                fragment.setArguments(tab.getArguments());
            }
        }
        return fragment;
    }

}
