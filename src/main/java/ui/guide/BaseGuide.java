/*
 * Runs a queue of highlight guides over an activity, one after another. attach stores the activity
 * weakly and calls the subclass's showGuides. start then shows the first queued guide, with this
 * object registered as that guide's callback so its onDismiss shows the next. When the queue is
 * empty or the activity has been collected, release dismisses what is left and drops the activity
 * reference.
 */
package ui.guide;

import android.app.Activity;
import android.view.View;

import cn.quavatro.guideview.Component;
import cn.quavatro.guideview.Guide;
import cn.quavatro.guideview.GuideBuilder;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public  abstract class BaseGuide implements GuideBuilder.OnVisibilityChangedListener {

    /**
     * Guides waiting to be shown; showNext removes each from the front, so the guide on screen is
     * no longer in this list.
     */
    public final List<Guide> guides = new ArrayList<>();
    public WeakReference<Activity> activityRef;
    public WeakReference<View> viewRef;
    public Guide currentGuide;

    public void addGuide(Guide guide){
        // Null and already-queued guides are ignored, so adding the same guide twice shows it only
        // once.
        if(guide!=null && !guides.contains(guide)){
            guides.add(guide);
        }
    }

    public GuideBuilder createGuide(View target, int shape, Component ... components){
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(target).setAutoDismiss(true).setHighlightShape(shape).setAlpha(150);
        if(components!=null&&components.length>0){
            for (Component component:components){
                builder.addComponent(component);
            }
        }
        return builder;
    }

    public void clearGuides(){
        for (Guide guide:guides) {
            // The callback is cleared before dismissing so that this object's onDismiss is not
            // reached and cannot advance to another guide while the queue is being emptied.
            guide.setCallback(null);
            guide.dismiss();
        }
        guides.clear();
    }

    public void release(){
        // currentGuide has already been removed from guides, so release only forgets it and does
        // not dismiss it.
        currentGuide = null;
        if(activityRef!=null){
            activityRef.clear();
        }
        for (Guide guide:guides) {
            guide.setCallback(null);
            guide.dismiss();
        }
        guides.clear();
    }

    public void dismissCurrent(){
        if(currentGuide!=null){
            currentGuide.dismiss();
        }
    }

    public abstract void showGuides(Activity activity,View target,int versionCode,int storeVersion);

    public final void attach(Activity activity,View target,int versionCode,int storeVersion){
        if(activity!=null){
            if(activityRef!=null){
                activityRef.clear();
            }
            activityRef = new WeakReference<>(activity);
            showGuides(activity,target,versionCode,storeVersion);
        }
    }

    public final boolean showNext(){
        currentGuide = null;
        // activityRef is read without a null check, so attach must have run with a non-null
        // activity before start or showNext.
        Activity activity = activityRef.get();
        if(guides.size()>0 && activity!=null){
            currentGuide = guides.remove(0);
            currentGuide.setCallback(this);
            currentGuide.show(activity);// 显示
            return true;
        }
        // Running out of guides, or losing the activity, ends the sequence and releases
        // everything, and the caller sees false.
        release();
        return false;
    }
    public boolean start(){
        return showNext();
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onDismiss() {
        showNext();
    }
}
