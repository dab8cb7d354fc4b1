/*
 * Hosts a full-screen picker whose tabs are chosen by the "type" extra, and returns the picked
 * Material to the caller with the image aspect ratio when it can be measured. The static start
 * helpers put "type" and "param" into the launching intent, and canCreate reads them back into
 * pickerType and pickerParam. initData needs tabStrip and viewPager, which initViews fills. For
 * "image", each tab fragment gets this activity as its callback, so a pick goes through accept,
 * then finishWithSelection, then ResultCallback, which sets the result and finishes. The close
 * button instead returns RESULT_CANCELED.
 */
package cn.quavatro.xinyu.ui.picker;

import io.reactivex.rxjava3.core.Observable;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.NavigationTabStrip;
import cn.quavatro.xinyu.ui.picker.fragment.AlbumPickerFragment;
import cn.quavatro.xinyu.ui.picker.fragment.DataViewMultiplePickerFragment;
import cn.quavatro.xinyu.ui.picker.fragment.GalleryPickerFragment;
import cn.quavatro.xinyu.ui.picker.fragment.PickerFragment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.menu.ViewSwitcher;
import app.page.StatePageView;
import app.toast.Alerts;
import app.util.Consumer;
import app.util.Dispatcher;
import app.editor.group.DrawingLayer;

import app.image.BitmapResult;
import app.image.ImageRequest;
import app.media.MediaRequest;

import cache.ServiceRegistry;

import app.observer.ReferenceObserver;

import app.icon.PathIcon;

import app.resources.AppContext;

import app.material.Material;



public class ResourcePickerActivity extends BaseActivity implements View.OnClickListener,Consumer {

    public static final int REQUEST_PICK=1001;
    public static final int REQUEST_CODE_CROP=1002;
    public static final int REQUEST_CODE_SAVE=1005;

    /**
     * Uses the default request code REQUEST_PICK, so the caller's onActivityResult should check
     * for 1001.
     */
    public static void start(Activity activity, String type, String param){
        startWithCode(activity,type,param,REQUEST_PICK);
    }

    public static void startWithCode(Activity activity, String type, String param,int code){
        // A null activity or an empty type does nothing at all: no launch and no transition.
        if(activity!=null && !TextUtils.isEmpty(type)){
            Intent intent=new Intent(activity,ResourcePickerActivity.class);
            intent.putExtra("type",type);
            intent.putExtra("param",param);
            activity.startActivityForResult(intent,code);
            activity.overridePendingTransition(R.anim.fade_in,R.anim.fade);
        }
    }

    public static void startFromFragment(Fragment fragment, String type, String param){
        startFromFragmentWithCode(fragment,type,param,REQUEST_PICK);
    }

    /**
     * Same as startWithCode, but the result goes to the fragment's onActivityResult. The
     * transition runs only while the fragment is still attached to an activity.
     */
    public static void startFromFragmentWithCode(Fragment fragment, String type, String param, int code){
        if(fragment!=null && !TextUtils.isEmpty(type)){
            Intent intent=new Intent(fragment.getContext(),ResourcePickerActivity.class);
            intent.putExtra("type",type);
            intent.putExtra("param",param);
            fragment.startActivityForResult(intent,code);
            Activity activity=fragment.getActivity();
            if(activity!=null){
                activity.overridePendingTransition(R.anim.app_fade_in,R.anim.app_fade);
            }
        }
    }

    public String pickerType;
    public String pickerParam;

    public ViewPager viewPager;
    public ViewSwitcher statusLayout;
    public NavigationTabStrip tabStrip;

    @Override
    public int getLayoutId() {
        return R.layout.activity_resource_picker;
    }

    @Override
    public void initData() {
        // A type other than "multiple_image" or "image" leaves adapter null, so the pager is given
        // no pages.
        PickerPagerAdapter adapter=null;
        // The two web-photo tabs use PickerPagerAdapter, which wires no callback, unlike the
        // "image" branch below.
        if("multiple_image".equals(pickerType)){
            String[] titles = new String[]{"Unsplash","Pexels"};
            tabStrip.setTitles(titles);
            List<PickerEntry> data=new ArrayList<>();
            Bundle unsplashArguments =new Bundle();
            unsplashArguments.putString("search",getString(R.string.string_search_unsplash_image));
            unsplashArguments.putSerializable("data",new DataViewBean(
                    "unsplash","Unsplash","app/resources/photo?g=unsplash&limit=36",new int[]{81},false,true,true,3,true,"404","我是有底线的哦",600));
            data.add(new PickerEntry(DataViewMultiplePickerFragment.class,unsplashArguments));
            Bundle pexelsArguments =new Bundle();
            pexelsArguments.putString("search",getString(R.string.string_search_pexels_image));
            pexelsArguments.putSerializable("data",new DataViewBean(
                    "pexels","Pexels","app/resources/photo?g=pexels&limit=36",new int[]{81},false,true,true,3,true,"404","我是有底线的哦",600));
            data.add(new PickerEntry(DataViewMultiplePickerFragment.class,pexelsArguments));
            adapter=new PickerPagerAdapter(getSupportFragmentManager(),data);
        }else if("image".equals(pickerType)){
            String[] titles = getResources().getStringArray(R.array.new_image_layer);
            tabStrip.setTitles(titles);
            List<PickerEntry> data=new ArrayList<>();
            data.add(new PickerEntry(AlbumPickerFragment.class,null));
            data.add(new PickerEntry(GalleryPickerFragment.class,null));
            // Passes this activity as the Consumer, so picks made in the album and gallery
            // fragments reach accept.
            adapter=new ListenerPagerAdapter(getSupportFragmentManager(),data,this);
        }
        viewPager.setAdapter(adapter);
        // The "gallery" param opens the second tab (index 1) at once, with no scroll animation. It
        // only applies to "image", where index 1 is GalleryPickerFragment.
        if("image".equals(pickerType) && "gallery".equals(pickerParam)){
            viewPager.setCurrentItem(1,false);
        }
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void initViews() {
        findViewById(R.id.close).setOnClickListener(this);
        tabStrip=findViewById(R.id.tab);
        viewPager=findViewById(R.id.viewPager);
        statusLayout = findViewById(R.id.statusLayout);
        // Registers the "loading" page once, here, so setLoading can later select it by key.
        statusLayout.addPage("loading", StatePageView.createState("loading", getResources().getColor(R.color.windowBackground)));
    }

    @Override
    public boolean canCreate(Bundle hash) {
        Intent intent=getIntent();
        if(null==intent){
            return false;
        }
        pickerType=intent.getStringExtra("type");
        pickerParam=intent.getStringExtra("param");
        return !TextUtils.isEmpty(pickerType);
    }

    public void finishWithSelection(Material item){
        // A VIP item shows a warning and returns early, so the picker stays open and no result is
        // set.
        if(null!=item && item.isVip()){
            Alerts.showWarning(this,R.string.string_msg_error_update_ver,0);
            return;
        }
        Intent intent=new Intent();
        intent.putExtra("type",pickerType);
        intent.putExtra("param", pickerParam);
        // "rt" holds the item type, or -1 for a null item. ResultCallback reads it back to decide
        // whether to measure a Uri.
        intent.putExtra("rt",item==null?-1:item.getType());
        intent.putExtra("data",item);
        // The ratio defaults to 0. It stays 0 when nothing is loaded or when the load fails.
        intent.putExtra("ratio",0F);
        if(null==item){
            setResult(RESULT_OK,intent);
            finish();
            return;
        }
        Observable observable=null;
        // Types 1, 2/3 and 4 each use a different service from ServiceRegistry. Any other type, or
        // an empty uri, leaves observable null and finishes right away.
        switch (item.getType()) {
            case 1:
                if (!TextUtils.isEmpty(item.getUri())) {
                    observable=ServiceRegistry.get(ImageRequest.class).load(item.getUri());
                }
                break;
            case 2:
            case 3:
                if (!TextUtils.isEmpty(item.getUri())) {
                    observable= ServiceRegistry.get(BitmapResult.class).load(item.getUri());
                }
                break;
            case 4:
                if (!TextUtils.isEmpty(item.getUri())) {
                    observable=ServiceRegistry.get(MediaRequest.class).load(item.getUri());
                }
                break;
            default:
                break;
        }
        if(null!=observable){
            // The loading page stays up until ResultCallback finishes the activity.
            setLoading(true);
            observable.subscribe(new ResultCallback(this,intent));
        }else {
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    public void setLoading(boolean loading){
        if(null!=statusLayout){
            // Passing an empty key when loading ends moves the switcher off the "loading" page.
            statusLayout.select(loading?"loading":"");
        }
    }

    /**
     * Gets the activity through ReferenceObserver, so callbacks receive it as a parameter instead
     * of holding it in a field. It fills "ratio" into the shared result intent and then finishes.
     */
    public static class ResultCallback extends ReferenceObserver<ResourcePickerActivity,Object>{
        public final Intent intent;

        public ResultCallback(ResourcePickerActivity reference, Intent intent) {
            super(reference);
            this.intent=intent;
        }

        @Override
        public void onReferenceNext(@NonNull ResourcePickerActivity reference, Object object) {
            if(object instanceof PathIcon){
                // The ratio is width over height as a float, for example 1200 by 800 gives 1.5.
                // The 1.0F factor forces float division, so 3 by 4 gives 0.75, not 0.
                intent.putExtra("ratio", 1.0F * ((PathIcon)object).getWidth() / ((PathIcon)object).getHeight());
            }else if(object instanceof PathIcon){
                intent.putExtra("ratio", 1.0F * ((PathIcon)object).getWidth() / ((PathIcon)object).getHeight());
            }else if(object instanceof DrawingLayer){
                intent.putExtra("ratio", 1.0F * ((DrawingLayer)object).getW() / ((DrawingLayer)object).getH());
            }else if(object instanceof Uri && intent.getIntExtra("rt",-1)==1){
                InputStream in=null;
                try {
                    in= AppContext.get().getContentResolver().openInputStream((Uri)object);
                    //获取图片大小
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    // Reads only the header dimensions, without allocating pixel memory for the
                    // bitmap.
                    options.inJustDecodeBounds=true;
                    BitmapFactory.decodeStream(in,null,options);
                    intent.putExtra("ratio", 1.0F * options.outWidth / options.outHeight);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }finally {
                    try {
                        if(null!=in){
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            reference.setResult(RESULT_OK,intent);
            reference.finish();
        }

        @Override
        public void onReferenceError(@NonNull ResourcePickerActivity reference, Throwable e) {
            // A load error still returns RESULT_OK with the selection and ratio 0, so the caller
            // cannot tell a failed load from an unmeasured one.
            reference.setResult(RESULT_OK,intent);
            reference.finish();
        }


    }

    @Override
    public void accept(Object o) {
        // Non-Material values fail the cast here. null is passed on and finishes with no
        // selection.
        finishWithSelection((Material)o);
    }

    @Override
    public void finish() {
        // Every exit path calls finish, including the callbacks and the close button, so each one
        // gets this fade-out transition.
        super.finish();
        overridePendingTransition(R.anim.fade, R.anim.fade_out);
    }

    /**
     * Pairs a fragment class with its arguments. Arguments may be null, as the "image" tabs pass.
     */
    public static class PickerEntry{
        public Class<? extends Fragment> fragmentClass;
        public Bundle arguments;

        public PickerEntry(Class<? extends Fragment> fragmentClass, Bundle arguments) {
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }
    }

    public static class PickerPagerAdapter extends FragmentPagerAdapter {

        public List<PickerEntry> entries;

        public PickerPagerAdapter(@NonNull FragmentManager fm, List<PickerEntry> entries) {
            // With this behavior only the visible tab is resumed, and the others stop at STARTED.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            // A null list becomes empty, so getCount returns 0 rather than throwing.
            this.entries = null==entries?new ArrayList<>():entries;
        }

        public Fragment createFragment(PickerEntry item){
            Fragment fragment=null;
            try {
                // Reflection needs a public no-arg constructor. If instantiation fails the trace
                // is printed and null is returned.
                fragment= item.fragmentClass.newInstance();
                fragment.setArguments(item.arguments);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return entries==null?0:entries.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The fragment is built fresh from the entry here. Its arguments are the entry's
            // Bundle, set before the fragment attaches.
            return createFragment(entries.get(position));
        }
    }

    public static class ListenerPagerAdapter extends PickerPagerAdapter{

        /**
         * Held weakly, so the adapter does not keep the listener alive. If the listener has been
         * collected, fragments receive a null callback.
         */
        public WeakReference<Consumer<Material>> listenerRef;

        public ListenerPagerAdapter(@NonNull FragmentManager fm, List<PickerEntry> entries, Consumer<Material> listener) {
            super(fm, entries);
            listenerRef=new WeakReference<>(listener);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Sets the callback only on PickerFragment instances, after the base class has built
            // and argumented the fragment.
            Fragment item=super.getItem(position);
            if(null!=item && item instanceof PickerFragment){
                ((PickerFragment)item).setCallback(listenerRef.get());
            }
            return item;
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.close){
            // Cancels without any result intent, unlike the selection path, which always sends
            // RESULT_OK.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void acceptEntry(String key, Object object) {
        // Hands each keyed entry to Dispatcher together with this activity.
        Dispatcher.dispatch(this,key,object);
    }

    @Override
    public boolean restoreState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        // Nothing is restored. After recreation, canCreate reads the state again from the
        // launching intent.
        return false;
    }

    @Override
    public boolean saveState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Removes the adapter and the tab strip's page listener before releasing the strip. Then
        // the view fields are nulled so the destroyed activity drops them.
        if(null!=viewPager){
            viewPager.setAdapter(null);
            viewPager.removeOnPageChangeListener(tabStrip);
            tabStrip.release();
        }
        viewPager=null;
        tabStrip=null;
        if (null != statusLayout) {
            statusLayout.release();
        }
        statusLayout=null;
        super.onDestroy();
    }
}
