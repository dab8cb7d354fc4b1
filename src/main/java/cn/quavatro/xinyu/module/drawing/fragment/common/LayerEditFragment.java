/*
 * Hosts a pager of layer lists, one LayerEditPagerFragment page for each entry of the
 * simple_edit_layer_types array, and picks the starting page from the "type" argument.
 * createArguments builds that argument; getIndex matches it against the adapter's types. The
 * adapter is created lazily, shared by getIndex and createAdapter, and dropped in onDestroy.
 */
package cn.quavatro.xinyu.module.drawing.fragment.common;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerViewPagerFragment;
import cn.quavatro.xinyu.module.drawing.fragment.common.pager.LayerEditPagerFragment;

import app.display.DisplayUtils;

public class LayerEditFragment extends BottomLayerViewPagerFragment {

    public LayerEditFragmentPagerAdapter pagerAdapter;

    /**
     * createAdapter runs first because types lives on the adapter. The search starts at index 1,
     * so both a match at 0 and no match return 0; for example, with types {text, image}, "image"
     * gives 1 and "video" gives 0.
     */
    @Override
    public int getIndex() {
        String type = "text";
        if(getArguments() != null){
            type = getArguments().getString("type","text");
        }
        createAdapter();
        for (int i = 1; i < pagerAdapter.types.length; i++) {
            if (TextUtils.equals(pagerAdapter.types[i], type)){
                return i;
            }
        }
        return 0;
    }

    @Override
    public PagerAdapter createAdapter() {
        if(pagerAdapter==null){
            // Passes false, so every page hides locked layers.
            pagerAdapter = new LayerEditFragmentPagerAdapter(getChildFragmentManager(), false);
        }
        return pagerAdapter;
    }

    @Override
    public void onDestroy() {
        pagerAdapter = null;
        super.onDestroy();
    }

    /**
     * names and types are read in parallel by position. getCount follows types, so names needs at
     * least as many entries or getPageTitle throws.
     */
    public static class LayerEditFragmentPagerAdapter extends FragmentPagerAdapter implements BottomLayerViewPagerFragment.Releasable {

        public final String[] names = DisplayUtils.getResources().getStringArray(R.array.simple_edit_layer_names);
        public final String[] types = DisplayUtils.getResources().getStringArray(R.array.simple_edit_layer_types);

        public boolean showLocked=false;

        public LayerEditFragmentPagerAdapter(@NonNull FragmentManager fm,boolean showLocked) {
            // Only the page currently shown is moved to the resumed state.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.showLocked=showLocked;
        }

        @Override
        public void release() {

        }

        @Override
        public int getCount() {
            return types.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page receives its type through its arguments and the lock setting through a
            // setter before it is added.
            Bundle bundle = new Bundle();
            bundle.putString("type",types[position]);
            LayerEditPagerFragment fragment = new LayerEditPagerFragment();
            fragment.setArguments(bundle);
            fragment.setShowLocked(showLocked);
            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return names[position];
        }
    }

    public static Bundle createArguments(String type){
        // A null or empty type falls back to "text", the same default that getIndex uses.
        if(TextUtils.isEmpty(type)){
            type = "text";
        }
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        return bundle;
    }
}
