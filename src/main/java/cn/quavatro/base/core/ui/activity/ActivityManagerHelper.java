/*
 * Keeps a process-wide list of open activities in the order they were added, fed by BaseActivity's
 * onCreate and onDestroy. Callers can use it to find the newest one, check whether an activity of
 * a given class is still alive, or finish them all.
 */
package cn.quavatro.base.core.ui.activity;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityManagerHelper {
    private static ActivityManagerHelper mActivityManager;
    private ArrayList<Activity> mActivityList = new ArrayList();

    private ActivityManagerHelper() {
    }

    public static ActivityManagerHelper getInstance() {
        if (mActivityManager == null) {
            mActivityManager = new ActivityManagerHelper();
        }
        return mActivityManager;
    }

    /**
     * The newest added activity is the last list element; returns null when the list is empty.
     */
    public Activity getTopActivity(){
        if(mActivityList.size()<1){
            return null;
        }
        return mActivityList.get(mActivityList.size()-1);
    }

    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    public boolean activityIsRun(Class<?> c){
        for(Activity act : mActivityList){
            if(act!=null && !act.isFinishing()){
                if(c.isInstance(act)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finishes each activity that is not already finishing, then drops the list and the singleton,
     * so the next getInstance starts empty.
     */
    public void removeAllActivity() {
        for (Activity activity : this.mActivityList) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivityList.clear();
        mActivityManager = null;
    }
}
