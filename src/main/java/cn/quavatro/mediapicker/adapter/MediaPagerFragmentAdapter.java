/*
 * Feeds a ViewPager2 with one MediaDataFragment per bucket in items. A fragment reads where, and
 * on the first page selected, when it is created, so both must be set before pages are built.
 * updateItems swaps the bucket list and redraws every page.
 */
package cn.quavatro.mediapicker.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cn.quavatro.mediapicker.fragment.MediaDataFragment;

import java.util.ArrayList;
import java.util.List;

import app.model.media.BucketEntity;

public class MediaPagerFragmentAdapter extends FragmentStateAdapter {
    public final List<BucketEntity> items = new ArrayList<>();
    /**
     * Raw list handed as is to the first page's fragment, so both share one list.
     */
    public ArrayList selected;
    public String where;

    public MediaPagerFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }



    public List<BucketEntity> getItems() {
        return items;
    }

    public void setWhere(String where) {
        this.where = where;
    }



    @NonNull
    @Override
    public Fragment createFragment(int position) {
        BucketEntity bucket = items.get(position);
        MediaDataFragment fragment = new MediaDataFragment();
        // for first page, set Selection data
        if(position==0)
        fragment.setSelectedItems(selected);
        // The fragment adds a bucket condition to where only when the id is non-zero.
        fragment.setArguments(MediaDataFragment.createArguments(where,bucket.getId()));
        return fragment;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateItems(List<BucketEntity> list) {
        // Clearing first makes items match the new list exactly; a null list makes addAll throw.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setSelected(ArrayList selected) {
        this.selected = selected;
    }

    public String getWhere() {
        return where;
    }


}
