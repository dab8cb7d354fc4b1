/*
 * Base fragment that wraps its content view for a circular reveal when it is created and plays the
 * reveal again when the view is destroyed, passing the fragment arguments to both steps.
 */
package cn.quavatro.xinyu.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.app.base.BaseFragment;

import app.toast.CircularReveal;

public abstract class CircularRevealFragment extends BaseFragment {

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView so getView still returns the view to animate.
        CircularReveal.playViewRevealAnimation(getView(),getArguments());
        super.onDestroyView();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return CircularReveal.prepareViewReveal(super.createContentView(inflater, container),getArguments());
    }

    /**
     * The exit reveal in onDestroyView reads this same arguments bundle, so removing the keys also
     * affects it.
     */
    public void removeRevealArguments(){
        Bundle extras=getArguments();
        if(extras!=null) {
            extras.remove("_x");
            extras.remove("_y");
        }
    }
}
