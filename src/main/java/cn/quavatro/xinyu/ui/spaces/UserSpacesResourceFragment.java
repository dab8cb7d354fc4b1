/*
 * Hosts a tab bar over a ViewPager2 with one SpacesResourceDataFragment page for each title and
 * type pair read from a string array, plus a close button that finishes the activity. initViews
 * joins the TabLayout, the pager and the adapter through TabMediator. It then uses reflection to
 * make the pager's inner RecyclerView need a five times longer drag before it pages.
 */
package cn.quavatro.xinyu.ui.spaces;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.tab.TabFragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;

import tabs.ResourceTab;
import tabs.TabMediator;

import app.menu.ViewSwitcher;

import app.util.Resolver;

public class UserSpacesResourceFragment extends BaseFragment implements View.OnClickListener{
        public ViewSwitcher statusView;
        public TabMediator tabMediator;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_spaces;
    }

    @Override
    public boolean onSaveState(Bundle bundle, HashMap<String, Serializable> saveData) {
        return true;
    }

    @Override
    public boolean onRestoreState(Bundle bundle, HashMap<String, Serializable> restoreData) {
            return true;
    }

    @Override
    public void initViews(View view) {
        view.findViewById(R.id.close).setOnClickListener(this);
        this.tabMediator=new TabMediator(
                (TabLayout) view.findViewById(R.id.tab),
                (ViewPager2) view.findViewById(R.id.viewPager),
                this.createTabAdapter()
        );
        this.statusView= view.findViewById(R.id.statusLayout);
        tabMediator.getViewPager().setSaveEnabled(false);

        try {
            // Reads private fields by name: a touch slop of 8 px becomes 40 px. If a field is not
            // found or cannot be read, the stack trace is printed and the default slop stays.
            Field field=ViewPager2.class.getDeclaredField("mRecyclerView");
            field.setAccessible(true);
            RecyclerView recyclerView= (RecyclerView) field.get(tabMediator.getViewPager());

            Field mTouchSlop=RecyclerView.class.getDeclaredField("mTouchSlop");
            mTouchSlop.setAccessible(true);
            int slopValue= (int) mTouchSlop.get(recyclerView);
            mTouchSlop.set(recyclerView,slopValue*5);
        } catch (NoSuchFieldException |IllegalAccessException e) {
            e.printStackTrace();
        }
    }
public final TabFragmentPagerAdapter createTabAdapter(){
    // The array is flat, with a title at each even index and its type right after it;
    // ["Fonts","font","Layers","layer"] gives two tabs, while a null or odd-length array gives
    // none.
    String[] tabEntries =getResources().getStringArray(R.array.spaces_resource_item); ;
    TabFragmentPagerAdapter adapter=new TabFragmentPagerAdapter(this, new SpacesFragmentFactory());
    if(tabEntries ==null || tabEntries.length % 2!=0){
    }else{
        for(int i = 0, len= tabEntries.length; i<len; i+=2){
            ResourceTab item=new ResourceTab();
            item.setTitle(tabEntries[i]);
            item.setType(tabEntries[i+1]);
            adapter.getItems().add(item);
        }
    }
    return adapter;
}
    /**
     * The type goes into the "type" argument, which SpacesResourceDataFragment.initViews reads.
     */
    public static class SpacesFragmentFactory implements Resolver<ResourceTab, Fragment> {

        /**
         * A new fragment is built each time this is called, with the tab's title and its type in
         * the arguments bundle.
         */
        @Override
        public Fragment get(ResourceTab key) {
            SpacesResourceDataFragment itemFragment=new SpacesResourceDataFragment();
            itemFragment.setTitle(String.valueOf(key.getTitle()));
            Bundle bundle=new Bundle();
            bundle.putString("type",key.getType());
            itemFragment.setArguments(bundle);
            return itemFragment;
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        // Only the close view finishes the host activity, and only while the fragment is still
        // attached to one.
        if(view.getId()== R.id.close){
            Activity activity=this.getActivity();
            if(activity!=null) activity.finish();
        }
    }
}
