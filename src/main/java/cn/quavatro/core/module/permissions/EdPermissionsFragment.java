/*
 * Does the same request-and-report work as a headless fragment inside an existing
 * FragmentActivity. A caller passes a callback to requestWithCallback, which issues the system
 * request under this fragment's request code. onRequestPermissionsResult splits the answers into
 * granted and denied lists, invokes the callback once, clears it and removes the fragment from its
 * manager. The fragment has no view and is retained across configuration changes, so the stored
 * callback survives an activity recreation while the request is open.
 */
package cn.quavatro.core.module.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import util.PermissionUtils;

public class EdPermissionsFragment extends Fragment {
    private static final int REQUEST_CODE=102;
    private PermissionUtils.Callback callback;


    /**
     * 申请是否被拒绝业务
     *
     * @param permissionsToRequest
     *            需要申请但未赋予的权限列表
     * @return true 存在权限申请被彻底拒绝了, 否则返回false
     */
    public boolean hasPermanentlyDenied(List<String> permissionsToRequest) {
        // A detached fragment has no activity to query, so it returns false instead of checking
        // rationale; otherwise any permission without a rationale makes the result true.
        FragmentActivity activity = this.getActivity();
        // 长度不对或activity 已经为空了
        if (permissionsToRequest == null || permissionsToRequest.size() < 1
                || activity == null) {
            return false;
        }
        boolean hasPermanentlyDenied = false;
        int size =  permissionsToRequest.size();
        for (int i = 0; i < size; i++) {
            // 是否拒绝执行
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this.getActivity(), permissionsToRequest.get(i))) {
                hasPermanentlyDenied = true;
                break;
            }

        }
        return hasPermanentlyDenied;
    }

    //如果需要执行回调，则使用该方法。否则，直接调用方法requestPermissions
    public void requestWithCallback(String[]permissions, PermissionUtils.Callback callback){
        // Only one callback is held; calling again before a result arrives replaces the earlier
        // one.
        this.callback = callback;
        // Using the fragment's own requestPermissions routes the answer to this fragment's
        // onRequestPermissionsResult rather than the activity's.
        super.requestPermissions(permissions,REQUEST_CODE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不会被页面重生移除
        setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }


        // No callback means the plain requestPermissions path was used, so the fragment only
        // removes itself.
        if(this.callback == null){
            //这里手动移除自己
            try {
                FragmentManager fm = this.getFragmentManager();
                // Removal commits synchronously and allows state loss, so it also works after the
                // host saved its state; any exception from the transaction is ignored.
                if(fm != null && !fm.isDestroyed()){
                    //移除自己
                    fm.beginTransaction().remove(this).commitNowAllowingStateLoss();
                }
            }catch (Exception ex){ }
            return;
        }

        List<String> denial_permissions = new ArrayList<>();
        List<String> grant_permissions = new ArrayList<>();
        int count = permissions.length;
        for (int i = 0; i < count; i++) {
            // An empty permission name is counted as granted, exactly as in the activity version.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED || TextUtils.isEmpty(permissions[i])) {
                //有可能出现无效权限，直接算授权成功
                grant_permissions.add(permissions[i]);
            } else {
                denial_permissions.add(permissions[i]);
            }
        }
        //执行回调
        this.callback.onResult(denial_permissions.isEmpty(),grant_permissions,denial_permissions,hasPermanentlyDenied(denial_permissions));

        // Clearing before removal ensures a repeated result for this code cannot call the same
        // callback twice.
        this.callback = null;
        //这里手动移除自己
        try {
            FragmentManager fm = this.getFragmentManager();
            if(fm != null && !fm.isDestroyed()){
                //移除自己
                fm.beginTransaction().remove(this).commitNowAllowingStateLoss();
            }
        }catch (Exception ex){ }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null keeps the fragment invisible; it exists only to receive permission
        // results.
        return null;
    }
}
