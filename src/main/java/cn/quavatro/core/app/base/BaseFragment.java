/*
 * Base fragment that inflates its layout, restores a title kept in the instance state, and hands
 * state saving and restoring to StateHelper with its toString as scope. Views are initialised in
 * onCreateView, and StateHelper restoration follows later in onViewCreated.
 */
package cn.quavatro.core.app.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import state.StateHelper;
import state.StatefulPage;

/**
 * base fragment
 */
public abstract class BaseFragment extends Fragment implements StatefulPage {
    /**
     * Saved under "fragment_title" in onSaveInstanceState and read back in onCreateView.
     */
    public String title;

    @Override
    public boolean isStateRestored() {
        return StateHelper.isStateRestored(this);
    }

    @Override
    public boolean saveState(Bundle outState, String scope) {
        return StateHelper.saveState(this, outState, scope);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before createContentView, so initViews already sees the restored title.
            this.title = savedInstanceState.getString("fragment_title", null);
        }
        View view = this.createContentView(inflater, viewGroup);
        // initViews receives null when getLayoutId is not positive.
        this.initViews(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        this.saveState(outState, this.toString());
        outState.putString("fragment_title", this.title);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the views exist; savedInstanceState is null on first creation.
        this.restoreState(savedInstanceState);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        StateHelper.restoreState(this, savedInstanceState);
    }

    public String getDisplayTitle() {
        // A null or empty title falls back to the class name, for example "com.x.HomeFragment".
        return TextUtils.isEmpty(this.title) ? this.getClass().getName() : this.title;
    }

    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup) {
        int layoutId = this.getLayoutId();
        if (layoutId > 0) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            return inflater.inflate(layoutId, viewGroup, false);
        }

        return null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initViews(View view);
}
