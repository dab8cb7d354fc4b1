/*
 * Runs an Android runtime permission request through a short-lived activity that can be started
 * from any Context, and reports the outcome to a PermissionUtils.Callback. The static request
 * method handles several cases without launching anything. If the module is disabled it returns
 * with no callback. A null context gets a failure callback. If everything is already granted, it
 * reports success at once. Otherwise it parks the callback in a static slot and starts this
 * activity, whose onCreate takes it over and asks the system. onRequestPermissionsResult sorts the
 * answers, calls the callback once and finishes the activity. The static slot holds one callback,
 * so a second request made before onCreate runs replaces the first one's callback.
 */
package cn.quavatro.core.module.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import manager.ModuleManager;

import module.PermissionModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.PermissionUtils;

public class EdPermissionsActivity extends Activity {
    private static final int REQUEST_CODE=102;
    private static PermissionUtils.Callback pendingCallback;
    private PermissionUtils.Callback callback;


    /**
     * Returns true as soon as any listed permission has shouldShowRequestPermissionRationale
     * false; a null or empty list gives false.
     */
    private boolean hasPermanentlyDenied(List<String> permissionsToRequest) {
        if(permissionsToRequest == null || permissionsToRequest.size() < 1) {
            return false;
        }
        int size =  permissionsToRequest.size();
        for (int i = 0; i < size; i++) {
            // 是否拒绝执行
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsToRequest.get(i))) {
                return true;
            }
        }
        return false;
    }



    public static void request(Context ctx, PermissionUtils.Callback callback, String...permissions)
    {
        if(ModuleManager.get(PermissionModule.class).isDisabled())
        {
            //模块被禁用时直接返回，不回调
            return ;
        }
        //ctx 为空时直接回调失败
        if(ctx == null)
        {
            if(callback != null){
                // Failure is reported as not granted, with empty granted and denied lists and no
                // permanent denial.
                callback.onResult(false,new ArrayList<>(),new ArrayList<>(),false);
            }
            return;
        }

        //查询权限
        if(PermissionUtils.checkPermissions(ctx,permissions))
        {
            if(callback != null){
                // A null permissions array is reported as an empty granted list rather than null.
                callback.onResult(true,permissions == null?new ArrayList<>():Arrays.asList(permissions),new ArrayList<>(),false);
            }
            return ;
        }

        //启动权限申请页面，失败时清除回调
        try {
            // The callback must be stored before startActivity, because onCreate reads it from
            // this static field, not from the Intent.
            EdPermissionsActivity.pendingCallback = callback;
            Intent intent = new Intent(ctx, EdPermissionsActivity.class);
            intent.putExtra("permissions", permissions);
            // NEW_TASK is required when ctx is not an Activity, such as an application or service
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }catch (Exception ex){
            // Clearing on failure stops a later, unrelated launch of this activity from picking up
            // and calling this callback.
            EdPermissionsActivity.pendingCallback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 接住必要的参数
        this.callback = pendingCallback;
        // The static slot is emptied at once so the callback belongs only to this instance.
        EdPermissionsActivity.pendingCallback = null;
        String[]perms = getIntent().getStringArrayExtra("permissions");
        if(this.callback == null)
        {
            // With no callback there is nothing to report, so the empty shell closes straight
            // away.
            finish();
        }
        else if(PermissionUtils.checkPermissions(this,perms))
        {
            this.callback.onResult(true,perms == null?new ArrayList<>():Arrays.asList(perms),new ArrayList<>(),false);
            this.callback = null;
            finish();
        }
        else
        {
            // Permissions may have been granted between request and onCreate, hence the second
            // check above before asking.
            ActivityCompat.requestPermissions(this, perms, REQUEST_CODE);
        }
    }

    @Override
    public void onDestroy() {
        //确保清空静态对象缓存
        this.callback = null;
        // Clears both references so the callback and what it captures are not kept alive past this
        // activity.
        EdPermissionsActivity.pendingCallback = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode != REQUEST_CODE){
            return;
        }
        if(this.callback == null)
        {
            //如果没保存, 直接关闭这个借来的shell即可
            finish();
            return;
        }


        // Empty permission names count as granted. For example, names ["", CAMERA] with results
        // [DENIED, GRANTED] put both in the granted list and report success. The first callback
        // argument is true only when the denied list is empty. The permanent-denial flag is
        // computed over the denied permissions alone.
        List<String> denial_permissions = new ArrayList<>();
        List<String> grant_permissions = new ArrayList<>();
        int count = permissions.length;
        for (int i = 0; i < count; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED || TextUtils.isEmpty(permissions[i])) {
                //有可能出现无效权限，直接算授权成功
                grant_permissions.add(permissions[i]);
            } else {
                denial_permissions.add(permissions[i]);
            }
        }

        //直接触发回调
        this.callback.onResult(denial_permissions.isEmpty(),grant_permissions,denial_permissions,hasPermanentlyDenied(denial_permissions));

        //确保干掉
        this.callback = null;
        //关闭壳子
        finish();
    }


}
