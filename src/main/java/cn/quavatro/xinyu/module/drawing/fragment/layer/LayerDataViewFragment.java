/*
 * Builds the paged bottom panel for a layer. The adapter's built-in pages come first, and then one
 * data page is added for each DataViewBean read by ConfigReader under the "obb_data_key" argument.
 * Each data page is the class from "obb_data_fragment", or ResourceDataViewFragment when that
 * argument is absent, and gets its bean under "data" and getSourceType under "source".
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.drawing2.Layer;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.module.drawing.adapter.LayerPageFragmentAdapter;
import cn.quavatro.xinyu.module.drawing.adapter.PageFragmentAdapter;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerViewPager2ExtendFragment;
import cn.quavatro.xinyu.module.drawing.fragment.data.ResourceDataViewFragment;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import config.ConfigReader;

public class LayerDataViewFragment<T extends Layer> extends BottomLayerViewPager2ExtendFragment<T> {

    @Override
    public PageFragmentAdapter createAdapter() {
        // The adapter is built with the current item, and data pages are appended after its own
        // pages.
        PageFragmentAdapter adapter=new LayerPageFragmentAdapter(getChildFragmentManager(),  this.getItem());
        this.addDataViewPages(adapter.getPages());
        return adapter;
    }

    public Class<? extends Fragment> getDataFragmentClass(){
        Bundle bundle=getArguments();
        // A fragment class passed in the arguments overrides the default page class.
        Class<? extends Fragment> cls=bundle!=null?(Class<? extends Fragment>) bundle.getSerializable("obb_data_fragment"):null;
        return cls==null ? ResourceDataViewFragment.class : cls;
    }

    public String getDataKey(){
        Bundle bundle=getArguments();
        return bundle!=null? bundle.getString("obb_data_key",null):null;
    }

    public String getSourceType(){
        return "";
    }

    public void addDataViewPages(List<PageFragmentAdapter.PageInfo> pages) {
        List<DataViewBean> list=null;
        String key=getDataKey();
        // With no key, no data pages are added.
        if(key==null||key.isEmpty()){
            return;
        }
        // A failed read leaves list null, so no pages are added.
        try {
            list= ConfigReader.read(key,
                    new TypeToken<List<DataViewBean>>(){}.getType());
        }catch (Exception e){
            // unreadable data adds no pages
        }
        if(list!=null) {
            Class<? extends Fragment> cls = getDataFragmentClass();
            for (DataViewBean bean : list) {
                Bundle arguments = new Bundle();
                // ResourceDataViewFragment reads this value as a string and switches on "sticker"
                // or "masking"; subclasses choose a value by overriding getSourceType.
                arguments.putSerializable("source",getSourceType());
                arguments.putSerializable("data", bean);
                // Each page is titled by its bean's name and uses the same page class.
                pages.add(new PageFragmentAdapter.PageInfo(bean.getName(), cls, arguments));
            }
        }
    }
}
