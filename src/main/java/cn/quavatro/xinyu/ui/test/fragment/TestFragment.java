/*
 * Writes a debug log line for each Fragment lifecycle callback from attach to detach, tagged with
 * the concrete subclass name, so any subclass is traced just by extending this class. Creation
 * messages come after the super call, except onCreateView.
 */
package cn.quavatro.xinyu.ui.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.ui.fragment.BaseFragment;

public abstract class TestFragment extends BaseFragment {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ELog.d("onAttach:"+getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ELog.d("onCreate:"+getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logged before delegating, so this line comes ahead of anything BaseFragment's view
        // creation does or logs.
        ELog.d("onCreateView:"+getName());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ELog.d("onDestroyView:"+getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ELog.d("onDestroy:"+getName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ELog.d("onDetach:"+getName());
    }

    /**
     * Uses the runtime class rather than this one, so a TestFragment1 instance logs as
     * "onCreate:TestFragment1".
     */
    public String getName(){
        return getClass().getSimpleName();
    }
}
