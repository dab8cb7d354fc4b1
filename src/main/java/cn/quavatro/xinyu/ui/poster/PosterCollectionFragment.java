/*
 * Shows one poster collection as a two-column staggered grid, with the collection picked by the
 * type, id and version in the fragment arguments. initViews wires the title, the right icon, a
 * status switcher with loading and error pages, and the recycler with its adapter. initData then
 * maps the type through TemplateCollectionFunction on an io thread and hands the result to this
 * fragment, as Observer, on the main thread. The disposable is shared by initData, onSubscribe and
 * onDestroyView, so that a new load or a view teardown cancels a pending one. The right icon opens
 * a detail screen holding every PosterBean in the adapter, starting at the first visible card.
 */
package cn.quavatro.xinyu.ui.poster;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellStaggeredGridLayoutManager;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.ui.common.CircularRevealFragment;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import app.poster.TemplateCollectionFunction;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;

import app.export2.PosterActionHandler;

import app.page.StatePageView;

import app.toast.CircularReveal;

import app.resources.AppContext;

import app.core.BundleArguments;
import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;



import statusviews.StatusViewFactory;

import config.AppSettings;

public class PosterCollectionFragment extends CircularRevealFragment implements View.OnClickListener ,
        ViewSwitcher.ChildEventListener, CustomRecyclerView.OnLoadListener , Observer<TemplateCollectionFunction.TemplateCollection> {

    /**
     * Switches between the "loading" page, the "error" page and the content, which select("")
     * shows.
     */
    public ViewSwitcher statusView;
    public TextView titleView;
    public CellStaggeredGridLayoutManager layoutManager; // 卡片列表
    /**
     * Subscription of the current load, set in onSubscribe; null until the first load starts.
     */
    public Disposable disposable;
    public final GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter(); // 适配器
    /**
     * Receives the fragment arguments in setArguments and handles item taps and long presses.
     */
    public final PosterActionHandler clickHelper=new PosterActionHandler();

    @Override
    public void initData() {
        Bundle args=getArguments();
        if(null!=args){
            final String name=args.getString("title",null); // 标题
            final String type=args.getString("type",null);
            final long id=args.getLong("id",0); // 当前id
            final long version=args.getLong("v",0); // 版本
            // Needs both a non-empty type and a positive id; a missing bundle, an empty type or an
            // id of 0 skips the load and reaches the error page below.
            if(!TextUtils.isEmpty(type) && id>0){
                if(!TextUtils.isEmpty(name)) titleView.setText(name);
                if(null!=statusView) statusView.select("loading");
                // 取消之前的加载
                if(null!=disposable && !disposable.isDisposed()) disposable.dispose();
                // The "random" argument switches on shuffling in the mapping function; the result
                // or failure arrives in onNext or onError on the main thread.
                Observable.just(type)
                        .subscribeOn(Schedulers.io())
                        .map(new TemplateCollectionFunction(id,version).withShuffle(args.getBoolean("random",false)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this);
                // Returns here so that the parameter error page below is shown only when no load
                // was started.
                return;
            }
        }
        // The "back" action on this page reaches onChildEvent, which calls goBack.
        if(null!=statusView) statusView.switchTo("error", StatusViewFactory.createActionMessage(null,
                AppContext.getString(R.string.string_msg_param_load_error),0,
                "back",
                AppContext.getString(R.string.string_back_page)));
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // The click handler gets the same bundle, including any extras put by CollectionArgs such
        // as drawing_scene.
        clickHelper.setExtras(args);
    }

    @Override
    public void onChildEvent(ViewPage page, String state, String action) {
        // The "back" action is checked first, so it leaves the screen whatever the state; a
        // "reload" state reruns initData, which cancels any running load before starting a new
        // one.
        if("back".equals(action)){
            // 返回
            goBack();
        }else if("reload".equals(state)){
            initData();
        }
    }

    @Override
    public boolean onSaveState(Bundle outState, HashMap<String, Serializable> saveData) {
        // 可以存储数据
        if(adapter.getItemCount()>0){
            adapter.saveState(saveData);
            if(null!=titleView){
                // Stored under "title" so that onRestoreState can put the shown name back.
                saveData.put("title",titleView.getText().toString());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // 全局防快速连续点击
        if(ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        if(R.id.back==view.getId()){
            goBack();
        }else if(R.id.right_icon==view.getId()){
            // 进入大图预览
            ArrayList<PosterBean> items=new ArrayList<>();
            // Only PosterBean items are collected; null or other cell data is skipped.
            for(int i=0,s=adapter.getItemCount();i<s;i++){
                 Serializable item=adapter.getItem(i);
                 if(null!=item && item instanceof PosterBean){
                     items.add((PosterBean) item);
                 }
            }
            // With no posters there is nothing to preview.
            if(items.size()<1){
                return;
            }
            // 找出当前可视的卡
            int position=0;
            // With two spans this returns one first-visible position per span; only the first
            // span's entry is used, and without a layout manager position stays 0.
            int[] firstVisibleItemPositions = null==layoutManager?null:layoutManager.findFirstVisibleItemPositions(null);
            if(null!=firstVisibleItemPositions && firstVisibleItemPositions.length>0)
                position=firstVisibleItemPositions[0];
            // Clamps the position into the list: -1 picks the first poster's id, and position 7
            // with 5 posters picks the last one's id.
            final long current=position<0?items.get(0).getId():(position>=items.size()?items.get(items.size()-1).getId():items.get(position).getId());
            // 打开大图
            Context ctx=view.getContext();
            PosterDetailFragment.ArgsBuilder builder=new PosterDetailFragment.ArgsBuilder(current,
                    titleView.getText()!=null ? titleView.getText().toString() : null ,
                    items);
            Intent intent = FragmentContainerActivity.createFragmentIntent(ctx, PosterDetailFragment.class,
                    builder.build(),false);
            // Adds a circular reveal starting at the tapped icon to the launch intent.
            intent = CircularReveal.putRevealFromViewAdjusted(intent, view, false);
            ActivityLauncher.start(view.getContext(),intent);
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter is destroyed and the layout manager dropped before the pending load is
        // disposed, so a late result cannot reach onNext after the view is gone.
        if(null!=adapter) adapter.destroy();
        layoutManager=null;
        // 取消之前的加载
        if(null!=disposable && !disposable.isDisposed()) disposable.dispose();
        super.onDestroyView();
    }

    @Override
    public void onError(Throwable e) {
        // Shows the exception's message on the error page, whose "reload" button reruns initData.
        if(null!=statusView) statusView.switchTo("error", StatusViewFactory.createMessage(null,
                e.getLocalizedMessage(),0));
    }

    @Override
    public void onItemClick(RecyclerView recycler, View itemView, RecyclerView.ViewHolder vh, int position, float x, float y) {
        clickHelper.onItemAction(this,recycler,itemView,vh,position,x,y);
    }

    @Override
    public boolean onLongClick(RecyclerView recycler, View itemView, RecyclerView.ViewHolder vh, int position, float x, float y) {
        return clickHelper.showContributeMenu(this, recycler, itemView, vh, position, x, y);
    }

    @Override
    public void onNext(TemplateCollectionFunction.TemplateCollection data) {
        // The list is cleared before the validity check, so an invalid result also empties the
        // grid.
        adapter.getDatas().clear();
        if(data.isValid()){
            adapter.getDatas().addAll(data.getData());
            if(null!=statusView) statusView.select("");
        }else{
            // An invalid collection shows the empty text with a "back" action, not a retry.
            if(null!=statusView) statusView.switchTo("error", StatusViewFactory.createActionMessage(null,
                    AppContext.getString(R.string.string_poster_collection_empty_text),0,
                    "back",
                    AppContext.getString(R.string.string_back_page)));
        }
        // Refreshes in both branches, so the cleared or filled list is drawn.
        adapter.notifyDataSetChanged();
        // A non-empty name from the loaded data replaces the title taken from the arguments.
        if(null!=titleView &&  !TextUtils.isEmpty(data.getName())){
            titleView.setText(data.getName());
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Kept so initData and onDestroyView can cancel this load.
        disposable=d;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public boolean onRestoreState(Bundle savedInstanceState, HashMap<String, Serializable> restoreData) {
        try {
            // A missing "title" entry makes this null, which TextView shows as empty text; a
            // non-text value throws and makes the restore report false.
            if(null!=titleView) titleView.setText((CharSequence)restoreData.get("title"));
            adapter.restoreState(restoreData);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler_view;
    }

    @Override
    public void initViews(View contentView) {
        // 标题
        titleView=contentView.findViewById(R.id.title);
        ImageView rightView=contentView.findViewById(R.id.right_icon);
        // The right icon is the entry to the full-size preview handled in onClick.
        rightView.setImageResource(R.drawable.ic_vec_pager); // 多页
        // 右侧按钮
        rightView.setOnClickListener(this);
        rightView.setVisibility(View.VISIBLE);
        // 数据状态页
        statusView=contentView.findViewById(R.id.status);
        // 加载页
        statusView.addPage("loading",StatePageView.createState("loading",0));
        // 异常状态
        statusView.addPage("error", StatusViewFactory.createPage(R.layout.status_common_view_page,
                0, R.drawable.ic_status_error, R.string.string_status_title_load_content_error,
                R.string.string_status_text_empty,R.string.string_reload, "reload"));
        // Page events, such as the error page's reload and back actions, come to onChildEvent.
        statusView.setEventListener(this);
        // 内容
        CustomRecyclerView recyclerView = contentView.findViewById(R.id.recycler);
        // 设置瀑布流
        int margin= DisplayUtils.dpToPx(6.f);
        // Padding of 6dp on every side with clipping off lets cards scroll under the padding
        // instead of being cut at it.
        recyclerView.setPadding(margin,margin,margin,margin);
        recyclerView.setClipToPadding(false);
        // Two vertical columns; the manager is kept in a field so that onClick can ask for the
        // first visible positions.
        recyclerView.setLayoutManager(layoutManager = new CellStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // 列表适配瀑布流
        adapter.addCellByIndex(101);
        TextUtils.isEmpty(App.getInstance2().needsBackupSync() ? AppSettings.getInstance().getValue(2,"poster_feeds",null) : null);
        // 列表数据适配
        recyclerView.setAdapter(adapter);
        // Item taps and long presses reach onItemClick and onLongClick, which pass them to
        // clickHelper.
        recyclerView.setOnItemClickListener(this);
        View viewBack = contentView.findViewById(R.id.back);
        if (null != viewBack){
            viewBack.setOnClickListener(this);
        }
    }

    /**
     * Returns true only when an activity was attached and its back press was triggered.
     */
    public boolean goBack(){
        Activity activity = getActivity();
        if(null != activity){
            activity.onBackPressed();
        }
        return null != activity;
    }

    /**
     * Writes the keys that initData reads: "type", "id", "title" and "v"; "random" is not set here
     * and defaults to false.
     */
    public static class CollectionArgs extends BundleArguments {
        public CollectionArgs(String type,long id,String name,long version){
            super();
            put("type",type);
            put("id",id);
            put("title",name);
            put("v",version);
        }
        // 设置绘图场景
        public CollectionArgs setDrawingScene(String drawingScene){
            // A null scene leaves the key out rather than storing null.
            if(null!=drawingScene)
                put("drawing_scene",drawingScene);
            return this;
        }
    }

}
