/*
 * Host activity for plugin fragments. The static starters build the intent through
 * FragmentHandlerActivity.createIntent, aimed at this class, attach the view that a circular
 * reveal starts from, and choose the window transition. onActivityResult passes results on to
 * SocialManager. onBackPressed plays the reveal animation in reverse instead of the default back
 * handling, and the backPressPending flag ignores further presses while it runs.
 */
package cn.quavatro.xinyu.ui.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.Nullable;

import cn.quavatro.social.SocialManager;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.R;

import app.toast.CircularReveal;

public class PluginContainerActivity extends FragmentHandlerActivity {


    public boolean backPressPending = false;
    /**
     * Starts with an empty title and plugin key and with no description or extras.
     */
    public static void start(Context context, Class<? extends FragmentHandlerActivity.FragmentFactory> fragmentClass, View clickView){
        startWithParams(context, fragmentClass, "", null, "", null, clickView);
    }

    public static void startWithParams(Context context, Class<? extends FragmentHandlerActivity.FragmentFactory> fragmentClass, String title, String desc, String pluginKey, Bundle extra, View clickView){
        final Intent intent = FragmentHandlerActivity.createIntent(context, fragmentClass, title, desc, pluginKey, extra, PluginContainerActivity.class);
        // A non-activity context must start the activity in a new task.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(CircularReveal.putRevealFromView(intent, clickView));
        if(context instanceof Activity){
            // When a reveal will play from clickView, the system transition is switched off so the
            // two animations do not overlap. Otherwise the activity slides in from the right.
            if(clickView != null && CircularReveal.isRevealEnabled()) {
                ((Activity) context).overridePendingTransition(0, 0);
            } else {
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }


    @Override
    public int getLayoutResId(){
        return R.layout.activity_plugin_container;
    }

    @Override
    public void setupViews() {
        // The flag is cleared whenever the views are set up.
        backPressPending = false;
        CircularReveal.prepareActivityReveal(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to SocialManager so it receives the callbacks of the flows it
        // started.
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (backPressPending) {
            return;
        }
        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        // Default back handling runs when there is no dispatcher, when a registered callback is
        // enabled, or when the reveal animation does not start.
        if (dispatcher == null || dispatcher.hasEnabledCallbacks() || !CircularReveal.playActivityRevealAnimation(this)) {
            super.onBackPressed();
            return;
        }
        // Later presses are ignored from here on, since the animation is already running.
        backPressPending = true;
    }
}
