/*
 * Keeps at most one instance of each fragment class, keyed by its simple name and held weakly, and
 * uses these instances to show dialog fragments. get returns the live instance or creates one with
 * the no-argument constructor. The show methods skip a dialog that is already added or already
 * present under that tag. hideLoadingDialog dismisses the remembered loading dialog.
 */
package cn.quavatro.xinyu.module.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.xinyu.module.fragment.dialog.ConfirmDialogFragment;
import cn.quavatro.xinyu.module.fragment.dialog.LoadingDialogFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FragmentManage {

    private final Map<String, WeakReference<Fragment>> mFragmentReferences = new HashMap<>();

    public <T extends Fragment> T get(Class<T> cls) {
        if (null == cls) return null;
        T fragment = null;
        String fragmentTag = cls.getSimpleName();
        // A collected fragment leaves null here, so a new instance replaces it under the same
        // name.
        if (mFragmentReferences.containsKey(fragmentTag))
            fragment = (T) mFragmentReferences.get(fragmentTag).get();
        if (null == fragment) {
            try {
                fragment = cls.newInstance();
                mFragmentReferences.put(fragmentTag, new WeakReference<>(fragment));
            } catch (Exception e) {
                ELog.e("newInstance error:" + e.getLocalizedMessage());
            }
        }
        return fragment;
    }

    public void showDialogFragment(FragmentManager fm, Class<? extends DialogFragment> cls, Bundle bundle) {
        try {
            DialogFragment fragment = get(cls);
            if (null == fragment || fragment.isAdded()) return;
            // The simple name is also the tag passed to show, so a dialog of this class already in
            // the manager blocks a second one.
            if (null != fm.findFragmentByTag(cls.getSimpleName())) return;
            fragment.setArguments(bundle);
            fm.beginTransaction().remove(fragment).commit();
            fragment.show(fm, cls.getSimpleName());
        } catch (Exception e) {
            ELog.e("showDialogFragment error:" + e.getLocalizedMessage());
        }
    }

    public void showConfirmDialog(FragmentManager fm, String title, String message, String positive, String negative, DialogInterface.OnClickListener listener) {
        ConfirmDialogFragment fragment = get(ConfirmDialogFragment.class);
        // An instance made here is not stored, so get will not return it later.
        if (null == fragment) fragment = new ConfirmDialogFragment();
        if (fragment.isAdded()) return;
        if (null != fm.findFragmentByTag(ConfirmDialogFragment.class.getSimpleName())) return;
        fragment.setArguments(ConfirmDialogFragment.getBundle(title, message, positive, negative));
        fragment.setOnClickListener(listener);
        fm.beginTransaction().remove(fragment).commit();
        fragment.show(fm, ConfirmDialogFragment.class.getSimpleName());
    }

    public void showLoadingDialog(FragmentManager fm) {
        ELog.w("showLoadingDialog");
        showDialogFragment(fm, LoadingDialogFragment.class, null);
    }

    public void hideLoadingDialog() {
        LoadingDialogFragment fragment = null;
        if (mFragmentReferences.containsKey(LoadingDialogFragment.class.getSimpleName()))
            fragment = (LoadingDialogFragment) mFragmentReferences.get(LoadingDialogFragment.class.getSimpleName()).get();
        ELog.w("hideLoadingDialog:" + fragment);
        if (null == fragment) return;
        fragment.dismissAllowingStateLoss();
    }

    public void clear() {
        // Drops the references only; fragments already shown stay where they are.
        mFragmentReferences.clear();
    }

}
