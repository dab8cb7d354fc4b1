/*
 * Activity that hosts a fragment handler in a layout with a title bar and back button, with a
 * circular reveal on entry and exit. The static launch builds the intent, attaches the reveal
 * origin from the tapped view and picks the window transition. Back presses go through the exit
 * reveal once, guarded by backHandled, and every activity result is also forwarded to
 * SocialManager.
 */
package cn.quavatro.xinyu.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.Nullable;

import cn.quavatro.social.SocialManager;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.R;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.toast.CircularReveal;

public class CommonActivity extends FragmentHandlerActivity implements View.OnClickListener {
    /**
     * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start one. dropView may be
     * null; with a drop view and reveal enabled the window transition is turned off so only the
     * reveal shows, and otherwise a right-to-left slide is used.
     */
    public static void launch(Context context, Class<? extends FragmentHandlerActivity.FragmentHandler> fragment, String title, String subTitle, String action, Bundle extras, @Nullable View dropView) {
        Intent intent=FragmentHandlerActivity.createIntent(context,fragment,title,subTitle,action,extras,CommonActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(CircularReveal.putRevealFromView(intent,dropView));
        if(context instanceof Activity){
            if(dropView!=null && CircularReveal.isRevealEnabled()){
                ((Activity) context).overridePendingTransition(0,0);
            } else {
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    public TextView titleView;
    /**
     * Set once the exit reveal starts, so further back presses are ignored.
     */
    public boolean backHandled=false;

    @Override
    public void initViews() {
        super.initViews();
        backHandled=false;
        CircularReveal.prepareActivityReveal(this);
        titleView=findViewById(R.id.title);
        // The layout must contain a back view, since the lookup result is used without a null
        // check.
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base class on every call, whatever the base did with the result.
        SocialManager.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onBackPressed() {
        if(backHandled){
            return;
        }
        OnBackPressedDispatcher dispatcher= getOnBackPressedDispatcher();
        if(dispatcher!=null && !dispatcher.hasEnabledCallbacks() && CircularReveal.playActivityRevealAnimation(this)){
            backHandled=true;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps the ClickGuard service judges too fast are dropped, so a double tap cannot trigger
        // back twice.
        if(ServiceLocator.get(ClickGuard.class).isFastClick()){
            return;
        }
        if(view.getId()==R.id.back){
            onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common;
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Resolves the string resource for the title bar as well; calls made before initViews only
        // set the window title because titleView is still null.
        if(titleView!=null && getResources().getString(titleId)!=null){
            titleView.setText(getResources().getString(titleId));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if(titleView!=null && title!=null){
            titleView.setText(title);
        }
    }
}
