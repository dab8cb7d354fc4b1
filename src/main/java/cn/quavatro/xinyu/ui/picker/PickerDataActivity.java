/*
 * Hosts a tabbed picker whose pages depend on the "type" extra, and hands the chosen data back to
 * the caller. canCreate reads "param" and builds the pager adapter before any views exist,
 * refusing creation when the type yields no tabs. initViews links the TabLayout and ViewPager2
 * through a TabMediator and listens for fragment results under "resource_select_data". The first
 * such result is copied into the activity result together with the original param, and the screen
 * closes. The current page index is saved and restored, and the mediator is released in onDestroy.
 */
package cn.quavatro.xinyu.ui.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.viewpager2.widget.ViewPager2;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.tab.TabFragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.HashMap;

import tabs.ResourceTab;
import tabs.TabMediator;

import ui.fragment.ResourceFragmentFactory;

/**
 * 数据分栏选择
 */
public class PickerDataActivity extends BaseActivity implements FragmentResultListener, View.OnClickListener {

    /**
     * Request code used by the launch helpers that take no explicit code.
     */
    public final static int REQUEST_CODE=1001;

    public TabFragmentPagerAdapter pagerAdapter;
    public TabMediator tabHelper;

    /**
     * Echoed back in the result so the caller can match the answer to the request it made.
     */
    public String param;

    public static void launchFromActivity(Activity activity,String type,String param){
        launchFromActivityForResult(activity,type,param,REQUEST_CODE);
    }

    public static void launchFromActivityForResult(Activity activity, String type, String param, int requestCode){
        // A null activity or an empty type launches nothing.
        if(activity==null || TextUtils.isEmpty(type)) return;
        Intent intent=new Intent(activity, PickerDataActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("param",param);
        activity.startActivityForResult(intent,requestCode);
        activity.overridePendingTransition(R.anim.fade_in,R.anim.fade);
    }

    public static void launchFromFragment(Fragment fragment,String type,String param){
        launchFromFragmentForResult(fragment,type,param,REQUEST_CODE);
    }

    public static void launchFromFragmentForResult(Fragment fragment, String type, String param, int requestCode){
        if(fragment==null || TextUtils.isEmpty(type)) return;
        Intent intent=new Intent(fragment.getContext(), PickerDataActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("param",param);
        fragment.startActivityForResult(intent,requestCode);
        Activity activity=fragment.getActivity();
        if(activity!=null) activity.overridePendingTransition(R.anim.app_fade_in,R.anim.app_fade);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {

        findViewById(R.id.close).setOnClickListener(this);

        TabLayout tabLayout=findViewById(R.id.tab);

        // Uses the pagerAdapter built in canCreate; the mediator is kept so saveState,
        // restoreState and onDestroy can reach the ViewPager2.
        tabHelper=new TabMediator(tabLayout,(ViewPager2) findViewById(R.id.viewPager),pagerAdapter);

        // Any child fragment that posts a result under "resource_select_data" ends this screen
        // through onFragmentResult; the listener is tied to this activity's lifecycle.
        getSupportFragmentManager().setFragmentResultListener("resource_select_data",this,this);
    }

    @Override
    public boolean canCreate(Bundle saveState) {
        Intent intent=getIntent();
        param=intent==null?null:intent.getStringExtra("param");
        pagerAdapter=intent==null?null:createAdapter(intent.getStringExtra("type"));
        // Creation is refused when there is no intent, when the type is unknown (createAdapter
        // returns null), or when the adapter has no tabs.
        return pagerAdapter!=null && pagerAdapter.getItemCount()>0;
    }

    /**
     * Only "resource_image" is recognised; it produces two tabs, the album and Unsplash. Any other
     * type returns null.
     */
    public final TabFragmentPagerAdapter createAdapter(String type){

        TabFragmentPagerAdapter tabAdapter=null;

        if("resource_image".equals(type)){

            tabAdapter=new TabFragmentPagerAdapter(this,new ResourceFragmentFactory(true));

            Bundle temp;

            tabAdapter.getItems().add(new ResourceTab(0.0F,"相册","resource_album",null));

            temp=new Bundle();
            // The search hint string is passed to the Unsplash tab as its "search" argument.
            temp.putString("search",getString(R.string.string_search_unsplash_image));
            tabAdapter.getItems().add(new ResourceTab(0.0F,"Unsplash","resource_item",new DataViewBean("unsplash",
                    "Unsplash", "app/resources/photo?g=unsplash&limit=36",
                    new int[]{80},false,true,true,3,true,"","我是有底线的哦",600)).withArguments(temp));

        }

        return tabAdapter;
    }

    @Override
    public boolean saveState(Bundle out, HashMap<String, Serializable> state) {
        // Saves the current page only when the mediator exists, but still returns true when it is
        // null.
        if(tabHelper!=null) state.put("pager_index",tabHelper.getViewPager().getCurrentItem());
        return true;
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> state) {
        if(tabHelper!=null){
            try {
                // A missing "pager_index" unboxes null and throws, as does a value of the wrong
                // type; the catch swallows this, so the pager keeps its default page.
                tabHelper.getViewPager().setCurrentItem((Integer) state.get("pager_index"),false);
            }catch (Exception ignored){ }
        }
        return tabHelper!=null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_picker_data;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the tab and pager link before the base class tears the activity down.
        if(tabHelper!=null) tabHelper.release();
        super.onDestroy();
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        Intent intent = new Intent();
        // Copies every key of the fragment result first, so putting "param" afterwards overrides
        // any "param" key the fragment sent.
        intent.putExtras(result);
        intent.putExtra("param", param);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
