/*
 * Shows a pager of cards built from content shared into the app and lets the user save, share or
 * edit the current card. canCreate sends the user to the splash screen if permission was not yet
 * agreed. initViews builds the pager from the intent's images or text, and initData picks the
 * source URL from the intent, from the last saved source, or from a default. When images were
 * shared, they are analysed on a background thread behind a loading dialog, and the source is
 * loaded once analysis succeeds, fails or is cancelled. Tapping the title opens a menu to switch
 * between the default source, the user's works and a chosen favourite bucket. onDestroy stores the
 * current source for the next launch.
 */
package cn.quavatro.xinyu.ui.share;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Intent;
import app.toast.Alerts;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentResultListener;

import cache.ServiceRegistry;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.social.SocialManager;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.favor.FavorBucketDialogFragment;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;
import cn.quavatro.xinyu.ui.dialog.share.ShareBottomDialogFragment;
import cn.quavatro.xinyu.ui.holder.poster.CardFilterViewPagerHolder;
import cn.quavatro.xinyu.ui.splash.SplashActivity;

import app.content.BaseContent;

import app.function.FaceDetectFunction;

import resource.ClickGuard;

import ui.guide.GuideManager;

import app.ui.host.ViewHost;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.loader.PosterListLoader;

import log.Logger;

import app.manager.DialogManager;
import app.manager.ServiceLocator;
import app.storage.CacheHelper;

import app.observer.ReferenceObserver;

import pools.PoolManager;

import resource.ResourceGroups;


import statusviews.StatusViewFactory;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;

import tips.ShareViewGuide;



public class CommonShareViewActivity extends BaseActivity implements ViewHost, ViewSwitcher.ChildEventListener, View.OnClickListener, FragmentResultListener {

    /**
     * An empty value makes loadSource fall back to the default collection URL.
     */
    public String sourceUrl;
    /**
     * Set as a side effect of buildSourceFromIntent and appended to every URL loadSource requests.
     */
    public String queryParams;
    public String defaultTitle;
    public CardFilterViewPagerHolder pagerHolder;
    public TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_share_view;
    }

    @Override
    public boolean canCreate(Bundle savedInstanceState){

        // The original intent is forwarded to the splash screen so the shared content is not lost,
        // and creation stops here.
        if(!App.getInstance2().getLauncher().isPermissionAgreed()){
            SplashActivity.startWithIntent(this,this.getIntent());
            return false;
        }
        return super.canCreate(savedInstanceState);
    }

    /**
     * titleView must already be set, so this runs only after initViews. It also resets sourceUrl
     * to the intent's data string, which may be null; changeSource relies on that to return to the
     * intent source.
     */
    public void readIntentExtras(){

        Intent intent = getIntent();
        defaultTitle = intent == null? null : intent.getStringExtra("title");
        if(TextUtils.isEmpty(defaultTitle)){
            defaultTitle = getString(R.string.string_source_choice);
        }

        titleView.setText(defaultTitle);
        sourceUrl = intent == null? null : intent.getDataString();
    }

    @Override
    public void initData(){
        this.readIntentExtras();
        if(TextUtils.isEmpty(sourceUrl)){
            try {
                // The stored value has the form "url@!@title", as written in onDestroy: "a@!@B"
                // splits into ["a", "B"], and both parts must be non-empty before use. Any
                // exception, such as a non-String value, is swallowed and leaves sourceUrl empty.
                String[] source = ((String) CacheHelper.getOrDefault(App.getInstance2().getPageCache(), "last_share_source", "")).split("@!@");
                if(source != null && source.length > 1 && !TextUtils.isEmpty(source[0]) && !TextUtils.isEmpty(source[1])){
                    Logger.warn("onInitData",source[0],source[1]);
                    this.sourceUrl = source[0];
                    this.titleView.setText(source[1]);
                }
            }catch (Exception e){}
        }

        // The "image" group is the one buildSourceFromIntent stored from the intent's streams.
        List images = this.pagerHolder.getFilter().getGroup("image");
        if(images != null && images.size() > 0){
            // 先分析分享进来的图片，完成后再加载数据源

            ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().show(getSupportFragmentManager(),ScheduleLoadingDialogFragment.class,null);
            if(dialog != null){
                dialog.setCancelButton(getString(R.string.string_cancel_analyse),this)
                        .setMessage(getString(R.string.string_image_analyse_loading))
                        .setProgress(99,images.size() * 500);
            }

            // FaceDetectFunction runs on the io scheduler, and the result is delivered on the main
            // thread to an observer that holds this activity.
            Observable.just(images)
                    .subscribeOn(Schedulers.io())
                    .map(new FaceDetectFunction())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ImageAnalyseObserver(this));


        }
        else{
            this.loadSource();
        }




    }

    /**
     * Success and error take the same path: the source is loaded and the loading dialog dismissed,
     * so a failed analysis never blocks the list.
     */
    public static class ImageAnalyseObserver extends ReferenceObserver<CommonShareViewActivity, List> {

        public ImageAnalyseObserver(CommonShareViewActivity host) {
            super(host);
        }

        @Override
        public void onReferenceNext(@NonNull CommonShareViewActivity host, @NonNull List value) {

            host.loadSource();
            DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        }

        @Override
        public void onReferenceError(CommonShareViewActivity host, @NonNull Throwable e) {

            host.loadSource();
            DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        }

    }


    @Override
    public void initViews(){

        this.titleView = findViewById(R.id.title);
        // buildSourceFromIntent also sets queryParams, so it must run before any loadSource call.
        this.pagerHolder = new CardFilterViewPagerHolder(this,new PosterListLoader(), this.buildSourceFromIntent());
        ViewSwitcher switcher = this.pagerHolder.getStatusLayout();
        if(switcher != null){
            // Registers the "empty" status page shown by the pager's status layout.
            switcher.addPage("empty", StatusViewFactory.create(R.layout.status_common_view_page,0,R.drawable.ic_status_empty,R.string.string_status_title_not_template,R.string.string_status_text_collection_not_template,0,""));
        }

        int[] array = new int[]{
                R.id.id_btn_edit,
                R.id.id_btn_download,
                R.id.id_btn_share,
                R.id.back
        };
        for(int i : array){
            View view = findViewById(i);
            // Ids are null-checked, so a layout without one of these buttons is tolerated.
            if(view != null){
                view.setOnClickListener(this);
            }
        }
        this.titleView.setOnClickListener(this);

        // Results posted under "favor_bucket", such as a bucket picked in the favourite dialog,
        // arrive in onFragmentResult.
        this.getSupportFragmentManager().setFragmentResultListener("favor_bucket",this, this);
    }

    /**
     * Multiple streams take priority over a single one: six shared images give "ic=4", because the
     * count is capped at 4, and one stream gives "ic=1". Text, if present, overwrites this with
     * "tc=1" even when images were shared. Returns null only when there is no intent.
     */
    public final ResourceGroups buildSourceFromIntent(){

        Intent intent = this.getIntent();
        this.queryParams = "";
        if(intent != null){

            ResourceGroups source = new ResourceGroups();

            // 图片
            ArrayList<Uri> medias = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if(medias != null && medias.size() > 0){

                this.queryParams = "ic=" + Math.min(4,medias.size());
                source.putGroup("image",true,medias);
            }
            else{
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if(uri != null){
                    source.putGroupItems("image",true,uri);
                    this.queryParams = "ic=1";
                }
            }

            // 文本
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if(text != null){
                source.putGroupItems("text",false,text);
                this.queryParams = "tc=1";
            }

            return source;
        }

        return null;
    }

    public void changeSource(String source,@StringRes int titleId){

        // A title id of 0 means "use the default title", as the "choice" menu item and the empty
        // source both do.
        if(titleId != 0){
            this.titleView.setText(titleId);
        }
        else{
            this.titleView.setText(this.defaultTitle);
        }

        // Nothing reloads when the source is unchanged; TextUtils.equals treats two nulls as
        // equal, but null and "" as different.
        if(!TextUtils.equals(source,sourceUrl)){

            if(TextUtils.isEmpty(source)){
                // An empty source returns to the intent's own source, or to the default when the
                // intent has none.
                this.readIntentExtras();
            }
            else{
                this.sourceUrl = source;
            }
            this.loadSource();
        }
    }



    private void loadSource(){

        if(this.pagerHolder != null){

            // The query string is joined with "&" if the URL already has "?", otherwise with "?";
            // a URL ending "id=1" plus "ic=2" becomes "...id=1&ic=2".
            String url = TextUtils.isEmpty(this.sourceUrl)? "dataloader://execute/collection?dtype=source&type=bucket&id=1&v=0&rand=true" : this.sourceUrl;
            if(!TextUtils.isEmpty(this.queryParams)){
                url += (url.contains("?") ? "&" : "?") + queryParams;
            }
            // The adapter is cleared before page 1 is requested, so cards from the previous source
            // never mix with the new ones.
            this.pagerHolder.getAdapter().clear(true);
            this.pagerHolder.requestData(url,true,1,0,null);
        }
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        String cmd = result.getString("cmd");
        // Only the "favor" command is handled; a missing id becomes 0 in the URL.
        if("favor".equals(cmd)){
            // 切换到收藏集
            this.changeSource("dataloader://execute/user_favor_poster?dtype=source&limit=999&fid="+result.getLong("id",0),R.string.string_source_favor);
        }
    }

    @Override
    public void onViewAction(@NonNull View v, String action, Object data) {

        // A share action without BaseContent data is ignored.
        if("share".equals(action) && data != null && data instanceof BaseContent){

            BaseContent content = (BaseContent) data;
            DialogManager.getInstance().show(getSupportFragmentManager(),
                    ShareBottomDialogFragment.class,
                    ShareBottomDialogFragment.createArguments(content));
        }
        else if("guide_view".equals(action)){

            // The guide is anchored to the pager's ViewPager.
            ServiceLocator.get(GuideManager.class).showWithoutView(this,ShareViewGuide.class,1,pagerHolder.getViewPager());
        }
    }

    @Override
    public void onChildEvent(ViewPage sub, String state, String action) {

        // Only the "reload" state triggers a load; other child events are ignored.
        if("reload".equals(state)){
            this.loadSource();
        }
    }

    @Override
    public boolean onRestoreState(Bundle args, HashMap<String, Serializable> ext) {
        if (this.pagerHolder == null) return false;
        try {
            // Any exception from the pager means nothing was restored, and false is returned.
            this.pagerHolder.restoreState(ext);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public boolean onSaveState(Bundle args, HashMap<String, Serializable> ext) {
        try{
            if(pagerHolder != null){
                this.pagerHolder.saveState(ext);
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The pager gets the result first; only an unhandled result goes to the base class and to
        // SocialManager.
        if(this.pagerHolder == null || !this.pagerHolder.handleActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data);
            SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Holds the activity weakly and clears the reference after the first result, so each listener
     * serves one menu only.
     */
    public static class MenuChoiceListener implements ItemMenuDialogFragment.OnMenuListener {

        public final WeakReference<CommonShareViewActivity> activityRef;

        public MenuChoiceListener(CommonShareViewActivity activity){
            this.activityRef = activity == null? null : new WeakReference<>(activity);
        }

        @Override
        public void onMenuResult(View view, boolean canceled, String action) {

            if(!canceled){

                CommonShareViewActivity activity = this.activityRef == null? null : this.activityRef.get();
                if(activity == null){
                    // The activity was destroyed while the menu was open, so an error is shown
                    // instead of a choice being applied.
                    Alerts.showErrorRes(null, R.string.string_msg_page_ui_error, 0);
                    return;
                }

                activity.handleMenuChoice(action);
            }

            if(this.activityRef != null){
                this.activityRef.clear();
            }
        }
    }

    /**
     * "works" switches the source right away. "favor" only opens the bucket picker, and the source
     * changes later in onFragmentResult. Any other choice, including "choice", returns to the
     * intent or default source.
     */
    public void handleMenuChoice(String choice){
        if("works".equals(choice)){
            this.changeSource("dataloader://execute/user_works?dtype=source&fid=1",R.string.string_source_design);
        }
        else if("favor".equals(choice)){
            DialogManager.getInstance().obtain(getClass().getName(), FavorBucketDialogFragment.class)
                    .withScene("select")
                    .showDialog(getSupportFragmentManager());

        }
        else{
            this.changeSource(null,0);
        }
    }

    @Override
    public void onClick(View v) {
        if(ServiceLocator.get(ClickGuard.class).isRepeatClick()){
            return;
        }

        switch (v.getId()){
            case R.id.id_btn_edit:
            {
                if(this.pagerHolder != null){
                    this.pagerHolder.exportCard(v.getContext());
                }
                break;
            }
            case R.id.id_btn_download:
            {
                if(this.pagerHolder != null){
                    this.pagerHolder.saveCard(v.getContext());
                }
                break;
            }
            case R.id.id_btn_share:
            {
                if(this.pagerHolder != null){
                    this.pagerHolder.shareCard(v.getContext());
                }
                break;
            }
            case R.id.title:
            {

                List<ItemMenuDialogFragment.MenuItem> items = new ArrayList<>();
                items.add(new ItemMenuDialogFragment.MenuItem("choice",this.defaultTitle));
                items.add(new ItemMenuDialogFragment.MenuItem("works",getString(R.string.string_source_design)));
                items.add(new ItemMenuDialogFragment.MenuItem("favor",getString(R.string.string_source_favor)));
                ItemMenuDialogFragment sharedialog = DialogManager.getInstance().obtain(getClass().getName(), ItemMenuDialogFragment.class);
                ItemMenuDialogFragment.show(getSupportFragmentManager(),items,new MenuChoiceListener(this));

                break;
            }
            case R.id.cancel:

                // Stops waiting for image analysis: the dialog is dismissed and the source loaded
                // right away.
                DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
                this.loadSource();

                break;
            case R.id.back:

                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {

        // Saves the source only if it produced items, in the "url@!@title" form that initData
        // parses. This must run before pagerHolder is released.
        if(!TextUtils.isEmpty(sourceUrl) && this.titleView != null && this.pagerHolder != null && this.pagerHolder.getAdapter().getItemCount() > 0){
            App.getInstance2().getPageCache().put("last_share_source",sourceUrl + "@!@" + this.titleView.getText().toString(), 0L);
        }

        // Clears dialogs registered under this class name, the same key used by the obtain calls
        // above.
        DialogManager.getInstance().clear(this.getClass().getName());
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        if(this.pagerHolder != null){
            this.pagerHolder.release();
            this.pagerHolder = null;
        }

        // Registries and pools are cleared when this activity is destroyed, after the pager has
        // been released.
        ServiceRegistry.destroy();
        PoolManager.clear();
        super.onDestroy();
    }
}
