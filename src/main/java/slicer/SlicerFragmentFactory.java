package slicer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.producer.MediaPageFragmentFactory;
import cn.quavatro.xinyu.module.plugin.slicer.page.SlicerPageFragment;
import cn.quavatro.xinyu.module.plugin.slicer.page.SlicerRecordFragment;

/**
 * Builds the slicer's pages: the slicing page, given the image uri as path (its "url" argument),
 * and the page of earlier slicings.
 */
public class SlicerFragmentFactory extends MediaPageFragmentFactory {

    @Override
    public Fragment createFragment(String className, String path, String host, Bundle args) {
        if (SlicerPageFragment.class.getName().equals(className)) {
            SlicerPageFragment fragment = new SlicerPageFragment();
            Bundle bundle = args == null ? new Bundle() : args;
            bundle.putString("url", path);
            fragment.setArguments(bundle);
            return fragment;
        }
        if (SlicerRecordFragment.class.getName().equals(className)) {
            SlicerRecordFragment fragment = new SlicerRecordFragment();
            fragment.setArguments(args);
            return fragment;
        }
        return null;
    }
}
