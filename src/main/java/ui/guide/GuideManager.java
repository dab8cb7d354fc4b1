/*
 * Shows a guide only when the caller's version number is newer than the one recorded for that
 * guide class, then records the new number. Records live in private preferences keyed by a hash of
 * the guide's class name. The guide is built by reflection and started either right away or later,
 * by posting to a View or Handler passed as observer.
 */
package ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import app.resources.AppContext;

import app.util.HashUtils;

public class GuideManager {
    public final SharedPreferences prefs;

    public GuideManager() {
        prefs = AppContext.getContext().getSharedPreferences("app_guide_version",Context.MODE_PRIVATE);
    }

    public static void showOnView(Activity activity, View guideView, Class  guide, int versionCode, int storeVersion){
        showGuide(activity,guideView,guide,versionCode,storeVersion);
    }

    /**
     * Behaves the same as showOnView; the Handler path posts to this one.
     */
    public static void showOnHandler(Activity activity, View guideView, Class  guide, int versionCode, int storeVersion){
        showGuide(activity,guideView,guide,versionCode,storeVersion);
    }

    public static boolean showGuide(Activity activity, View guideView, Class<? extends BaseGuide> guide, int versionCode, int storeVersion){
        try {
            // newInstance needs an accessible no-argument constructor; failures are printed and
            // reported as false.
            BaseGuide baseGuide = guide.newInstance();
            baseGuide.attach(activity,guideView,versionCode,storeVersion);
            // attach must come before start because start reads the activity that attach stored.
            return baseGuide.start();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param guide 创建该引导的类
     * @param versionCode 当前版本号
     * @param observer 可监听的对象，接收 Handler,View
     */
    public boolean show(Activity activity, View guideView, Class<? extends BaseGuide> guide, int versionCode, Object observer){
        if(activity == null || guide == null){
            return false;
        }
        String guideCode = HashUtils.hash(guide.getName());
        // Returns -1 when nothing is stored, so any versionCode of 0 or more shows the guide the
        // first time.
        int storeVersion = prefs.getInt(guideCode,-1);
        // Example: with 2 stored and versionCode 3, the guide is shown and 3 is stored; a later
        // call with 3 is skipped because 3 is not greater than 3.
        if(versionCode > storeVersion){
            if(observer!=null && observer instanceof View){
                ((View) observer).post(()-> GuideManager.showOnView(activity,guideView,guide,versionCode,storeVersion));
            }else if(observer!=null && observer instanceof Handler){
                ((Handler)observer).post(()-> GuideManager.showOnHandler(activity,guideView,guide,versionCode,storeVersion));
            }else{
                GuideManager.showGuide(activity,guideView,guide,versionCode,storeVersion);
            }
            // The version is saved as soon as the show is scheduled, before a posted show has run
            // and even if it fails, so the guide is not offered again for this versionCode.
            prefs.edit().putInt(guideCode,versionCode).apply();
        }
        // Always returns false, whether or not a guide was scheduled.
        return false;
    }

    public boolean showWithoutView(Activity activity, Class<? extends BaseGuide> guide, int versionCode, Object observer){
        // Same as show with a null guideView, which reaches the guide's showGuides as its target.
        return show(activity,null,guide,versionCode,observer);
    }

}
