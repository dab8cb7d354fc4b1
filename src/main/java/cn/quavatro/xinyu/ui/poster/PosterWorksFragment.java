/*
 * Shows a user's poster works in one of three lists, "recycle", "works" or "drafts", picked by
 * getCategory from the command argument. That category decides the status pages, header buttons,
 * data view settings and item menu entries. Taps on cells open a menu, ask for confirmation or
 * start the editor through the activity-result launcher registered in onCreate. The editor's
 * returned PosterWorksBean comes back to onActivityResult, which refreshes that row or reloads the
 * list. In "works" the header's left icon shows the backup sync state, seeded in onViewBound and
 * then updated from EventBus events received between onViewCreated2 and onDestroyView.
 */
package cn.quavatro.xinyu.ui.poster;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import statusviews.StatusViewFactory;

import app.backup.SyncQueueManager;
import app.backup.SyncStatusTracker;
import app.backup.event.SyncEvent;
import app.backup.event.SyncStatusChangeEvent;
import app.config2.UserDataHelper;
import app.data.source.SelectDataView;
import app.drawable.RoundRectDrawable;
import app.export2.PosterActionHandler;
import app.poster2.PosterActionListener;
import app.poster2.PosterMenuActions;
import app.toast.Alerts;
import app.toast.CircularReveal;

import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import cn.quavatro.xinyu.module.bean.menu.CellItemMenuBean;
import cn.quavatro.xinyu.module.cell.poster.PosterSelectItemCell;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;
import cn.quavatro.xinyu.module.drawing.dialog.DrawingSizeDialogFragment;
import cn.quavatro.xinyu.common.widget.ImageTextView;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.common.select.SelectViewFragment;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import cn.quavatro.xinyu.ui.setting.page.BackupSettingPageFragment;
import cn.quavatro.xinyu.ui.spaces.UserSpacesResourceFragment;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.resources.AppContext;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import org.greenrobot.eventbus.ThreadMode;

import resource.ClickGuard;

import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;

import app.account.AccountManager;

import event.UserAuthorizeEvent;

import app.presenter.DataPresenter;

import events.EventBusHelper;
import org.greenrobot.eventbus.Subscribe;

import app.works.PosterHeaderView;

import app.menu.ViewSwitcher;
import app.menu.ViewPage;

import worksdata.PosterWorksDataSource;

import app.nav.FragmentLauncher;

public class PosterWorksFragment extends SelectViewFragment implements View.OnClickListener, View.OnKeyListener, ActivityResultCallback<PosterWorksBean> {

    /**
     * Cache filled on the first getCategory call; null until then.
     */
    public String category;
    /**
     * Set only for the "works" category in onViewBound, so for other lists updateSyncState and
     * onUpdateBackupSyncStatus do nothing.
     */
    public ImageView syncIcon;
    /**
     * Registered in onCreate; also handed to the size dialog listener and to PosterMenuActions, so
     * edits started from either path return to onActivityResult.
     */
    public ActivityResultLauncher<PosterSource> launcher;
    /**
     * Built lazily the first time the syncing state is shown, then reused on each later sync.
     */
    public Animation syncAnimation;

    /**
     * Each known category gets its own empty and error page; the button tags "create_poster" and
     * "reload" come back as page events, and onViewPageEvent handles "create_poster". Any other
     * category keeps the parent's pages.
     */
    @Override
    public void setStatusViews(@NonNull ViewSwitcher views) {
        String cmd = getCategory();
        if ("recycle".equals(cmd)) {
            views.addPage("empty", StatusViewFactory.create(R.layout.status_common_view_page, 0, R.drawable.ic_status_empty, R.string.string_status_title_not_recycle, R.string.string_status_text_not_recycle,0,""));
            views.addPage("error", StatusViewFactory.create(R.layout.status_common_view_page, 0, R.drawable.ic_status_error, R.string.string_status_title_load_recycle_error, R.string.string_status_text_empty,R.string.string_reload,"reload"));
        }else if("works".equals(cmd)) {
            views.addPage("empty", StatusViewFactory.create(R.layout.status_common_view_page, 0, R.drawable.ic_status_empty, R.string.string_status_title_not_design, R.string.string_status_text_not_design,R.string.string_start_design,"create_poster"));
            views.addPage("error", StatusViewFactory.create(R.layout.status_common_view_page, 0, R.drawable.ic_status_error, R.string.string_status_title_load_design_error, R.string.string_status_text_empty, R.string.string_reload, "reload"));
        }else if("drafts".equals(cmd)) {
            views.addPage("empty", StatusViewFactory.create(R.layout.status_common_view_page, 0, R.drawable.ic_status_empty, R.string.string_status_title_not_drafts, R.string.string_status_text_not_drafts,0,""));
            views.addPage("error", StatusViewFactory.create(R.layout.status_common_view_page, 0, R.drawable.ic_status_error, R.string.string_status_title_load_drafts_error, R.string.string_status_text_empty, R.string.string_reload, "reload"));
        }else {
            super.setStatusViews(views);
        }
    }

    @Override
    public DataPresenter createPresenter() {
        return new PosterWorksDataSource();
    }

    /**
     * Adds header buttons whose tags are the commands compared in onCellButtonClick. A text colour
     * of -1 is not 0, so addIconButton uses it as given, which as an ARGB int is opaque white.
     * Only "works" gets the floating create button in the footer.
     */
    @Override
    public void initViews(@Nullable String category, @Nullable ViewGroup header, @Nullable ViewGroup footer) {
        if(header ==null || category ==null){
            return;
        }
        if("recycle".equals(category)){
            addIconButton(header,R.string.string_icon_delete,"select_delete",-1,AppContext.getColor(R.color.colorAlertError)).setOnClickListener(this);
            addIconButton(header,R.string.string_icon_recover,"select_recycle_recover",-1,AppContext.getColor(R.color.colorAlertInfo)).setOnClickListener(this);
        }else if("drafts".equals(category)) {
            addIconButton(header,R.string.string_icon_delete,"select_delete",-1,AppContext.getColor(R.color.colorAlertError)).setOnClickListener(this);
            addIconButton(header,R.string.string_icon_save,"select_drafts_save",-1,AppContext.getColor(R.color.colorAlertInfo)).setOnClickListener(this);
        }else if("works".equals(category)) {
            addIconButton(header,R.string.string_icon_recycle,"select_recycle",-1,AppContext.getColor(R.color.colorAlertError)).setOnClickListener(this);

            addFloatingAddButton(footer,R.mipmap.ic_drawing_add_layer_plus,"create_poster",0,0).setOnClickListener(this);
        }
    }

    /**
     * The icon is seeded from the tracker's current state, because events sent before the view was
     * bound were never received here.
     */
    @Override
    public void onViewBound(String category, PosterHeaderView header, SelectDataView view) {
        if ("works".equals(category)) {
            syncIcon = header.getLeftIcon();
            updateSyncState(SyncStatusTracker.getInstance().getSyncState());
        }
    }

    /**
     * For a poster cell, a touch inside the cell's "more" view opens the item menu. Otherwise a
     * recycled work needs confirmation before it is recovered for editing, and any other work
     * opens in the editor as a "works" source.
     */
    @Override
    public void onCellItemClick(SelectCellRecyclerAdapter adapter, RecyclerView view, View item, RecyclerView.ViewHolder vh, int position, float ox, float oy) {
        String category = getCategory();
        Serializable serializable = adapter.getItem(position);
        if (serializable != null && vh instanceof PosterSelectItemCell.ViewHolder && serializable instanceof PosterWorksBean) {
            if (ServiceLocator.get(ClickGuard.class).isTouchInside(((PosterSelectItemCell.ViewHolder) vh).more, ox, oy)) {
                showItemMenu(category, position, (PosterWorksBean) serializable);
            } else if ("recycle".equals(category)) {
                DialogManager.getInstance().obtain(getClass().getName(),ConfirmDialogFragment.class).showWithListener(
                        getChildFragmentManager(),
                        R.string.string_hint,
                        R.string.string_poster_recover_edit_msg,
                        0,
                        0,
                        new PosterActionListener(
                                this.getDataViewHost(),
                                "recycle_recover_edit",
                                position,
                                ((PosterWorksBean) serializable).getWorks_id()
                        )
                );
            } else {
                if (this.launcher != null) {
                    this.launcher.launch(new PosterSource("works", ((PosterWorksBean) serializable).getWorks_id()));
                }
            }
        }else if(serializable !=null && serializable instanceof CellItemMenuBean) {
            if("my_space".equals(((CellItemMenuBean) serializable).getCmd())){
                Intent intent = FragmentContainerActivity.createDefaultFragmentIntent(getContext(), UserSpacesResourceFragment.class, null);
                ActivityLauncher.start(getContext(), CircularReveal.putRevealExtrasAdjusted(intent,(int) ox,(int) oy,false));
            }
        }
    }

    /**
     * Dispatches on the button's tag; the left header icon is matched by id instead, because its
     * tag holds the sync state rather than a command.
     */
    @Override
    public void onCellButtonClick(@NonNull SelectCellRecyclerAdapter adapter, @NonNull View button) {

        Object tag = button.getTag();
        if ("create_poster".equals(tag)) {
            this.showDrawingSizeDialog();
        }else if ("select_recycle".equals(tag) || "select_delete".equals(tag)) {

            // Recycle and delete both go through the confirm dialog; the listener receives the tag
            // as its command and the presenter.
            DialogManager.getInstance().obtain(getClass().getName(), ConfirmDialogFragment.class).showWithListener(getChildFragmentManager(), R.string.string_hint, "select_recycle".equals(tag) ? R.string.string_select_works_put_in_recycle : R.string.string_select_works_delete, 0, 0, new PosterActionListener(this.getDataViewHost(), "" + tag,presenter));

        }else if ("select_drafts_save".equals(tag)) {
            // The selected ids are collected before selection mode is switched off. The success
            // alert shows at once, without waiting for the batch result; an empty selection only
            // shows the failure alert.
            Long[] ids = PosterActionListener.collectSelectedWorksIds(adapter);
            presenter.setSelectMode(adapter, false);
            if (ids.length > 0) {
                UserDataHelper.getInstance().batchOperate("drafts_save", ids).subscribe(new PosterActionListener.ActionResultObserver(this.getDataViewHost()));
                Alerts.showInfo(null, R.string.string_poster_drafts_save_success, 0);
            } else {
                Alerts.showInfo(null, R.string.string_poster_drafts_save_failure, 0);
            }
        }else if ("select_recycle_recover".equals(tag)) {
            // Same sequence as the drafts save, but with the "recycle_recover" batch command and a
            // warning when nothing is selected.
            Long[] ids = PosterActionListener.collectSelectedWorksIds(adapter);
            presenter.setSelectMode(adapter, false);
            if (ids.length > 0) {
                UserDataHelper.getInstance().batchOperate("recycle_recover", ids).subscribe(new PosterActionListener.ActionResultObserver(this.getDataViewHost()));
                Alerts.showInfo(null, R.string.string_poster_recover_success, 0);
            } else {
                Alerts.showWarning(null, R.string.string_poster_recover_failure, 0);
            }
        }else if(R.id.left == button.getId()){
            // The sync icon's tag holds the sync state: -1 failed, 1 syncing, 0 not signed in
            byte code = (Byte) button.getTag();
            // Any other state value, for example one that updateSyncState drew with the plain
            // icon, makes the tap do nothing.
            if (code == -1) {
                Alerts.toast("开始同步中...");
                SyncQueueManager.enqueue(new SyncEvent());
            }else if(code == 1){
                Alerts.toast("正在同步数据中...");
            }else if(code == 0){
                Context context = getContext();
                // After a successful login check the backup settings page opens, animated from the
                // tapped icon.
                UserAuthorizeActivity.checkLogin(context, token -> openBackupSetting(context,button,token));
            }
        }

    }
    /**
     * The token is not used; the tapped view is passed to the launcher as the origin of the
     * transition.
     */
    public final void openBackupSetting(Context context,View view,UserToken token){
        FragmentLauncher.startContainer(
                context,
                BackupSettingPageFragment.class.getName(),
                null,
                getString(R.string.string_backup_setting),
                view
        );
    }

    @Override
    public void onActivityResult(PosterWorksBean result) {
        // Results that are null or have an id below 1 are ignored.
        if (result != null && result.getWorks_id() >= 1) {
            SelectCellRecyclerAdapter adapter ;
            if(getDataViewHost()!=null){
                adapter = getDataViewHost().getCellAdapter();
            }else{
                adapter =null;
            }
            if(adapter !=null) {
                // Adapter positions include the header group, so the scan starts after it: with
                // one header row, data rows begin at index 1.
                int start = adapter.getGroup("header").size();
                int length = adapter.getItemCount();
                for (int i = start; i < length; i++) {
                    Serializable serializable = adapter.getItem(i);
                    if (serializable != null && serializable instanceof PosterWorksBean && result.getWorks_id() == ((PosterWorksBean) serializable).getWorks_id()) {
                        // The returned cover replaces the old one only when it is non-empty, so an
                        // editor that made no new cover keeps the existing image.
                        if (!TextUtils.isEmpty(result.getCover())) {
                            ((PosterWorksBean) serializable).setCover(result.getCover());
                        }
                        // A work already in the first data row is redrawn in place. A work found
                        // lower, say at adapter index 5, is polled out and inserted at index 0 of
                        // the "data" group after scrolling to the top, so the most recently edited
                        // work is listed first.
                        if(i==start){
                            adapter.notifyItemChanged(i);
                        }else{
                            getDataViewHost().getContentView().scrollToPosition(0);
                            adapter.insertItem("data", 0 , adapter.pollItem(i,true),true);
                        }
                        return;
                    }
                }
                // No row matched, for example because a new work was created, so the whole list
                // reloads.
                getDataViewHost().reset();
            }
        }
    }

    /**
     * Opens the size picker; the listener is given the launcher so that a chosen size can start
     * the editor with its result routed back here.
     */
    public final void showDrawingSizeDialog()
    {
        DialogManager.getInstance().obtain(getClass().getName(),DrawingSizeDialogFragment.class).showWithSize(getParentFragmentManager(), 0, 0, new PosterActionHandler.SizeSelectListener(launcher));
    }
    /**
     * The state is stored in the icon's tag for onCellButtonClick to read. Any running rotation is
     * cancelled and cleared first, so leaving the syncing state stops the spin. Only -1 gets the
     * failure icon and only 1 the spinning loading icon; every other value gets the plain sync
     * icon.
     */
    public final void updateSyncState(byte state) {
        View v = syncIcon;
        if (v != null) {
            v.setTag(state);
            if(syncAnimation !=null){
                syncAnimation.cancel();
            }
            syncIcon.clearAnimation();
            switch (state) {
                case -1: {
                    syncIcon.setImageResource(R.drawable.ic_vec_sync_fail);
                    break;
                }
                default: {
                    syncIcon.setImageResource(R.drawable.ic_vec_sync);
                    break;
                }
                case 1: {
                    if(syncAnimation==null){
                        // One full turn around the view's centre every 1000 ms, repeated without
                        // end; the linear interpolator keeps the speed constant between turns.
                        syncAnimation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                        syncAnimation.setDuration(1000);
                        syncAnimation.setRepeatCount(Animation.INFINITE);
                        syncAnimation.setInterpolator(new LinearInterpolator());
                    }
                    syncIcon.setImageResource(R.drawable.ic_vec_sync_loading);
                    syncIcon.startAnimation(syncAnimation);
                    break;
                }
            }
        }
    }

    /**
     * With x = 10 dp, the button gets 20 dp side padding, 13 dp vertical padding and 8 dp margins
     * on each side. A colour argument of 0 selects colorPrimary for the text and colorAccent for
     * the background. Below Android P the view is drawn on a software layer.
     */
    public View addIconButton(@NonNull ViewGroup parent,@StringRes int iconId,String cmd,int textColor,int backgroundColor){
        ImageTextView view = new ImageTextView(parent.getContext());
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P){
            view.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        int x =DisplayUtils.dp2px(10);
        view.setPadding(x*2,(int)(x*1.3f),x*2,(int)(x*1.3f));
        view.setTag(cmd);
        view.setFont("iconfont");
        view.setTextSize(14);
        view.setText(iconId);
        view.setTextColor(textColor==0? AppContext.getColor(R.color.colorPrimary):textColor);
        view.setBackgroundDrawable(new RoundRectDrawable((float) Integer.MAX_VALUE,backgroundColor==0 ? AppContext.getColor(R.color.colorAccent):backgroundColor,x/5.0f,x/10.0f,x/10.0f,Color.argb(40,0,0,0)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int)(x*0.8f);
        params.topMargin = (int)(x*0.8f);
        params.leftMargin = (int)(x*0.8f);
        params.rightMargin = (int)(x*0.8f);
        parent.addView(view,params);
        return view;
    }
    /**
     * Padding is 18 dp and elevation is a quarter of that, then x is reused to size the view as a
     * 50 dp square. A colour of 0 leaves the image untinted, and a background of 0 uses the
     * default accent button drawable.
     */
    public View addFloatingAddButton(@NonNull ViewGroup parent,@DrawableRes int resId,String cmd,@DrawableRes int background,int color){
        ImageView view = new ImageView(parent.getContext());
        view.setTag(cmd);
        int x =DisplayUtils.dp2px(18);
        view.setPadding(x,x,x,x);
        view.setElevation(x/8.0f);
        if(color!=0) {
            view.setImageTintList(ColorStateList.valueOf(color));
        }
        view.setImageResource(resId);
        view.setBackgroundResource(background ==0 ? R.drawable.ic_accent_button_background : background );
        x = DisplayUtils.dp2px(50);
        parent.addView(view,x,x);
        return view;
    }

    /**
     * A long press on a poster cell opens the same item menu as a tap on its "more" view and
     * consumes the event; other cells fall back to the parent's handling.
     */
    @Override
    public boolean onLongClick(RecyclerView view, View item, RecyclerView.ViewHolder vh, int position, float ox, float oy) {
        GodCellRecyclerAdapter adapter = this.getDataViewHost()==null ? null :this.getDataViewHost().getCellAdapter();
        Serializable serializable =adapter ==null ? null: adapter.getItem(position);
        if (serializable != null && vh instanceof PosterSelectItemCell.ViewHolder && serializable instanceof PosterWorksBean) {
            this.showItemMenu(this.getCategory(),position, (PosterWorksBean) serializable);
            return true;
        }
        return super.onLongClick(view,item,vh,position,ox,oy);
    }

    /**
     * The menu commands depend on the category. Publishing as a template is offered only to a
     * logged-in user holding the "app:template:post" permission. No menu opens when the category
     * has no entries or the work id is not positive.
     */
    public final void showItemMenu(String category,int position, PosterWorksBean bean) {
        List<ItemMenuDialogFragment.MenuItem> items = new ArrayList<>();
        if ("recycle".equals(category)) {
            items.add(new ItemMenuDialogFragment.MenuItem("recycle_delete", this.getString(R.string.string_delete)));
            items.add(new ItemMenuDialogFragment.MenuItem("recycle_recover", this.getString(R.string.string_recover)));
        }else if ("works".equals(category)) {
            items.add(new ItemMenuDialogFragment.MenuItem("edit", this.getString(R.string.string_edit)));
            items.add(new ItemMenuDialogFragment.MenuItem("copy", this.getString(R.string.string_design_copy)));
            items.add(new ItemMenuDialogFragment.MenuItem("export", this.getString(R.string.string_export)));
            items.add(new ItemMenuDialogFragment.MenuItem("recycle", this.getString(R.string.string_design_recycle)));
            if(AccountManager.getInstance().isLogin() && AccountManager.getInstance().hasPermission("app:template:post")) {
                items.add(new ItemMenuDialogFragment.MenuItem("publish_template", this.getString(R.string.string_publish_design)));
            }
        }else if("drafts".equals(category)) {
            items.add(new ItemMenuDialogFragment.MenuItem("drafts_delete", this.getString(R.string.string_delete)));
            items.add(new ItemMenuDialogFragment.MenuItem("edit", this.getString(R.string.string_edit)));
            items.add(new ItemMenuDialogFragment.MenuItem("drafts_save", this.getString(R.string.string_save_design)));
        }
        if (items.size() > 0 && bean.getWorks_id()>0) {
            ItemMenuDialogFragment dialog = DialogManager.getInstance().obtain(getClass().getName(),ItemMenuDialogFragment.class);
            // PosterMenuActions gets the position, the bean and the launcher, so a menu edit also
            // returns through onActivityResult.
            ItemMenuDialogFragment.showMenu(getParentFragmentManager(), items, new PosterMenuActions(this.getDataViewHost(), position, bean, launcher));
        }
    }

    public final String getCategory(){
        // The category is resolved once and cached. A null or empty getCmdArgument() falls back to
        // "drafts", and a cached value is never re-read.
        if(category ==null && TextUtils.isEmpty(category=getCmdArgument())){
            category = "drafts";
        }
        return category;
    }

    /**
     * Taps within the fast-click window are dropped and reported as unhandled; only the
     * "create_poster" page button is handled here.
     */
    @Override
    public boolean onViewPageEvent(ViewPage page, String tag, String cmd) {
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return false;
        }
        if ("create_poster".equals(tag)) {
            this.showDrawingSizeDialog();
            return true;
        }
        return false;
    }

    /**
     * Saves the current user id and the save time in seconds, for isRestoreValid to check later.
     */
    @Override
    public boolean onSaveState(Bundle state,HashMap<String,Serializable> data) {
        if (getDataViewHost() != null) {
            getDataViewHost().getCellAdapter();
        }
        state.putLong("uid", AccountManager.getInstance().getUid());
        state.putLong("save_at",System.currentTimeMillis() / 1000);
        return super.onSaveState(state,data);
    }

    /**
     * The launcher is registered while the fragment is being created, as the Activity Result API
     * requires registration before the fragment starts; results arrive in this class's
     * onActivityResult.
     */
    @Override
    public void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        launcher = this.registerForActivityResult(new DrawingEditerActivity.WorksContact(), this);
    }

    /**
     * Releases every dialog obtained under this class name, the key used by each obtain call in
     * this fragment.
     */
    @Override
    public void onDestroy() {
        DialogManager.getInstance().release(getClass().getName());
        super.onDestroy();
    }

    /**
     * Pairs with the registration in onViewCreated2, so bus events only arrive while a view
     * exists.
     */
    @Override
    public void onDestroyView() {
        EventBusHelper.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * A failed sync also shows an error alert. Any state other than syncing, when the event's item
     * id is "sync", reloads the list so that synced works appear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBackupSyncStatus(SyncStatusChangeEvent event) {
        if (syncIcon != null) {
            updateSyncState(event.getValue());
            if (event.getValue() == -1) {
                Alerts.showErrorRes(getActivity(), R.string.string_backup_error_text, R.string.string_backup_error);
            }
            if (event.getValue() != 1) {
                if ("sync".equals(event.getItemId())) {
                    this.getDataViewHost().reset();
                }
            }

        }
    }

    /**
     * Any login change reloads the list. A missing or invalid token puts the icon into state 0, so
     * tapping it asks for a login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserAuthorizeStatus(UserAuthorizeEvent event) {
        this.getDataViewHost().reset();
        if(event.getToken()==null || !event.getToken().isValid()){
            updateSyncState((byte) 0);
        }
    }

    @Override
    public boolean isRestoreValid(Bundle state, HashMap<String,Serializable> data) {
        String category = getCategory();
        // Each category maps to its own update key: recycle -1, works 1, drafts 0. That time is
        // compared directly with "save_at", which onSaveState writes in seconds.
        long last = UserDataHelper.getInstance().getLastUpdate("recycle".equals(category) ? -1 : ("works".equals(category) ? 1 : 0));
        // Example: a state saved at 1000 s is rejected if the category's last update is 1005 s. A
        // state saved by a different user id is rejected too.
        if(state.getLong("save_at") < last){
            return false;
        }
        if(state.getLong("uid")!= AccountManager.getInstance().getUid()){
            return false;
        }
        return super.isRestoreValid(state,data);
    }

    /**
     * The registration happens after the parent's view setup; onDestroyView removes it.
     */
    @Override
    public void onViewCreated2(View view) {
        super.onViewCreated2(view);
        EventBusHelper.getDefault().register(this);
    }

    /**
     * "recycle" and "works" get their own titles and hint texts. "works" adds a 1002 entry to the
     * int array and passes false instead of true as the seventh argument. Any other category
     * string falls through to the drafts settings, which use the literal "drafts" as their key.
     */
    @Override
    public DataViewBean createDataViewBean() {
        String category = getCategory();
        if ("recycle".equals(category)) {
            return new DataViewBean(category, AppContext.getString(R.string.string_recycle), category, new int[]{60,32}, false, true, true, 2, true, getString(R.string.string_status_text_not_recycle), getString(R.string.string_load_bottom_hint), -1);
        } else if ("works".equals(category)) {
            return new DataViewBean(category, AppContext.getString(R.string.string_my_words), category, new int[]{60,32,1002}, false, true, false, 2, true, getString(R.string.string_status_text_not_design), getString(R.string.string_load_bottom_hint), -1);

        }
        return new DataViewBean("drafts", AppContext.getString(R.string.string_draft), "drafts", new int[]{60,32}, false, true, true, 2, true, getString(R.string.string_status_text_not_drafts), getString(R.string.string_load_bottom_hint), -1);

    }
}
