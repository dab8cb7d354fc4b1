/*
 * A base fragment that inflates its layout once and keeps that view for later onCreateView calls.
 * The first onResume after inflation runs initData once. It also reports page start and end to
 * Baidu Mobile Stats (StatService) on resume, pause and hide/show. Subclasses supply the layout
 * id, build widgets in initView and load content in initData.
 */
package cn.quavatro.base.core.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.quavatro.base.BaseApp;

import com.baidu.mobstat.StatService;

public abstract class BaseFragment extends Fragment {

    protected Activity mCtx;
    protected String TAG;
    protected View mView;
    /**
     * Set true when a view is inflated and cleared by the next onResume, so initData runs once per
     * inflated view rather than on every resume.
     */
    protected boolean mIsLoadData;
    protected LayoutInflater mInflater;

    public BaseFragment() {
        this.mInflater = null;
    }

    public String getPageName() {
        return this.TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.mCtx = getActivity();
        this.TAG = getClass().getSimpleName();
        this.mInflater = inflater;
        // A retained mView is returned as is, so initView does not run again when the fragment's
        // view is recreated.
        if (this.mView == null) {
            // Inflated with no parent, so the view is not attached here and the container does the
            // attaching.
            this.mView = inflater.inflate(getLayoutId(), null);
            this.mIsLoadData = true;
            try {
                // Detaches the view if it already has a parent; any exception here is ignored.
                ViewGroup parent = (ViewGroup) this.mView.getParent();
                if (parent != null) {
                    parent.removeView(this.mView);
                }
            } catch (Exception unused) {
            }
            // Runs after mCtx, TAG and mInflater are set, so initView can use them.
            initView(container, savedInstanceState);
        }
        return this.mView;
    }

    public void onDestroy() {
        this.mCtx = null;
        this.mInflater = null;
        View view = this.mView;
        if (view != null) {
            // A null parent makes this cast-and-remove throw, and the catch lets teardown
            // continue.
            try {
                ((ViewGroup) view.getParent()).removeView(this.mView);
            } catch (Exception unused) {
            }
            this.mView.destroyDrawingCache();
        }
        // Clearing mView makes the next onCreateView inflate afresh.
        this.mView = null;
        super.onDestroy();
    }

    public void onFragmentResume() {
        // getPageName() returns the simple class name set in onCreateView; appending "" turns a
        // null name into the text "null".
        StatService.onPageStart(BaseApp.getApp().getApplicationContext(), getPageName() + "");
    }

    public void onFragmentPause() {
        StatService.onPageEnd(BaseApp.getApp().getApplicationContext(), getPageName() + "");
    }

    public void onResume() {
        super.onResume();
        if (this.mIsLoadData) {
            this.mIsLoadData = false;
            initData();
        }
        // Stats page start is reported on every resume, after any one-time data load.
        onFragmentResume();
    }

    public void onPause() {
        super.onPause();
        onFragmentPause();
    }

    /**
     * Show/hide transactions do not trigger onResume or onPause, so the stats page start and end
     * are reported here instead.
     */
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onFragmentPause();
        } else {
            onFragmentResume();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initView(ViewGroup container, Bundle savedInstanceState);
}
