/*
 * Base for screens made of a recycler list inside a status layout that can switch to loading,
 * error or empty pages. initViews looks up both views and lets subclasses configure them. It then
 * routes item clicks and long clicks to this fragment, which passes them to a shared
 * PosterActionHandler. That handler also gets the first chance at activity results.
 */
package cn.quavatro.xinyu.ui.common;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.status.layout.StatusFrameLayout;
import cn.quavatro.xinyu.R;

import app.export2.PosterActionHandler;

import app.menu.ViewSwitcher;

import app.page.StatePageView;

public abstract class StatusRecyclerFragment extends BaseFragment implements CustomRecyclerView.OnLoadListener {

    public StatusFrameLayout statusLayout;
    public CustomRecyclerView recyclerView;
    public final PosterActionHandler delegate = new PosterActionHandler();

    @Override
    public int getLayoutId() {
        return R.layout.item_stage_recycler;
    }

    @Override
    public void initViews(View view) {
        this.statusLayout = view.findViewById(R.id.status);
        this.recyclerView = view.findViewById(R.id.recycler);
        configureStatusViews(statusLayout);
        configureRecycler(recyclerView);
        recyclerView.setOnItemClickListener(this);
    }

    public abstract void configureRecycler(CustomRecyclerView recycler);

    public void scheduleRecyclerAnimation() {
        // The null check is needed because the recycler is only set once initViews has run.
        if (recyclerView != null) recyclerView.scheduleLayoutAnimation();
    }

    public FragmentActivity goBack() {
        FragmentActivity activity = getActivity();
        // Returns the activity it acted on, or null when the fragment is detached and nothing was
        // done.
        if (activity != null) activity.onBackPressed();
        return activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The base handling runs only when the delegate reports that the result is not its own.
        if(!delegate.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(RecyclerView recycler, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        delegate.onItemAction(this, recycler, view, holder, position, x, y);
    }

    @Override
    public boolean onLongClick(RecyclerView recycler, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return delegate.showContributeMenu(this, recycler, view, holder, position, x, y);
    }


    /**
     * Each page is registered under a key equal to its state name. Subclasses can override this
     * method to add or replace pages.
     */
    public void configureStatusViews(@NonNull ViewSwitcher statusLayout) {
        statusLayout.addPage("loading" , StatePageView.createState("loading", 0));
        statusLayout.addPage("error" , StatePageView.createState("error", 0));
        statusLayout.addPage("empty" , StatePageView.createState("empty", 0));
    }
}
