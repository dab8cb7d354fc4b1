/*
 * Builds the user-centre screen: a header bound to the current user detail, an image banner, two
 * fixed menu grids (works and tools), a manage grid shown by account permissions and, in debug
 * builds only, a debug grid shown to admins. initViews finds the views, creates the holders and
 * registers on EventBus; initData, which relies on those holders and grids, binds the data, sets
 * adapters, refreshes the gated grids and shows a guide overlay on first display. Every grid
 * reports taps to onItemClick, which dispatches on the tapped item's description string, while the
 * header buttons go through onClick. EventBus events rebind the header or rebuild the gated grids,
 * and each resume asks the feedback SDK for an unread count whose answer becomes a badge on the
 * tools grid.
 */
package cn.quavatro.xinyu.ui.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import membership.MemberManager;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.bean.user.UserRule;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.ui.FragmentTabHostActivity;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.test.pay.PayTestFragment;
import cn.quavatro.xinyu.ui.common.CommonDataViewActivity;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.common.select.SelectViewFragment;
import cn.quavatro.xinyu.ui.dialog.share.ShareBottomDialogFragment;
import cn.quavatro.xinyu.ui.feed.FeedDateCardActivity;
import cn.quavatro.xinyu.ui.feed.audit.FeedDateSubjectAuditActivity;
import cn.quavatro.xinyu.ui.poster.ElementManageFragment;
import cn.quavatro.xinyu.ui.poster.PosterFavorFragment;
import cn.quavatro.xinyu.ui.poster.PosterWorksFragment;
import cn.quavatro.xinyu.ui.setting.page.BackupSettingPageFragment;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;
import cn.quavatro.xinyu.ui.user.member.MemberPayFragment;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;

import app.export2.SettingsActions;

import app.account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ui.item.CheckableMenuItem;
import ui.item.IconMenuItem;
import ui.item.MenuItem;
import ui.item.TextMenuItem;

import ui.adapter.MenuAdapter;

import app.toast.Alerts;
import app.toast.CircularReveal;

import ui.guide.GuideManager;

import guide.GuideOverlay;

import app.nav.FragmentLauncher;

import log.Logger;

import ads.InterstitialListener;
import media.MediaAdManager;
import media.MediaStatus;

import convert.IntParser;

import app.resources.AppContext;

import text.SpanBuilder;

import app.settings.SettingsStore;

/**
 * 个人中心.
 */
public class UserFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, IUnreadCountCallback {

    /**
     * Created in initViews; rebound by initData and by every user detail event.
     */
    public UserInfoHeader header;
    public AdBannerHolder adBanner;
    public ManageMenuHolder manageMenu;
    /**
     * Stays null outside debug builds, so every use of it is null-checked.
     */
    public DebugMenuHolder debugMenu;
    public ScrollView scrollView;
    /**
     * Created lazily by getHelper, then released and cleared in onDestroy.
     */
    public SettingsActions helper;

    public MenuAdapter worksMenu;
    public MenuAdapter toolsMenu;
    public GridView worksGrid;
    public GridView toolsGrid;
    /**
     * Lets the guide overlay show only the first time initData runs with an attached activity for
     * this fragment instance.
     */
    public boolean firstShow = true;

    /**
     * Creates the helper on first use, so screens that never touch a settings action never build
     * one.
     */
    private SettingsActions getHelper() {
        if (helper == null) helper = new SettingsActions();
        return helper;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    public void initViews(View root) {
        scrollView = root.findViewById(R.id.scroll);
        header = new UserInfoHeader(root);
        adBanner = new AdBannerHolder(root);
        manageMenu = new ManageMenuHolder(root, this);
        // The debug holder is built only when the app reports a debug build, so release and
        // refresh calls elsewhere must tolerate null.
        if (App.getInstance2().isDebug()) debugMenu = new DebugMenuHolder(root, this);
        worksGrid = root.findViewById(R.id.id_grid_works_menu);
        toolsGrid = root.findViewById(R.id.id_grid_tools_menu);
        // Only the works grid gets its column count in code; the tools grid keeps whatever the
        // layout sets.
        worksGrid.setNumColumns(4);
        worksGrid.setOnItemClickListener(this);
        toolsGrid.setOnItemClickListener(this);
        root.findViewById(R.id.pro).setOnClickListener(this);
        root.findViewById(R.id.setting).setOnClickListener(this);
        root.findViewById(R.id.date_feeds).setOnClickListener(this);
        root.findViewById(R.id.id_user_header).setOnClickListener(this);

        TextView tvFooter = root.findViewById(R.id.id_footer);
        // The movement method makes clickable spans in the footer respond to taps, and the
        // transparent highlight keeps a tap from painting a coloured box.
        tvFooter.setMovementMethod(LinkMovementMethod.getInstance());
        tvFooter.setHighlightColor(getResources().getColor(android.R.color.transparent));
        SpanBuilder builder = new SpanBuilder(getString(R.string.app_copyright)).append("\n");
        builder.appendWithSpan(getString(R.string.app_icp), new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorHint)));
        tvFooter.setText(builder);
        // Registration is paired with the unregister in onDestroyView, so the subscriber methods
        // only run while this view hierarchy exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Holds the header views and shows either the bound user or a logged-out placeholder.
     */
    public static class UserInfoHeader {
        public TextView nameText;
        public TextView descText;
        public ImageView vipMark;
        public ImageView arrowIcon;
        public ImageView avatarView;
        public View proContainer;

        public UserInfoHeader(View root) {
            FrameLayout container = root.findViewById(R.id.avatar_container);
            nameText = root.findViewById(R.id.name);
            descText = root.findViewById(R.id.desc);
            vipMark = root.findViewById(R.id.vip_mark);
            arrowIcon = root.findViewById(R.id.id_user_arrow);
            // The image loader builds the avatar view with a placeholder; index 0 in addView puts
            // it first in the FrameLayout, beneath the container's other children.
            avatarView = App.getInstance2().getImageLoader().createViewWithPlaceholder(container, -1, -1, 1f, DisplayUtils.dp(20.5f));
            proContainer = root.findViewById(R.id.pro_container);
            container.addView(avatarView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * A null bean means logged-out: app name, subtitle, no arrow. The ID shown is the bean id
         * plus 100000, so id 42 displays "ID: 100042"; an empty name falls back to the app name.
         */
        public void bindUser(UserDetailBean bean) {
            String url = null;
            if (bean != null) {
                nameText.setText(TextUtils.isEmpty(bean.getName()) ? AppContext.getString(R.string.app_name) : bean.getName());
                descText.setText("ID: " + (bean.getId() + 100000L));
                url = bean.getAvatar();
                arrowIcon.setVisibility(View.VISIBLE);
                updateVipMark(bean.isMember());
            } else {
                nameText.setText(R.string.app_name);
                descText.setText(R.string.app_intro_subtitle);
                arrowIcon.setVisibility(View.GONE);
                // Hiding the mark here is only a default: updateVipMark(false) may show it again
                // for task-experience or ad-free status.
                vipMark.setVisibility(View.GONE);
                updateVipMark(false);
            }
            // With no bean or an empty avatar, the bundled asset image is loaded instead of
            // leaving the placeholder.
            if (TextUtils.isEmpty(url)) {
                url = "asset://android_asset/ic_launcher_playstore.jpg";
            }
            App.getInstance2().getImageLoader().loadUriWithRatio(avatarView, Uri.parse(url), 1f, false);
        }

        /**
         * Picks the badge by priority: member icon if vip, else the task-experience icon, else the
         * ad-free icon, else hidden. The last two checks read MemberManager directly, not the
         * argument.
         */
        public void updateVipMark(boolean vip) {
            if (vip) {
                vipMark.setVisibility(View.VISIBLE);
                vipMark.setImageResource(R.mipmap.vip_icon_small);
            } else if (MemberManager.getInstance().isTaskExperienceMember()) {
                vipMark.setVisibility(View.VISIBLE);
                vipMark.setImageResource(R.drawable.ic_vec_media_vip);
            } else if (MemberManager.getInstance().isMediaClearAd()) {
                vipMark.setVisibility(View.VISIBLE);
                vipMark.setImageResource(R.drawable.ic_vec_no_ad);
            } else {
                vipMark.setVisibility(View.GONE);
            }
            // The upgrade entry shows only for a logged-in non-member; for example logged in with
            // vip false gives VISIBLE, while logged out gives GONE whatever vip is.
            proContainer.setVisibility(!AccountManager.getInstance().isLogin() || vip ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Adds a full-width, wrap-height image view at index 0 of the ad container.
     */
    public static class AdBannerHolder {
        public ViewGroup container;
        public ImageView adImage;

        public AdBannerHolder(View root) {
            container = root.findViewById(R.id.ad_container);
            adImage = App.getInstance2().getImageLoader().createViewWithPlaceholder(container, -1, -2, 0f, DisplayUtils.dp(5));
            container.addView(adImage, 0, new FrameLayout.LayoutParams(-1, -2));
        }

        /**
         * Loads a fixed remote image into the banner with a ratio of 5 passed to the loader.
         */
        public void loadAd() {
            App.getInstance2().getImageLoader().loadUriWithRatio(adImage, Uri.parse("https://cdn.pixabay.com/photo/2016/03/07/10/32/color-1241879__340.jpg"), 5, false);
        }
    }

    /**
     * Wraps the admin manage grid, whose items depend on the permissions of the logged-in account.
     */
    public static class ManageMenuHolder {
        public MenuAdapter menuAdapter;
        public ViewGroup container;
        public GridView menuGrid;

        public ManageMenuHolder(View root, AdapterView.OnItemClickListener listener) {
            container = root.findViewById(R.id.id_manage_menu_container);
            menuGrid = container.findViewById(R.id.id_grid_manage_menu);
            menuGrid.setOnItemClickListener(listener);
        }

        /**
         * Drops the listener and adapter so the grid no longer refers to the fragment or the
         * adapter after teardown.
         */
        public void release() {
            if (menuAdapter != null) {
                menuAdapter.release();
            }
            if (menuGrid != null) {
                menuGrid.setOnItemClickListener(null);
                menuGrid.setAdapter(null);
            }
            menuAdapter = null;
        }

        /**
         * Rebuilds the list from scratch on each call; clearing first keeps repeated rule events
         * from stacking duplicates. Logged in with only the contribute permission yields one item
         * and a visible container; logged in with neither permission yields zero items, so canShow
         * turns false and the container hides.
         */
        public void refresh() {
            if (container == null || menuGrid == null) return;
            AccountManager accountManager = AccountManager.getInstance();
            boolean canShow = accountManager != null && accountManager.isLogin();
            if (canShow) {
                if (menuAdapter == null) menuAdapter = new MenuAdapter();
                menuAdapter.getItems().clear();
                if (accountManager.hasPermission("app:template:post")) {
                    menuAdapter.getItems().add(new TextMenuItem(R.string.string_all_template_storage, R.string.icon_common_setting, "all_template_storage"));
                    menuAdapter.getItems().add(new TextMenuItem(R.string.string_edit_template_storage, R.string.icon_common_setting, "manage_edit_template"));
                    menuAdapter.getItems().add(new TextMenuItem("心语审核", R.string.icon_common_setting, "feed_collect"));
                }
                if (accountManager.hasPermission("app:template_contribute:post")) {
                    menuAdapter.getItems().add(new TextMenuItem(R.string.string_poster_contribute_audit, R.string.icon_common_setting, "poster_contribute_audit"));
                }
                // Setting the adapter again makes the grid pick up the rebuilt list.
                menuGrid.setAdapter(menuAdapter);
                canShow = menuAdapter.getCount() > 0;
            }
            container.setVisibility(canShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Wraps the debug grid; it exists only in debug builds and is shown only to admin users.
     */
    public static class DebugMenuHolder {
        public MenuAdapter menuAdapter;
        public ViewGroup container;
        public GridView menuGrid;

        public DebugMenuHolder(View root, AdapterView.OnItemClickListener listener) {
            container = root.findViewById(R.id.id_debug_menu_container);
            menuGrid = container.findViewById(R.id.id_grid_debug_menu);
            menuGrid.setOnItemClickListener(listener);
        }

        /**
         * Dispatches on the item description; any other string is ignored. The first branch only
         * checks whether the media manager is initialised and toasts when it is not.
         */
        public void onDebugItemClick(Activity activity, String desc) {
            if ("dev_load_gdt_ad".equals(desc)) {
                boolean initialized = MediaAdManager.getInstance().isInitialized(2);
                if (!initialized) Alerts.toast("媒体管理未初始化,请检查配置文件及初始化状态");
            } else if ("dev_load_reward_ad".equals(desc)) {
                MediaAdManager.getInstance().loadRewardAd(activity, "reward");
            } else if ("dev_show_reward_ad".equals(desc)) {
                // Each callback only logs its index, and onStatusChange returns false.
                MediaAdManager.getInstance().showRewardAd(activity, true, new InterstitialListener() {
                    @Override
                    public void onPresent(int index) {
                        Logger.info("onMediaPresent", index);
                    }

                    @Override
                    public void onFailed(int index, String msg) {
                        Logger.info("onMediaFailed", index);
                    }

                    @Override
                    public boolean onStatusChange(int index, int status, MediaStatus mediaStatus) {
                        Logger.info("onMediaStatusChange", index, status);
                        return false;
                    }

                    @Override
                    public void onTick(int index, long remain) {
                        Logger.info("onMediaTick", index);
                    }

                    @Override
                    public void onClick(int index, boolean isSkip) {
                        Logger.info("onMediaClick", index);
                    }

                    @Override
                    public void onDismissed(int index) {
                        Logger.info("onMediaDismissed", index);
                    }
                });

            } else if ("dev_pay".equals(desc)) {
                // Opens the pay test screen inside the generic fragment container activity.
                activity.startActivity(FragmentContainerActivity.createFragmentIntent(activity, PayTestFragment.class, null, false));
            }
        }

        public void release() {
            if (menuAdapter != null) {
                menuAdapter.release();
            }
            if (menuGrid != null) {
                menuGrid.setOnItemClickListener(null);
                menuGrid.setAdapter(null);
            }
            menuAdapter = null;
        }

        /**
         * Shown only when a user exists and is an admin; the four items are fixed, so when shown
         * the count is always 4.
         */
        public void refresh() {
            if (container == null || menuGrid == null) return;
            AccountManager accountManager = AccountManager.getInstance();
            boolean canShow = accountManager != null && accountManager.getUser() != null && accountManager.getUser().isAdmin();
            if (canShow) {
                if (menuAdapter == null) menuAdapter = new MenuAdapter();
                menuAdapter.getItems().clear();
                menuAdapter.getItems().add(new TextMenuItem("预加载激励", R.string.icon_common_setting, "dev_load_reward_ad"));
                menuAdapter.getItems().add(new TextMenuItem("展示激励视频", R.string.icon_common_setting, "dev_show_reward_ad"));
                menuAdapter.getItems().add(new TextMenuItem("广点通广告", R.string.icon_common_setting, "dev_load_gdt_ad"));
                menuAdapter.getItems().add(new TextMenuItem("支付测试", R.string.icon_common_setting, "dev_pay"));

                menuGrid.setAdapter(menuAdapter);
                canShow = menuAdapter.getCount() > 0;
            }
            container.setVisibility(canShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void initData() {
        // The cached detail may be null, in which case the header falls back to the logged-out
        // look.
        header.bindUser(MemberManager.getInstance().getUserDetail());
        adBanner.loadAd();

        // Each item's last argument is the description key that onItemClick dispatches on.
        worksMenu = MenuAdapter.of(
                new IconMenuItem(R.string.string_my_words, R.drawable.ic_vec_user_design, "user_design"),
                new IconMenuItem(R.string.string_draft, R.drawable.ic_vec_user_drafts, "user_drafts"),
                new IconMenuItem(R.string.string_recycle, R.drawable.ic_vec_user_recycle, "user_recycle"),
                new IconMenuItem(R.string.string_my_favor, R.drawable.ic_vec_user_favor, "user_favor")
        );

        // The feedback entry is the one checkable item, and updateFeedbackBadge finds it through
        // its "feedback" key.
        toolsMenu = MenuAdapter.of(
                new TextMenuItem(R.string.string_clear_cache, R.string.icon_common_clear, "clear_cache"),
                new TextMenuItem(R.string.string_check_update, R.string.icon_common_upload, "check_update"),
                new TextMenuItem(R.string.string_privacy_setting, R.string.icon_common_notice, "privacy_setting"),
                new CheckableMenuItem(R.string.string_app_feedback, R.string.icon_common_feedback, "feedback"),
                new TextMenuItem(R.string.string_app_evaluate, R.string.icon_common_recommend, "evaluate"),
                new TextMenuItem(R.string.string_app_share, R.string.icon_common_share, "share"),
                new TextMenuItem(R.string.string_backup_setting, R.string.icon_common_netdisk, "backup_setting"),
                new TextMenuItem(R.string.string_setting_more, R.string.icon_common_setting, "setting_more")
        );
        worksGrid.setAdapter(worksMenu);
        toolsGrid.setAdapter(toolsMenu);
        // Both gated grids are also rebuilt later on each UserRule event.
        manageMenu.refresh();
        if (debugMenu != null) debugMenu.refresh();
        FragmentActivity activity = getActivity();
        // Clearing firstShow before showing keeps later initData calls from showing the guide
        // again, and the guide is anchored on the works grid.
        if (activity != null && firstShow) {
            firstShow = false;
            ServiceLocator.get(GuideManager.class).show(activity, getView(), GuideOverlay.class, 1, worksGrid);
        }
    }

    /**
     * Handles the four header-area buttons set up in initViews; other view ids fall through with
     * no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_user_header:
                // A logged-in user opens the profile page; otherwise the login screen opens.
                if (AccountManager.getInstance().isLogin()) {
                    FragmentLauncher.openUserProfilePage(getContext(), v);
                } else {
                    UserAuthorizeActivity.startLogin(getContext(), null);
                }
                break;
            case R.id.date_feeds:
                FeedDateCardActivity.launch(getContext(), 0L, v);
                break;
            case R.id.pro:
                startActivity(FragmentContainerActivity.createFragmentIntent(getContext(), MemberPayFragment.class, null, true));
                break;
            case R.id.setting:
                FragmentLauncher.openSettingPage(getContext(), v);
                break;
        }
    }

    /**
     * The count is applied through View.post so the badge changes on the UI thread. The grid is
     * captured first and toolsMenu is checked inside the runnable, since onDestroy may null both
     * before or after the post.
     */
    @Override
    public void onSuccess(final int unreadCount) {
        GridView grid = toolsGrid;
        if (grid != null) grid.post(() -> {
            if (toolsMenu != null) updateFeedbackBadge(unreadCount);
        });
    }

    @Override
    public void onError(int code, String error) {
        // A failed count request is only logged; the badge keeps its last state.
        Logger.error("onError", code, error);
    }

    /**
     * Shows the badge for any positive count and clears it otherwise: 3 shows it, 0 hides it.
     */
    public final void updateFeedbackBadge(int unreadCount) {
        toolsMenu.updateBadge("feedback", unreadCount > 0);
    }

    @Override
    public void onResume() {
        // Each resume asks for a fresh count, with this fragment as the callback receiving
        // onSuccess or onError.
        FeedbackAPI.getFeedbackUnreadCount(this);
        super.onResume();
    }

    /**
     * Restores a saved vertical offset; called from a posted runnable in onRestoreState.
     */
    public final void scrollTo(final int y) {
        scrollView.setScrollY(y);
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in initViews.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Releases adapters and unhooks grids; nulling toolsGrid and toolsMenu also lets onSuccess
     * skip a count that arrives after teardown.
     */
    @Override
    public void onDestroy() {
        if (helper != null) helper.release();
        if (manageMenu != null) manageMenu.release();
        if (debugMenu != null) debugMenu.release();
        if (worksMenu != null) worksMenu.release();
        if (toolsMenu != null) toolsMenu.release();
        if (worksGrid != null) {
            worksGrid.setOnItemClickListener(null);
            worksGrid.setAdapter(null);
        }
        if (toolsGrid != null) {
            toolsGrid.setOnItemClickListener(null);
            toolsGrid.setAdapter(null);
        }
        toolsMenu = null;
        worksMenu = null;
        toolsGrid = null;
        worksGrid = null;
        helper = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on anything that is not a MenuItem, or with no adapter, are ignored, and so is any
        // tap while the ClickGuard reports blocked.
        Adapter adapter = parent.getAdapter();
        MenuItem item = adapter != null && adapter.getItem(position) instanceof MenuItem ? (MenuItem) adapter.getItem(position) : null;
        if (item == null) return;
        if (ServiceLocator.get(ClickGuard.class).isBlocked()) return;
        final Context context = getContext();
        final String desc = item.getDescription();
        if ("user_design".equals(desc)) {
            FragmentActivity activity = getActivity();
            // The works tab opens only when the host is a tab activity that has no "works" tab
            // yet; the drafts and recycle branches call openTab without that check.
            if (activity != null && activity instanceof FragmentTabHostActivity && !((FragmentTabHostActivity) activity).hasTab("works")) {
                ((FragmentTabHostActivity) activity).showTab("works", PosterWorksFragment.class,
                        CircularReveal.putRevealArgsFromView(SelectViewFragment.createArguments("works", true), view));
            }
        } else if ("privacy_setting".equals(desc)) {
            getHelper().openPrivacySettings(getActivity(), view);
        } else if ("user_drafts".equals(desc)) {
            openTab(desc, PosterWorksFragment.class, CircularReveal.putRevealArgsFromView(SelectViewFragment.createArguments("drafts", true), view));
        } else if ("user_recycle".equals(desc)) {
            openTab(desc, PosterWorksFragment.class, CircularReveal.putRevealArgsFromView(SelectViewFragment.createArguments("recycle", true), view));
        } else if ("user_hearty".equals(desc)) {
            FeedDateCardActivity.launch(context, 0L, view);
        } else if ("user_favor".equals(desc)) {
            // checkLogin passes a user token to openFavorPage, which does nothing when the token
            // is null.
            UserAuthorizeActivity.checkLogin(context, userToken -> openFavorPage(context, view, userToken));
        } else if ("check_update".equals(desc)) {
            getHelper().checkVersion(getActivity());
        } else if ("clear_cache".equals(desc)) {
            getHelper().clearCache(null);
        } else if ("help".equals(desc)) {
            getHelper().openFeedback(context);
        } else if ("feedback".equals(desc)) {
            getHelper().reportProblem(context);
        } else if ("about".equals(desc)) {
            FragmentLauncher.openAboutPage(context, view);
        } else if ("backup_setting".equals(desc)) {
            // Same login gate as favourites; openBackupSetting returns early on a null token.
            UserAuthorizeActivity.checkLogin(context, userToken -> openBackupSetting(context, view, userToken));
        } else if ("evaluate".equals(desc)) {
            getHelper().showEvaluateDialog(getFragmentManager());
        } else if ("share".equals(desc)) {
            DialogManager.getInstance().show(getFragmentManager(), ShareBottomDialogFragment.class, null);
        } else if ("setting_more".equals(desc)) {
            FragmentLauncher.openSettingPage(context, view);
        } else if ("manage_edit_template".equals(desc)) {
            // The two template entries differ only in title and the status query, 0 for the edit
            // list and 1 for the full list; both open the common data view with the same
            // manage/edit parameters.
            DataViewBean dataViewBean = new DataViewBean("template", getString(R.string.string_edit_template_storage), "app/template/list?status=0", new int[]{101}, true, true, true, 2, true, "暂无更多投稿", "我是有底线的哦", -1);
            Bundle params = new Bundle();
            params.putString("page", "manage");
            params.putString("drawing_scene", "edit");
            CommonDataViewActivity.startWithArguments(view.getContext(), dataViewBean.getName() + "", dataViewBean, 1 + 5, params);
        } else if ("all_template_storage".equals(desc)) {
            DataViewBean dataViewBean = new DataViewBean("template", getString(R.string.string_all_template_storage), "app/template/list?status=1", new int[]{101}, true, true, true, 2, true, "暂无更多投稿", "我是有底线的哦", -1);
            Bundle params = new Bundle();
            params.putString("page", "manage");
            params.putString("drawing_scene", "edit");
            CommonDataViewActivity.startWithArguments(view.getContext(), dataViewBean.getName() + "", dataViewBean, 1 + 5, params);
        } else if ("manage_edit_element".equals(desc)) {
            openTab(desc, ElementManageFragment.class, CircularReveal.putRevealArgsFromView(SelectViewFragment.createArguments("element_storage_10", true), view));
        } else if ("all_element_storage".equals(desc)) {
            openTab(desc, ElementManageFragment.class, CircularReveal.putRevealArgsFromView(SelectViewFragment.createArguments("element_storage", true), view));
        } else if ("poster_contribute_audit".equals(desc)) {
            // Offers three status values in a dialog; the chosen value goes straight into the list
            // query in openContributeList.
            List<ItemMenuDialogFragment.MenuItem> menus = new ArrayList<>();
            menus.add(new ItemMenuDialogFragment.MenuItem("0", "待审核"));
            menus.add(new ItemMenuDialogFragment.MenuItem("10", "待发表"));
            menus.add(new ItemMenuDialogFragment.MenuItem("1", "已发表"));
            DialogManager.getInstance().create(null, ItemMenuDialogFragment.class).show(getParentFragmentManager(), ItemMenuDialogFragment.class.getName(), menus, (itemView, checked, value) -> {
                openContributeList(view, itemView, checked, value);
            });
        } else if ("poster_contribute_audit_10".equals(desc)) {
            // No action for this key.
        } else if ("feed_collect".equals(desc)) {
            // Offers values "1" and "3", which openFeedCollect parses into the id passed to the
            // audit screen.
            List<ItemMenuDialogFragment.MenuItem> menus = new ArrayList<>();
            menus.add(new ItemMenuDialogFragment.MenuItem("1", "每日寄语"));
            menus.add(new ItemMenuDialogFragment.MenuItem("3", "经典台词"));
            DialogManager.getInstance().create(null, ItemMenuDialogFragment.class).show(getParentFragmentManager(), ItemMenuDialogFragment.class.getName(), menus, (itemView, checked, value) -> {
                openFeedCollect(itemView, checked, value);
            });
        } else if (desc != null && desc.startsWith("dev_")) {
            if (debugMenu != null) debugMenu.onDebugItemClick(getActivity(), desc);
        }
    }

    /**
     * Builds the list path by appending the dialog value, so choosing "10" queries
     * "app/template_contribute/list?status=10". The view argument supplies the context; itemView
     * and checked are unused.
     */
    public final void openContributeList(View view, View itemView, boolean checked, String value) {
        DataViewBean dataViewBean = new DataViewBean("contribute", getString(R.string.string_poster_contribute_audit), "app/template_contribute/list?status=" + value, new int[]{106}, true, true, true, 2, true, "暂无更多投稿", "我是有底线的哦", -1);
        Bundle params = new Bundle();
        params.putString("page", "manage");
        params.putString("drawing_scene", "edit");
        CommonDataViewActivity.startWithArguments(view.getContext(), dataViewBean.getName() + "", dataViewBean, 0 + 5 + 1, params);
    }

    /**
     * Parses the dialog value with 0 as the parser's default, so "3" becomes 3L.
     */
    public final void openFeedCollect(View view, boolean checked, String value) {
        FeedDateSubjectAuditActivity.start(getActivity(), IntParser.parseLong(value, 0));
    }

    /**
     * Returns true only when the host activity is a FragmentTabHostActivity and the tab request
     * was made; otherwise nothing opens.
     */
    public final boolean openTab(@NonNull String tag, @NonNull Class<?> clazz, @Nullable Bundle args) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof FragmentTabHostActivity) {
            ((FragmentTabHostActivity) activity).showTab(tag, clazz, args);
            return true;
        }
        return false;
    }

    /**
     * Static, so the login callback holds no reference to this fragment; a null token means login
     * did not finish and nothing opens.
     */
    public static void openFavorPage(Context context, View view, UserToken token) {
        if (token != null) {
            ActivityLauncher.start(context, CircularReveal.putRevealFromViewAdjusted(FragmentContainerActivity.createDefaultFragmentIntent(context, PosterFavorFragment.class, null), view, false));
        }
    }

    public final void openBackupSetting(Context context, View view, UserToken token) {
        if (token == null) return;
        // Opens the backup settings page in a container, titled with the backup string and
        // animated from the tapped view.
        FragmentLauncher.startContainer(context, BackupSettingPageFragment.class.getName(), null, getString(R.string.string_backup_setting), view);
    }

    /**
     * Saves the scroll offset under "y" and returns false.
     */
    @Override
    public boolean onSaveState(Bundle args, HashMap<String, Serializable> data) {
        data.put("y", scrollView.getScrollY());
        return false;
    }

    /**
     * A missing "y" unboxes null and throws, which the catch swallows. An offset of 0 is skipped,
     * and others are posted so they apply after layout: a saved 480 posts scrollTo(480).
     */
    @Override
    public boolean onRestoreState(Bundle args, HashMap<String, Serializable> data) {
        try {
            int y = (Integer) data.get("y");
            if (y != 0 && scrollView != null) scrollView.post(() -> scrollTo(y));
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Rebinds the whole header whenever the user detail changes, including to null on logout.
     */
    @Subscribe
    public void onUpdateUserDetail(MemberManager.UserDetailEvent event) {
        header.bindUser(event.getUserDetail());
    }

    /**
     * Only the two expiry keys refresh the badge, which is recomputed from the current member
     * status.
     */
    @Subscribe
    public void onUpdateAppConfig(SettingsStore.UpdateEvent event) {
        if ("media_clear_ad_at".equals(event.getKey()) || "task_experience_member_at".equals(event.getKey())) {
            header.updateVipMark(MemberManager.getInstance().isUserMember());
        }
    }

    /**
     * A permission change can add or remove manage and debug items, so both gated grids are
     * rebuilt.
     */
    @Subscribe
    public void onUpdateUserRule(UserRule rule) {
        manageMenu.refresh();
        if (debugMenu != null) debugMenu.refresh();
    }
}
