/*
 * Base for fragments shown in a bottom panel. It inflates one view and keeps it across view
 * recreation. A click on the close view pops the fragment off its parent back stack. When the
 * hosting activity implements BottomFragmentListener, the fragment can ask it to show other
 * fragments. onCreateView runs readArguments, then createView only while no view is kept, then
 * initView on every pass. An optional shared map caches fragments by class name; it is accepted
 * only when isCacheEnabled returns true.
 */
package cn.quavatro.xinyu.module.drawing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.callback.BottomFragmentListener;

import cn.quavatro.xinyu.R;

import java.util.Map;

import app.core.NotificationHelper;

public abstract class BottomFragment extends Fragment implements View.OnClickListener {

    public View view;
    public Map<String, BottomFragment> fragments;

    /**
     * Detached fragments are skipped, because getParentFragmentManager throws when the fragment
     * has no fragment manager.
     */
    private void popSelf() {
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }

    public void readArguments(Bundle options) {

    }

    public void setFragments(Map<String, BottomFragment> fragments) {
        if (isCacheEnabled()) {
            this.fragments = fragments;
        }
    }

    public void showFragment(BottomFragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BottomFragmentListener) {
            ((BottomFragmentListener) activity).onBottomFragment(fragment);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            close();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses always receive a non-null bundle, which is empty when no arguments were set.
        readArguments(getArguments() == null ? new Bundle() : getArguments());
        if (view == null) {
            view = createView(inflater, container);
        }
        // A kept view may still sit in its previous container. It is removed first, because a view
        // that has a parent cannot be added to another one.
        ViewParent pa = view.getParent();
        if(pa != null && pa instanceof ViewGroup){
            ((ViewGroup) pa).removeView(view);
        }
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        fragments = null;
        view = null;
        super.onDestroy();
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initView(View view);

    public void close() {
        try {
            // The pop is posted to the helper's handler instead of run inline, so it happens after
            // the current click or callback returns.
            NotificationHelper.getInstance().getHandler().post(this::popSelf);
        } catch (Exception e) {
        }
    }

    public String getKey() {
        return getClass().getName();
    }

    // Returns the cached fragment for the class, creating and caching a new one when missing.
    public <T extends BottomFragment> T getOrCreateFragment(Class<? extends BottomFragment> c) {
        String key = c != null ? c.getName() : null;
        // Without a map (cache disabled, or after onDestroy) each call builds a new instance. A
        // null class gives a null key; the newInstance call then fails, the error is printed and
        // null is returned.
        T fragment = fragments != null ? (T) fragments.get(key) : null;
        if (fragment == null) {
            try {
                fragment = (T) c.newInstance();
                if (fragments != null) {
                    fragments.put(key, fragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    public boolean isCacheEnabled() {
        return false;
    }

    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        int res = getLayoutId();
        // Passing false leaves attaching to the fragment manager. A layout id of zero or less
        // returns null instead of inflating.
        return res > 0 ? inflater.inflate(res, container, false) : null;
    }
}
