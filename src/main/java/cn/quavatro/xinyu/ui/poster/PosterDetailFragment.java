/*
 * Shows posters in a horizontally swiped ViewPager2, with a bottom bar to open the drawing editor
 * and to favorite the current poster. initData uses a poster list taken from TempDataCache under
 * this class. If there is none, loadData maps the "id" argument through
 * PosterDataCollectionFunction on an io thread, and the result comes back on the main thread
 * through this fragment's own Observer callbacks. showPosters builds the adapter and selects the
 * page by id. The OnPageSelectedCallback is given this fragment, whose accept refreshes the bar
 * through updateActionButton. Favoriting needs a login, then a bucket dialog whose choice returns
 * via onFragmentResult to toggleFavor. disposable and favorObserver hold the in-flight work that
 * onDestroyView cancels or resets.
 */
package cn.quavatro.xinyu.ui.poster;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import membership.MemberManager;

import resource.ClickGuard;
import app.config2.UserDataHelper;
import app.core.BundleArguments;
import app.manager.DialogManager;
import app.core.NotificationHelper;
import app.manager.ServiceLocator;
import app.core.TempDataCache;
import app.guide.PosterGuide;
import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;
import app.host.FragmentHost;
import app.image2.ImageLoader;
import app.image2.ImageLoaderHost;
import app.image2.ImageLoaderProvider;
import app.menu.ViewPage;
import app.menu.ViewSwitcher;
import app.poster.PosterDataCollectionFunction;
import app.resources.AppContext;
import app.observer.BaseObserver;
import statusviews.StatusViewFactory;
import app.toast.Alerts;
import app.toast.CircularReveal;
import app.ui.observer.TabSelectionObserver;
import app.util.Consumer;
import app.util.Dispatcher;

import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.ui.widget.TabLottieView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.app.callback.OnPageSelectedCallback;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.app.MediaBean;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.module.cell.common.media.CardMediaItemCell;
import cn.quavatro.xinyu.ui.common.CircularRevealActivity;
import cn.quavatro.xinyu.ui.common.CircularRevealFragment;
import cn.quavatro.xinyu.ui.dialog.favor.FavorBucketDialogFragment;
import cn.quavatro.xinyu.ui.dialog.favor.FavorBucketEditDialogFragment;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ui.guide.GuideManager;

/**
 * The root layout is itself the ViewSwitcher holding the loading and error pages, and
 * ViewSwitcher.ChildEventListener receives their button events.
 */
public class PosterDetailFragment extends CircularRevealFragment implements View.OnClickListener, Consumer<Integer>, ViewSwitcher.ChildEventListener, Observer<PosterDataCollectionFunction.PosterDataCollection>, FragmentResultListener {

    public ViewSwitcher statusView;
    public ViewPager2 pager;
    public PosterAdapter adapter;
    public CardMediaItemCell mediaItemCell;
    public TextView titleView;
    public ImageView moreIcon;
    public OnPageSelectedCallback pageCallback;
    public TabLottieView favorView;
    public TextView actionLabel;
    public ImageView closeIcon;
    public TabSelectionObserver favorObserver;
    /**
     * Set in onSubscribe while a load runs; cleared in onError and onComplete.
     */
    public Disposable disposable;

    /**
     * Returns null when the pager or adapter is not ready, or when the current index is not below
     * the item count; for example, index 3 with 3 items left after removals gives null.
     */
    public final Serializable getCurrentItem(){
        if(pager != null && adapter != null && pager.getCurrentItem()<adapter.getItemCount()){
            return adapter.getItem(pager.getCurrentItem());
        }
        return null;
    }

    /**
     * Narrows the current item to a PosterBean; a MediaBean, a null item or any other type gives
     * null.
     */
    public final PosterBean getCurrentPoster(){
        Serializable data = getCurrentItem();
        if(data != null && data instanceof PosterBean){
            return (PosterBean) data;
        }
        return null;
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        long id = readIdArg(bundle);
        if(id<1){
            return;
        }

        String title = bundle.getString("name");
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }else {
            titleView.setText(R.string.string_details);
        }
        List<PosterBean> data = null;
        try {
            // Any failure reading the cache is swallowed, so a missing or mistyped entry just
            // leads to loadData.
            data = TempDataCache.get().take(PosterDetailFragment.class,"datas",null);
        }catch (Exception e){ }
        // Only onNext shows this icon again, and only when the result carries a collection key, so
        // a list served from the cache never shows it.
        moreIcon.setVisibility(View.GONE);
        if(data != null && data.size()>0){
            showPosters(data,id);
        }else {
            loadData();
        }
    }

    /**
     * A null token means the login check did not yield a user, and nothing happens. To add, the
     * bucket dialog is shown, and its "favor" result later reaches toggleFavor with the chosen
     * bucket. To remove, the favorite is deleted at once with category 0, which FavorMapper
     * ignores when deleting.
     */
    public final void onAuthorizedFavor(boolean want, PosterBean poster, UserToken token){
        if(token == null) return;
        if(want){
            DialogManager.getInstance().obtain(getClass().getName(), FavorBucketDialogFragment.class)
                    .showDialog(getParentFragmentManager());
        }else {
            toggleFavor(0,poster);
        }
    }

    public void loadData() {
        // Cancels any earlier load, so a reload never delivers two results to onNext.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        Bundle bundle = getArguments();
        long id = readIdArg(bundle);
        if(id<1){
            return;
        }

        // Hides the action bar and shows the loading page until onNext or onError replaces them.
        showLoading(true);
        statusView.select("loading");
        PosterBean poster = null;
        try {
            // Reads the optional single poster stored by ArgsBuilder.dataArg and hands it to the
            // collection function.
            poster = TempDataCache.get().peek(cn.quavatro.xinyu.ui.poster.PosterDetailFragment.class,"data",null,false);
        }catch (Exception e){ }
        // A missing "collection_type" gives null, and missing "collection_id" or
        // "collection_version" give 0.
        PosterDataCollectionFunction function = new PosterDataCollectionFunction(bundle.getString("collection_type",null),bundle.getLong("collection_id"),bundle.getLong("collection_version"));
        // The result and any error arrive on the main thread at onNext or onError; onSubscribe
        // stores the Disposable first.
        Observable.just(id)
                .subscribeOn(Schedulers.io())
                .map(function.withPoster(poster))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);


    }

    @Override
    public void accept(Integer position) {
            // The position argument is not used; the bar is rebuilt from the pager's current item.
            updateActionButton();
    }

    /**
     * On a missing bundle or an id below 1, this also hides the action bar and shows an error page
     * whose button sends "back", so callers only need to return. A bundle without "id" reads 0 and
     * takes this path.
     */
    public final long readIdArg(Bundle bundle){
        long id = 0;
        if(null != bundle){
            id = bundle.getLong("id",0);;
        }
        if(id<1){
            showLoading(true);
            statusView.switchTo("error", StatusViewFactory.createBackPage(null, AppContext.getString(R.string.string_msg_param_load_error),0,"back",AppContext.getString(R.string.string_back_page)));
        }
        return id;
    }

    /**
     * Each call builds a new adapter, so any earlier list and its removals are dropped. The
     * selected poster is found by a linear search on id. Given ids [5, 9, 12] and selected 9, the
     * pager jumps to index 1 without animation. With selected 0 or an id that is absent, it stays
     * on page 0.
     */
    public void showPosters( List<? extends  PosterBean> posters, long selected){
        statusView.select("");
        showLoading(false);
        adapter = new PosterAdapter(mediaItemCell);
        adapter.getDatas().addAll(posters);
        pager.setAdapter(adapter);
        if(selected>0){
            final int max = adapter.getItemCount();
            for (int index = 0; index < max; index++){
                Serializable data = adapter.getItem(index);
                if(data != null && data instanceof PosterBean && ((PosterBean)data).getId()==selected){
                    pager.setCurrentItem(index,false);
                    break;
                }
            }
        }
        updateActionButton();
        FragmentActivity activity = getActivity();
        if(activity != null){
            // The guide is shown only while the fragment is attached to an activity, and it is
            // anchored on the pager.
            ServiceLocator.get(GuideManager.class).show(activity,getView(),PosterGuide.class,1,pager);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(PosterDataCollectionFunction.PosterDataCollection poster) {
        // A non-empty category name from the result replaces the title set in initData.
        if(titleView != null && !TextUtils.isEmpty(poster.getCategoryName())){
            titleView.setText(poster.getCategoryName());
        }
        showPosters(poster.getPosters(), poster.getPoster().getId());
        // The "more" icon opens the collection the poster was loaded from
        if(!TextUtils.isEmpty(poster.getKey())){
            // onClick reads these tags back for the collection screen and casts the id and version
            // tags to Long.
            moreIcon.setTag(R.id.type,poster.getKey());
            moreIcon.setTag(R.id.data,poster.getCollectionId());
            moreIcon.setTag(R.id.ver,poster.getVersion());
            moreIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(Throwable e) {
        if(statusView != null){
            showLoading(true);
            statusView.switchTo("error", StatusViewFactory.createMessagePage(null,e.getLocalizedMessage(),0));
        }
        disposable = null;
    }

    @Override
    public void onComplete() {
        disposable = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poster_detail_view;
    }

    @Override
    public void initViews(View root) {
        statusView = (ViewSwitcher) root;
        statusView.addPage("loading",StatusViewFactory.createLoadingPage(R.layout.lib_widget_loading_page, AppContext.getColor(R.color.colorNavigation),0,null,"Loading..."));
        statusView.addPage("error",StatusViewFactory.createRetryPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_error, R.string.string_status_title_load_web_error, R.string.string_status_text_load_web_error, R.string.string_reload,"reload"));
        statusView.setEventListener(this);


        titleView = root.findViewById(R.id.title);
        moreIcon = root.findViewById(R.id.right_icon);
        moreIcon.setImageResource(R.drawable.ic_vec_more);
        moreIcon.setOnClickListener(this);
        pager = root.findViewById(R.id.viewPager);
        // The first child of a ViewPager2 is its internal RecyclerView; turning off its overscroll
        // stops the edge glow.
        View child = pager.getChildAt(0);
        if(child != null && child instanceof RecyclerView){
            ((RecyclerView)child).setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        }
        // Keeps two pages on each side laid out, and adds an 18dp gap between pages with the
        // transformer.
        pager.setOffscreenPageLimit(2);
        pager.setPageTransformer(new MarginPageTransformer(DisplayUtils.dpToPx(18)));
        pageCallback = new OnPageSelectedCallback(this);
        pager.registerOnPageChangeCallback(pageCallback);
        closeIcon = root.findViewById(R.id.close);
        closeIcon.setOnClickListener(this);
        favorView = root.findViewById(R.id.favor);
        favorView.setOnClickListener(this);
        actionLabel = root.findViewById(R.id.edit);
        actionLabel.setOnClickListener(this);
        root.findViewById(R.id.back).setOnClickListener(this);
        // Results sent under "favor_bucket" on the parent fragment manager reach onFragmentResult
        // while this fragment's lifecycle is active; DialogManager shows the bucket dialogs on the
        // same manager.
        getParentFragmentManager().setFragmentResultListener("favor_bucket",this,this);
        mediaItemCell = null;
    }

    /**
     * true hides the parent of actionLabel, which is the bar that also holds the favor and close
     * views; false shows it again.
     */
    public void showLoading(boolean loading){
        // Hides the bottom action bar while loading or showing an error
        if(actionLabel != null && actionLabel.getParent() != null && actionLabel.getParent() instanceof View){
            ((View)actionLabel.getParent())
                    .setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public boolean saveState(Bundle bundle, HashMap<String, Serializable> extras) {
        if(adapter != null && adapter.getItemCount()>0) {
            extras.put("datas", (Serializable) adapter.getDatas());
            extras.put("index", pager.getCurrentItem());
            extras.put("title", titleView.getText().toString());
            return true;
        }
        return false;
    }

    @Override
    public boolean restoreState(Bundle bundle,  HashMap<String, Serializable> extras) {
        if(pager != null) {
            try {
                List<PosterBean> datas = (List<PosterBean>) extras.get("datas");
                int index = (int) extras.get("index");
                String title =(String) extras.get("title");
                if(datas != null && datas.size()>0) {
                    PosterBean posterBean = datas.get(index);
                    showPosters(datas, posterBean == null ? 0 : posterBean.getId());
                    if(!TextUtils.isEmpty(title) && titleView != null){
                        titleView.setText(title);
                    }
                    return true;
                }
            } catch (Exception e) {}
        }
        return false;
    }

    /**
     * A null poster means the poster on the current page. The view's selection is flipped first,
     * and its new state decides whether FavorMapper saves or deletes. Tracing an add: favor click
     * with the view unselected leads to the bucket dialog, then toggleFavor with that bucket,
     * which turns the view on and saves.
     */
    public void toggleFavor(int category, PosterBean posterBean) {
        PosterBean cur = posterBean;
        if(cur == null){
            cur = getCurrentPoster();
        }
        if (cur != null ) {
            favorView.setSelected(!favorView.isSelected());
            Observable.just(cur)
                    .subscribeOn(Schedulers.io())
                    .map(new FavorMapper(category, favorView.isSelected()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver());
        } else {
            // Reached when neither an argument nor the current page gives a poster.
            Alerts.showErrorRes(getActivity(), R.string.string_msg_page_ui_error, R.string.string_error);
        }
    }

    @Override
    public void acceptEntry(String cmd, Integer value) {
        Dispatcher.dispatch(this,cmd,value);
    }

    @Override
    public void onClick(View v) {
        // While ClickGuard reports blocked, no click is handled at all.
        if(ServiceLocator.get(ClickGuard.class).isBlocked()) {
            return;
        }
        Bundle bundle = getArguments();
        Activity activity = getActivity();
        switch (v.getId()) {
            case R.id.back:
                if(activity != null) activity.onBackPressed();
                break;
            case R.id.close:
                // The close icon is visible only on media or empty pages, as set in
                // updateActionButton.
                MemberManager.getInstance().showClearAdDialog(getContext(),getParentFragmentManager());
                break;
            case R.id.right_icon: {
                // The tags are set only by onNext, so without a loaded collection this case does
                // nothing.
                String type = (String) v.getTag(R.id.type);
                if(!TextUtils.isEmpty(type)){
                    // Passes the collection key, id and version from the tags, the current title
                    // and any drawing scene on to the collection screen.
                    Bundle args = new PosterCollectionFragment.CollectionArgs(type, (Long) v.getTag(R.id.data),titleView.getText()==null?null:titleView.getText().toString(),(Long) v.getTag(R.id.ver))
                            .setDrawingScene(bundle != null ? bundle.getString("drawing_scene",null) : null)
                            .build();
                    // A FragmentHost activity swaps in the collection fragment. Otherwise a
                    // container activity is started with a reveal from the clicked icon, and the
                    // current activity is finished, so it is replaced rather than stacked.
                    if(activity != null && activity instanceof FragmentHost){
                        Fragment fragment = new PosterCollectionFragment();
                        fragment.setArguments(args);
                        ((FragmentHost)activity).showFragment(fragment);
                    }else {
                        ActivityLauncher.launch(v.getContext(), CircularReveal.putRevealFromViewAdjusted(cn.quavatro.xinyu.ui.common.FragmentContainerActivity.createFragmentIntent(v.getContext(), PosterCollectionFragment.class,args,false),v,false));
                        if(activity != null) {
                            if(activity instanceof CircularRevealActivity){
                                ((CircularRevealActivity)activity).removeRevealExtras();
                            }
                            activity.finish();
                        }
                    }
                }
            } break;
            case R.id.edit:
                // A poster with a positive id opens the drawing editor for that poster in the
                // scene passed in the arguments. A media page or an empty position shows a media
                // error, and anything else shows a generic error.
                Serializable item = getCurrentItem();
                if(null != item && item instanceof PosterBean && ((PosterBean)item).getId()>0) {
                    PosterBean poster = (PosterBean)item;
                    DrawingEditerActivity.Builder.createForScene(getContext(),PosterSource.source_by_poster(poster),bundle != null ? bundle.getString("drawing_scene",null) : null)
                            .setImageFill(false).start(getContext());
                }else if(null == item || item instanceof MediaBean){
                    // Media pages have no detail handling; the lookup result is unused
                    RecyclerView rv = (RecyclerView) pager.getChildAt(0);
                    if(rv != null){
                        rv.findViewHolderForAdapterPosition(pager.getCurrentItem());
                    }
                    Alerts.showErrorRes(getActivity(),R.string.string_msg_media_find_error,R.string.string_error);
                }else {
                    Alerts.showErrorRes(getActivity(),R.string.string_msg_page_ui_error,R.string.string_error);
                }
                break;
            case R.id.favor:
                // Passes the opposite of the current favorite state as the wish, so a click on a
                // selected heart asks for removal. A poster with id 0 or below shows an error, and
                // no poster at all shows the member dialog.
                PosterBean poster = getCurrentPoster();
                if(null != poster && poster.getId() > 0){
                    requireAuthFavor(!favorView.isSelected(),poster);
                }else if(poster != null){
                    Alerts.showErrorRes(getActivity(),R.string.string_msg_page_ui_error,R.string.string_error);
                }else {
                    MemberManager.getInstance().showClearAdDialog(getContext(),getParentFragmentManager());
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        TempDataCache.get().clear(PosterDetailFragment.class);
        DialogManager.getInstance().remove(getClass().getName());
        if(pager != null && pageCallback != null){
            pager.unregisterOnPageChangeCallback(pageCallback);
        }
        if(disposable != null && !disposable.isDisposed()) disposable.dispose();
        if(favorObserver != null){
            favorObserver.reset();
        }
        super.onDestroyView();
    }

    /**
     * The login check calls back with a token, and onAuthorizedFavor ignores a null one.
     */
    public void requireAuthFavor(boolean want, PosterBean posterBean) {
        UserAuthorizeActivity.checkLogin(getContext(),(token) -> onAuthorizedFavor(want,posterBean,token));
    }

    /**
     * For a poster with a positive id, the bar shows "use template" with the heart. The heart's
     * state is looked up on an io thread and fed to a new TabSelectionObserver bound to favorView,
     * after the previous observer is reset. A null item or a MediaBean shows the close icon and
     * "view detail" instead. A poster with id 0 matches neither branch, so the bar keeps its
     * previous state.
     */
    public void updateActionButton(){
        Serializable item = getCurrentItem();
        if(null != item && item instanceof PosterBean && ((PosterBean)item).getId()>0){
            PosterBean poster = (PosterBean)item;
            if(favorObserver != null){
                favorObserver.reset();
            }
            actionLabel.setText(R.string.string_use_template);
            favorView.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.GONE);
            favorObserver = new TabSelectionObserver(favorView);
            Observable.just(poster.getId())
                    .subscribeOn(Schedulers.io())
                    .map(PosterDetailFragment::isFavorite)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(favorObserver);
        }else if(item == null || item instanceof MediaBean){
            favorView.setVisibility(View.GONE);
            closeIcon.setVisibility(View.VISIBLE);
            actionLabel.setText(R.string.string_view_detail);
        }

    }

    @Override
    public void onChildEvent(ViewPage page, String event, String data) {
        if("back".equals(data)){
            Activity activity = getActivity();
            if(activity != null) activity.onBackPressed();
        }else if("reload".equals(event)){
            loadData();
        }
    }

    /**
     * Runs on the io scheduler from updateActionButton; a thrown exception goes to the observer's
     * error path instead of the heart.
     */
    public static Boolean isFavorite(Long id) throws Exception {
        return UserDataHelper.getInstance().isTemplateFavorite(id);
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        String cmd = result.getString("cmd");
        if("add".equals(cmd)){
            DialogManager.getInstance().obtain(getClass().getName(), FavorBucketEditDialogFragment.class)
                    .showWithBucket(getParentFragmentManager(),null);
        }else if("favor".equals(cmd)){
            int category = (int) result.getLong("id",0L);
            toggleFavor(category,null);
        }
    }

    /**
     * Captures the bucket and the wanted state when the chain is built; apply runs on the io
     * thread and saves the poster under the bucket, or deletes it by id without using the
     * category.
     */
    public static class FavorMapper implements Function<PosterBean,Boolean>{
        public final int category;
        public final boolean want;

        public FavorMapper(int category,boolean want) {
            this.category = category;
            this.want = want;
        }

        @Override
        public Boolean apply(@io.reactivex.rxjava3.annotations.NonNull PosterBean posterBean) throws Exception {
            if (want) {
                return UserDataHelper.getInstance().saveTemplateFavorite(category, posterBean);
            } else {
                return UserDataHelper.getInstance().deleteTemplateFavorite(posterBean.getId());
            }
        }
    }

    /**
     * Items are Serializable: PosterBeans get a card page, while null items, MediaBeans and any
     * other type get a blank page. Through Consumer<int[]>, index arrays sent in are removed on
     * the handler thread.
     */
    public static class PosterAdapter extends SimpleRecyclerAdapter<Serializable, ItemCell.ViewHolder> implements Consumer<int[]> {

        public final CardMediaItemCell mediaCell;

        public PosterAdapter(CardMediaItemCell mediaItemCell) {
            mediaCell = mediaItemCell;
        }

        public boolean hasMediaCell(){
            return mediaCell != null;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemCell.ViewHolder holder, int position) {
            Serializable data = getItem(position);
            if(holder instanceof PosterViewHolder && data != null && data instanceof PosterBean){
                PosterBean poster = (PosterBean) data;
                PosterViewHolder posterViewHolder = (PosterViewHolder) holder;
                if(!TextUtils.isEmpty(poster.getCover())){
                    posterViewHolder.getImageLoader().loadUriWithRatio(PosterViewHolder.getCover(posterViewHolder), Uri.parse(poster.getCover()), poster.getRatio()/100.0f,false);
                }
                PosterViewHolder.getVipBadge(posterViewHolder).setVisibility(poster.isVip() ? View.VISIBLE : View.GONE);
            }else {
                // Items that cannot be shown are removed after the current layout pass
                NotificationHelper.getInstance().getHandler().post(()-> {
                    int index = getDatas().indexOf(data);
                    if(index >= 0) removeAt(index);
                });
            }
        }

        public final void removeAt(int position){
            removeItem(position);
        }

        @Override
        public int getItemViewType(int position) {
            Serializable data = getItem(position);
            if(data != null && data instanceof PosterBean){
                return 1;
            }else if(data == null || data instanceof MediaBean){
                return 2;
            }else {
                return 0;
            }
        }

        @Override
        public void accept(int[] idx) {
            if(idx != null && idx.length>0){
                NotificationHelper.getInstance().getHandler().post(()->removeItems(idx));
            }
        }

        /**
         * Sorts the caller's array in place. Indexes must be distinct and below the list size,
         * since a duplicate would remove a second, shifted item. For example, [4, 1, 2] sorts to
         * [1, 2, 4] and removes 4, then 2, then 1, with one notify at the end.
         */
        public final void removeItems(int[] idx) {
            // Remove from the highest index down so earlier removals don't shift later ones
            Arrays.sort(idx);
            for (int i = idx.length - 1; i >= 0; i--) {
                if(idx[i]>=0) {
                    getDatas().remove(idx[i]);
                }
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ItemCell.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Poster pages use a 1dp margin unit. Every other type gets an empty View, because
            // ViewPager.LayoutParams defaults to match_parent in both directions and ViewPager2
            // requires that of its pages.
            if(viewType == 1){
                return new PosterViewHolder((ViewGroup) getLayoutInflater(parent).inflate(R.layout.cell_item_pager_container,parent,false), DisplayUtils.dpToPx(1));
            }else {
                View view = new View(parent.getContext());
                view.setLayoutParams(new ViewPager.LayoutParams());
                return new ItemCell.ViewHolder(view);
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ItemCell.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            holder.attached();
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ItemCell.ViewHolder holder) {
            holder.detached();
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void acceptEntry(String cmd, int[] value) {
            Dispatcher.dispatch(this,cmd,value);
        }

        /**
         * Builds the cover and VIP badge in code inside the inflated container. The badge's larger
         * elevation keeps it drawn above the cover. At 3px per dp, the unit is 3, so the layout
         * margin is 30 and the cover gets 15px margins and a 30px radius. The badge is 60x60 with
         * 45px margins, and the elevations are 5.4 and 5.7.
         */
        public static class PosterViewHolder extends ItemCell.ViewHolder implements ImageLoaderHost {

            public ImageView coverView;
            public ImageView vipBadge;

            public PosterViewHolder(@NonNull ViewGroup parent, int margin) {
                super(parent);
                buildLayout(parent,margin * 10);
                coverView.setElevation(1.8f*margin);
                coverView.setBackgroundResource(R.drawable.ic_pager_card_background);
                vipBadge.setElevation(margin*1.9f);
            }

            @Override
            public ImageLoader getImageLoader() {
                return ImageLoaderProvider.getLoader(this);
            }

            public final void buildLayout(@NonNull ViewGroup parent, int margin) {
                // While an image loads, the view shows the ic_loading drawable centered inside.
                ImageLoader.ImageRequestBuilder2 builder = new ImageLoader.ImageRequestBuilder2(-1,-1, -1.0f)
                        .setRadius(margin)
                        .setEmpty(R.mipmap.ic_loading, ImageView.ScaleType.CENTER_INSIDE);
                coverView = getImageLoader()
                        .createViewFromRequest(parent, builder.build());
                coverView.setId(R.id.icon);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = margin/2;
                params.topMargin = margin/2;
                params.rightMargin = margin/2;
                params.leftMargin = margin/2;
                parent.addView(coverView,params);
                vipBadge = new ImageView(parent.getContext());
                vipBadge.setImageResource(R.drawable.ic_cover_vip);
                params = new RelativeLayout.LayoutParams(margin*2, margin*2);
                params.bottomMargin = (int) (Float.valueOf((float) margin)*1.5f);
                params.topMargin = (int) (Float.valueOf((float) margin)*1.5f);
                params.rightMargin = (int) (Float.valueOf((float) margin)*1.5f);
                params.leftMargin = (int) (Float.valueOf((float) margin)*1.5f);
                parent.addView(vipBadge,params);
            }

            public static ImageView getCover(PosterViewHolder holder) {
                return holder.coverView;
            }

            public static ImageView getVipBadge(PosterViewHolder holder) {
                return holder.vipBadge;
            }
        }
    }


    /**
     * Writes the arguments read by initData, loadData and onClick. "id" must be at least 1 or the
     * screen shows its parameter error. A poster list goes through putFor with the same class and
     * "datas" key that initData reads from TempDataCache.
     */
    public static class ArgsBuilder extends BundleArguments {
        public ArgsBuilder(long id, String name, ArrayList<PosterBean> posters){
            put("id",id);
            put("name",name);
            // A null or empty list is not stored, so initData then falls back to loadData.
            if(posters != null && posters.size()>0) putFor(PosterDetailFragment.class,"datas",posters);
        }

        public ArgsBuilder collectionArgs(String type, long collectionId ,long version){
            put("collection_type",type).put("collection_id",collectionId).put("collection_version",version);
            return this;
        }

        /**
         * Sets only the type; loadData then reads 0 for both the collection id and the version.
         */
        public ArgsBuilder categoryArgs(){
            put("collection_type","category");
            return this;
        }

        /**
         * A poster that is null or fails isValid is not stored, so loadData gets null from the
         * cache.
         */
        public ArgsBuilder dataArg(PosterBean poster){
            if(poster != null && poster.isValid()){
                putFor(PosterDetailFragment.class,"data",poster);
            }
            return this;
        }

        /**
         * A null scene is left out, and every reader of "drawing_scene" already defaults to null.
         */
        public ArgsBuilder drawingSceneArg(String scene){
            if(scene != null){
                put("drawing_scene",scene);
            }
            return this;
        }
    }

}
