/*
 * Static helpers for app-level actions: clipboard copy, package checks, reading this app's
 * version, and launching web links, files, APK installs and other apps through intents. installAPK
 * and openFile first run chmod 644 on the file. They then pass a Uri from BaseApp.getFileUri, with
 * a read grant on Android N and later. openWeb and openApp add FLAG_ACTIVITY_NEW_TASK only for
 * non-Activity contexts, while installAPK and openFile always add it. The launch helpers catch
 * failures and report them as a false result.
 */
package cn.quavatro.base.utills;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import cn.quavatro.base.BaseApp;

import java.io.File;
import java.io.IOException;

public class AppUtil {

    public static void copy(Context context, String text) {
        // getSystemService can return null, and in that case the copy is skipped.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = ClipData.newPlainText("quavatro_copy", text);
            clipboard.setPrimaryClip(clipData);
        }
    }

    public static boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            // A missing package makes getPackageInfo throw; the stack trace is logged and the
            // method returns false.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }
    public static boolean checkPackage(Context context, String packageName){
        // Null or empty names are rejected before any PackageManager lookup.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context){
        if(context!=null){
            try {
                // Reads the int versionCode of this app's own package; a null context or a failed
                // lookup gives 0.
                PackageInfo pkg=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return pkg.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }
        return 0;
    }

    public static String getVersionName(Context context){
        if(context!=null){
            try {
                // A null context or a failed lookup gives an empty name instead of null.
                PackageInfo pkg=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return pkg.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
        return "";
    }

    public static boolean openWeb(Context context, String url){
        try{
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            Toast.makeText(context,"未找到对应程序！",Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public static boolean installAPK(Context context, File file){
        try{
            Intent install=new Intent(Intent.ACTION_VIEW);
            // Makes the file world-readable before it is handed to another app.
            chmodReadable(file);
            install.setDataAndType(BaseApp.getApp().getFileUri(file),"application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From N on, the receiving app needs an explicit read grant for the Uri.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(install);
            return true;
        }catch (Exception e){
            Log.d("MENG_TAG","安装APP出错："+e.getLocalizedMessage());
            // If launching fails on O or later and this app may not request installs, a toast
            // appears and the user is sent to the unknown-sources settings screen for this
            // package. A failure to open that screen is ignored, and false is still returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !canInstall) {
                    ToastUtil.s("请赋予APP安装权限!");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try{
                        context.startActivity(intent);
                    }catch (Exception t){}
                }
            }
        }
        return false;
    }

    public static boolean command(String[] command) {
        try {
            ProcessBuilder pb = new ProcessBuilder(command);
            // The process is started without waiting for it or reading its output, so true only
            // means that start did not throw IOException.
            pb.start();
            return true;
        } catch (IOException ex) {}
        return false;
    }

    /**
     * Makes the file readable by other apps (chmod 644) and waits for the command to end.
     */
    private static void chmodReadable(File file) {
        try {
            String command[]={"chmod", "644", file.toString()};
            ProcessBuilder pb = new ProcessBuilder(command);
            Process p = pb.start();
            try {
                p.waitFor();
            } catch (InterruptedException ie) {
                // An interrupt restores the thread's interrupt flag rather than swallowing it, and
                // destroy runs in every case to release the process.
                Thread.currentThread().interrupt();
            } finally {
                p.destroy();
            }
        } catch (IOException ex) {}
    }

    public static boolean openFile(Context context, File file,String type){
        // chmodReadable handles its own IOException, so a chmod failure never reaches the toast
        // below.
        chmodReadable(file);
        try{
            Intent intent=new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(BaseApp.getApp().getFileUri(file), type);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            ToastUtil.s("找不到对应程序，文件打开失败!");
        }
        return false;
    }

    public static boolean openApp(Context context, String pkg){
        try {
            // Any exception during the lookup or the launch ends in false.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        }catch (Exception e){}
        return false;
    }
}
