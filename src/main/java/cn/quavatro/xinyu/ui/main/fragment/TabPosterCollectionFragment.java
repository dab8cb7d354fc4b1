/*
 * A poster collection tab with an extra button, id left, that shows only when the arguments carry
 * producer=true. Tapping it requests image permissions chosen by Android version. Once all are
 * granted, it opens the producer poster page in a plugin container. Other clicks go to the
 * parent's handler.
 */
package cn.quavatro.xinyu.ui.main.fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.producer.page.ProducerPosterPageFragment;
import cn.quavatro.xinyu.ui.plugin.PluginContainerActivity;
import cn.quavatro.xinyu.ui.poster.PosterCollectionFragment;

import java.util.List;

import app.resources.AppContext;

import app.toast.Alerts;

import plugin.PluginPageActivity;

public class TabPosterCollectionFragment extends PosterCollectionFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_recycler_view;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        Bundle arguments = getArguments();
        View left=rootView.findViewById(R.id.left);
        if(null!=left){
            left.setOnClickListener(this);
            // Missing arguments, or a producer flag that is missing or false, hide the button with
            // GONE.
            left.setVisibility(null==arguments||!arguments.getBoolean("producer",false)?View.GONE:View.VISIBLE );
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.left){
            String[] permissions;
            // From Android 13 (TIRAMISU) image access uses READ_MEDIA_IMAGES; earlier versions ask
            // for both external storage read and write.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            } else {
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            }
            // The callback forwards its results unchanged, together with the clicked view.
            PermissionRequester.request(getContext(), AppContext.getString(R.string.permission_tip_storage), false, (allGranted, grantPermissions, rejectPermissions, forbidPermission) -> onStoragePermissionResult(v,allGranted,grantPermissions,rejectPermissions,forbidPermission), permissions);
        }else {
            super.onClick(v);
        }
    }
    public final void onStoragePermissionResult(View v,boolean result,List granted,List reject, boolean alwaysDenied) {
        // The page opens only when every permission was granted, with the same arguments as the
        // home menu's producer_poster entry. A plain refusal does nothing, and a permanent denial
        // shows a toast.
        if(result) {
            PluginContainerActivity.startWithParams(getContext(), PluginPageActivity.class, ProducerPosterPageFragment.class.getName(), "id=2&name=早安问候", null, null, v);
        }else if(alwaysDenied){
            Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
        }
    }
}
