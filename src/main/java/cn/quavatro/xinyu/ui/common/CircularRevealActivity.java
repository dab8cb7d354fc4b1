/*
 * Base activity that prepares a circular reveal when its views are set up and plays it again when
 * the user backs out. A flag ignores repeated back presses while the exit reveal runs; if another
 * back callback is enabled or the animation does not play, normal back handling runs instead.
 */
package cn.quavatro.xinyu.ui.common;

import android.content.Intent;

import androidx.activity.OnBackPressedDispatcher;

import cn.quavatro.core.app.base.BaseActivity;

import app.toast.CircularReveal;

public abstract class CircularRevealActivity extends BaseActivity {

    /**
     * Reset in initViews and set once the exit reveal starts.
     */
    public boolean backPressHandled=false;

    @Override
    public void initViews() {
        backPressHandled=false;
        CircularReveal.prepareActivityReveal(this);
    }

    public void removeRevealExtras(){
        Intent intent=getIntent();
        if(intent!=null) {
            intent.removeExtra("_x");
            intent.removeExtra("_y");
        }
    }

    @Override
    public void onBackPressed() {
        if(backPressHandled){
            return;
        }
        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        // The reveal is tried only when no back callback is enabled on the dispatcher, so
        // registered callbacks keep priority.
        if(dispatcher!=null && !dispatcher.hasEnabledCallbacks() && CircularReveal.playActivityRevealAnimation(this)){
            backPressHandled=true;
        } else {
            super.onBackPressed();
        }
    }
}
