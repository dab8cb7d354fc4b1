/*
 * Shows a plugin page whose poster buckets are read from stored config under integrationKey, with
 * one pager page and one tab per bucket. initView must run before loadData, because loadData and
 * the Observer callbacks use statusLayout, pagerAdapter and the inflated toolbars. loadData shows
 * the loading page and subscribes this fragment to the config read. onNext fills the pager and
 * picks the toolbar, while onError shows the error page, whose reload button comes back through
 * onChildEvent to loadData. The disposable field is shared by loadData, onSubscribe and
 * onDestroyView, so at most one read is live and it is cancelled when the view goes away.
 */
package cn.quavatro.xinyu.module.plugin.integration.page;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterBucketBean;
import cn.quavatro.xinyu.module.plugin.PluginPageFragment;
import cn.quavatro.xinyu.module.plugin.integration.page.adapter.SourceCardPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;

import statusviews.StatusViewFactory;

import log.Logger;


import config.ConfigReader;


public class IntegrationPluginPageFragment extends PluginPageFragment implements Observer<Object>,
        ViewSwitcher.ChildEventListener, TabLayoutMediator.TabConfigurationStrategy, View.OnClickListener {

    public final String integrationKey = "app_integration";
    public ViewSwitcher statusLayout;
    public final SourceCardPagerAdapter pagerAdapter = new SourceCardPagerAdapter();
    public ViewPager2 viewPager;
    public TabLayoutMediator tabMediator;
    public Disposable disposable;

    @Override
    public int getLayoutId() {
        return R.layout.plugin_integration_page_fragment;
    }

    @Override
    public void initView(View view) {
        statusLayout = view.findViewById(R.id.statusLayout);
        viewPager = view.findViewById(R.id.viewPager);

        viewPager.setAdapter(pagerAdapter);

        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);

        // Make horizontal paging less sensitive by enlarging the inner RecyclerView's touch slop
        try {
            Field mRecyclerView = ViewPager2.class.getDeclaredField("mRecyclerView");
            mRecyclerView.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) mRecyclerView.get(viewPager);
            Field mTouchSlop = RecyclerView.class.getDeclaredField("mTouchSlop");
            mTouchSlop.setAccessible(true);
            // Scales whatever slop RecyclerView computed by five, e.g. 8px becomes 40px, so a drag
            // must travel further before the pager takes it; if either field is absent the stack
            // trace is printed and the default slop stays.
            mTouchSlop.set(recyclerView, (int)mTouchSlop.get(recyclerView) * 5);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        // The mediator calls onConfigureTab for each adapter position to label the tabs, and keeps
        // tabs and pages in step after the adapter's data changes.
        tabMediator = new TabLayoutMediator(view.findViewById(R.id.tab), viewPager, this);
        tabMediator.attach();

        statusLayout.setEventListener(this);
        // These page names are the ones loadData, onNext and onError pass to select; the "reload"
        // event string on the error page is what onChildEvent checks.
        statusLayout.addPage("loading", StatusViewFactory.createLoadingPage(R.layout.status_common_loading_view_page, 0, 0, null, "Loading..."));
        statusLayout.addPage("empty", StatusViewFactory.createPage(R.layout.status_common_view_page, 0,
                R.drawable.ic_status_empty, 0,
                R.string.string_status_text_empty,
                0, ""));
        statusLayout.addPage("error", StatusViewFactory.createPage(R.layout.status_common_view_page, 0,
                R.drawable.ic_status_error,
                R.string.string_msg_data_load_error,
                R.string.string_status_text_empty,
                R.string.string_reload,
                "reload"));

    }

    @Override
    public void loadData() {
        statusLayout.select("loading");

        // Cancels an earlier read still in flight, so a stale result cannot reach onNext after a
        // newer request is made, e.g. on repeated reload taps.
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }

        // The TypeToken keeps the generic ArrayList<PosterBucketBean> type so the reader knows
        // what to build; reading happens on the IO scheduler and delivery on the main thread,
        // because onNext and onError touch views.
        ConfigReader.load(integrationKey, new TypeToken<ArrayList<PosterBucketBean>>(){}.getType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void onChildEvent(ViewPage view, String event, String tag) {
        if ("reload".equals(event)) {
            loadData();
        }
    }

    @Override
    public boolean onInterceptPrepare(Bundle savedInstanceState, HashMap<String, Serializable> intents) {
        return false;
    }

    @Override
    public boolean onInterceptRestore(Bundle savedInstanceState, HashMap<String, Serializable> intents) {
        return false;
    }
    @Override
    public void onClick(View view) {
        // Both the close and the back button register this listener, so either one closes the
        // page.
        closePage();
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // Called by the mediator once per tab position; a bucket with a null title gets an empty
        // tab label rather than a null text.
        PosterBucketBean bucketBean = this.pagerAdapter.getItem(position);
        String name = bucketBean.getTitle();
        tab.setText(name == null ? "" : name);
    }

    @Override
    public void onDestroyView() {
        // Detaches the mediator and cancels the pending read before the view is torn down, so no
        // callback touches views that no longer exist.
        if (tabMediator != null) {
            tabMediator.detach();
        }
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        super.onDestroyView();
    }


    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(Object o) {
        // The cast holds because loadData asked for this exact list type through its TypeToken.
        ArrayList<PosterBucketBean> items = (ArrayList<PosterBucketBean>) o;

        View content = getView();
        if (content != null) {
            // Two or more buckets show the tab toolbar; one or none show the plain title toolbar
            // instead, e.g. 3 buckets give 3 tabs.
            if (items.size() > 1) {
                content.findViewById(R.id.tab_toolbar).setVisibility(View.VISIBLE);
                content.findViewById(R.id.title_toolbar).setVisibility(View.GONE);
            } else {
                content.findViewById(R.id.tab_toolbar).setVisibility(View.GONE);
                content.findViewById(R.id.title_toolbar).setVisibility(View.VISIBLE);
            }
        }

        this.pagerAdapter.setDatas(items);
        // An empty list shows the empty page; otherwise the status layout leaves the loading page
        // for the pager content.
        statusLayout.select(items.isEmpty() ? "empty" : "");
    }

    @Override
    public void onError(Throwable e) {
        // Logs the failure, then drops the stored entry for the key and requests it anew before
        // the error page shows; its reload button then runs loadData again.
        Logger.warn("onError", e.getLocalizedMessage());

        ConfigReader.clear(integrationKey);
        ConfigReader.update("https://content.example/api/rest/", integrationKey);

        statusLayout.select("error");
    }

    @Override
    public void onComplete() {

    }

}
