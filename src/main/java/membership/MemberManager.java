/*
 * Keeps one shared member state object (the current user's detail, a loading flag and a reward
 * flag) and turns it into member checks, reward video prompts and payment screens. getInstance
 * creates the object and registers it on the default EventBus, so each UserAuthorizeEvent reloads
 * the cached detail and starts a network fetch; destroy unregisters it. fetchUserDetail is the one
 * network path: a success goes through updateUserDetail, most failures fall back to the cache and
 * post that, and loading is cleared at the end so requestUserDetail can wait on it. checkMember,
 * showRewardDialog, the click listener and the span send non-members through a login check, then
 * to a reward dialog or the MemberPayFragment screen.
 */
package membership;

import android.content.Context;
import android.content.DialogInterface;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.dialog.member.MemberConfirmDialogFragment;
import cn.quavatro.xinyu.ui.dialog.member.RewardMediaDialogFragment;
import cn.quavatro.xinyu.ui.tasks.TaskClearAdFragment;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;
import cn.quavatro.xinyu.ui.user.member.MemberPayFragment;

import app.util.Consumer;

import app.api.ApiClient;

import app.observer.BaseObserver;

import log.Logger;

import app.resources.AppContext;

import app.storage.CacheManager;
import app.manager.DialogManager;
import app.core.NotificationHelper;

import app.toast.Alerts;

import app.api.ElementApi;

import app.launcher.ActivityLauncher;

import app.account.AccountManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import event.UserAuthorizeEvent;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ads.AdManager;

import app.settings.SettingsStore;

/**
 * 负责用户中心数据的加载、相关事件的接受、广播分发、会员状态控制、
 * 权限控制、广告（激励视频）控制、相关提示框处理等<br/>
 */
public class MemberManager {

    /**
     * Single shared object, set by getInstance and cleared by destroy; it is public, so other code
     * can see it null between the two.
     */
    public static MemberManager instance;
    /**
     * Last known detail of the logged-in user; null when logged out or when neither the network
     * nor the cache gave one, and isUserMember reads it.
     */
    public UserDetailBean userDetail;
    /**
     * True while fetchUserDetail has a request running; written through synchronized setLoading
     * and polled by the waiting thread in requestUserDetail.
     */
    public boolean loading = false;
    /**
     * Becomes true the first time showRewardOrPayDialog sees a loaded reward ad on a false result
     * and is not reset anywhere here, so later calls may offer the reward dialog even when no ad
     * is loaded then.
     */
    public boolean rewardShown = false;

    /**
     * Click handler for the clear-ad confirm dialog: only the submit button opens
     * TaskClearAdFragment in a container activity, and other buttons do nothing.
     */
    public static void onClearAdDialogClick(Context context, DialogInterface dialog, int which) {
        if (which == R.id.submit) {
            ActivityLauncher.start(context, FragmentContainerActivity.createDefaultFragmentIntent(context, TaskClearAdFragment.class, null));
        }
    }

    /**
     * Static bridge used by TrueCallback; it forwards to callIfTrue, so the wrapped consumer hears
     * only a true result.
     */
    public static void notifyIfTrue(Consumer consumer, Boolean result) {
        callIfTrue(consumer, result);
    }

    /**
     * Static bridge used by RewardCallback to reach the instance method showRewardOrPayDialog.
     */
    public static void showRewardOrPay(MemberManager setting, Consumer consumer, FragmentManager fm, String title, String hint, Context activity, Boolean result) {
        setting.showRewardOrPayDialog(consumer, fm, title, hint, activity, result);
    }

    /**
     * These static accessors let the anonymous observer and the polling thread read and write the
     * instance's detail and loading state through MemberManager.this.
     */
    public static UserDetailBean getUserDetailOf(MemberManager setting) {
        return setting.userDetail;
    }

    public static void setUserDetailOf(MemberManager setting, UserDetailBean detail) {
        setting.userDetail = detail;
    }

    public static boolean isLoadingOf(MemberManager setting) {
        return setting.isLoading();
    }

    public static UserDetailBean loadUserDetailOf(MemberManager setting, long uid) {
        return setting.readCachedUserDetail(uid);
    }

    public static void applyLoading(MemberManager setting, boolean status) {
        setting.setLoading(status);
    }

    /**
     * Construction runs the authorize handler at once: with a logged-in account it loads the
     * cached detail, posts it and starts a fetch, so a new instance is already refreshing.
     */
    public MemberManager() {
        this.onUpdateUserAuthorizeStatus(null);
    }

    /**
     * Unregisters the instance from EventBus before dropping it, so the old object stops receiving
     * UserAuthorizeEvent; the next getInstance builds and registers a new one.
     */
    public static void destroy() {
        if (MemberManager.instance != null) {
            if (EventBus.getDefault().isRegistered(MemberManager.instance)) {
                EventBus.getDefault().unregister(MemberManager.instance);
            }
            MemberManager.instance = null;
        }
    }

    /**
     * Synchronized so concurrent first calls create one instance; registration is what routes
     * UserAuthorizeEvent to onUpdateUserAuthorizeStatus.
     */
    public synchronized static MemberManager getInstance() {
        if (MemberManager.instance == null) {
            MemberManager.instance = new MemberManager();
            if (!EventBus.getDefault().isRegistered(MemberManager.instance)) {
                EventBus.getDefault().register(MemberManager.instance);
            }
        }
        return MemberManager.instance;
    }

    /**
     * Passes true to the consumer only when result is true and a consumer exists; a false result
     * is dropped, so the consumer hears nothing.
     */
    public static void callIfTrue(Consumer consumer, Boolean result) {
        if (result && consumer != null) {
            consumer.accept(true);
        }
    }

    /**
     * EventBus payload carrying the detail after each load, fetch or logout; the detail is null
     * when logged out or when nothing was found.
     */
    public static class UserDetailEvent {
        public UserDetailBean userDetail;

        public UserDetailEvent(UserDetailBean userDetail) {
            this.userDetail = userDetail;
        }

        public UserDetailBean getUserDetail() {
            return userDetail;
        }
    }

    /**
     * Reads the cache key user_detail_ plus the uid, the same key updateUserDetail writes with the
     * detail id; for example, uid 42 reads user_detail_42. A uid of zero or less, or any cache
     * exception, yields null.
     */
    public final UserDetailBean readCachedUserDetail(long uid) {
        UserDetailBean detail = null;
        if (uid > 0) {
            try {
                detail = CacheManager.getInstance().get("user_detail_" + uid, null);
            } catch (Exception ignore) {
            }
        }
        return detail;
    }

    /**
     * Sets loading before the request and clears it at the end of both onNext and onError, which
     * is what requestUserDetail polls. The request runs on the io scheduler and results arrive on
     * the main thread, so the consumer runs there.
     */
    public final void fetchUserDetail(final Consumer<UserDetailBean> consumer) {
        this.setLoading(true);
        ((ElementApi) ApiClient.create(ElementApi.class))
                .getUserDetail(0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultModel<UserDetailBean>>() {
                    @Override
                    public void onNext(ResultModel<UserDetailBean> bean) {
                        // Success needs both code 0 and non-null data; updateUserDetail stores,
                        // caches and posts the detail before the consumer sees it.
                        if (bean.getCode() == 0 && bean.getData() != null) {
                            MemberManager.this.updateUserDetail(bean.getData());
                            if (consumer != null) {
                                consumer.accept(bean.getData());
                            }
                        } else {
                            // Code -3000 logs the account out and gives the consumer null, without
                            // changing userDetail or posting an event here.
                            if (bean.getCode() == -3000) {
                                AccountManager.getInstance().logout();
                                if (consumer != null) {
                                    consumer.accept(null);
                                }
                            } else {
                                // Any other code replaces the held detail with the cached one for
                                // the current uid, which may be null, and posts that.
                                Alerts.toast("获取用户信息失败!");
                                UserDetailBean cached = MemberManager.loadUserDetailOf(MemberManager.this, AccountManager.getInstance().getUid());
                                MemberManager.setUserDetailOf(MemberManager.this, cached);
                                EventBus.getDefault().post(new UserDetailEvent(cached));
                                if (consumer != null) {
                                    consumer.accept(MemberManager.getUserDetailOf(MemberManager.this));
                                }
                            }
                        }
                        MemberManager.applyLoading(MemberManager.this, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error takes the same cache fallback as a failed code, so the
                        // consumer still gets a result, possibly null.
                        Logger.error("onUpdateUserDetails onError", e.getLocalizedMessage());
                        UserDetailBean cached = MemberManager.loadUserDetailOf(MemberManager.this, AccountManager.getInstance().getUid());
                        MemberManager.setUserDetailOf(MemberManager.this, cached);
                        EventBus.getDefault().post(new UserDetailEvent(cached));
                        if (consumer != null) {
                            consumer.accept(MemberManager.getUserDetailOf(MemberManager.this));
                        }
                        MemberManager.applyLoading(MemberManager.this, false);
                    }
                });
    }

    /**
     * Method-reference target for the delayed post in scheduleRefresh; it fetches with no
     * consumer.
     */
    public final void refreshUserDetail() {
        this.fetchUserDetail(null);
    }

    public final synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final synchronized boolean isLoading() {
        return loading;
    }

    /**
     * The delay is in milliseconds for the handler, and any value below 1 fetches immediately: 0
     * runs now, while 500 runs half a second later. When logged out, the detail is cleared and a
     * null event is posted instead.
     */
    public void scheduleRefresh(long delay) {
        if (AccountManager.getInstance().isLogin()) {
            if (delay < 1) {
                this.fetchUserDetail(null);
            } else {
                NotificationHelper.getInstance().getHandler().postDelayed(this::refreshUserDetail, delay);
            }
        } else {
            EventBus.getDefault().post(new UserDetailEvent((this.userDetail = null)));
        }
    }

    /**
     * Assigns, then posts, then caches; a null detail is posted, but nothing is written to the
     * cache.
     */
    public void updateUserDetail(UserDetailBean detail) {
        EventBus.getDefault().post(new UserDetailEvent((this.userDetail = detail)));
        if (detail != null) {
            CacheManager.getInstance().put("user_detail_" + detail.getId(), detail, 0);
        }
    }

    /**
     * When logged out, the detail is cleared, a null event is posted and the callback gets null.
     * With no callback, a fetch starts even if one is already running; with a callback, a running
     * fetch is waited on rather than duplicated.
     */
    public void requestUserDetail(final Consumer<UserDetailBean> callback) {
        if (AccountManager.getInstance().isLogin()) {
            if (callback == null) {
                this.fetchUserDetail(null);
            } else {
                // While a fetch is in flight, a separate thread polls every 100 ms until loading
                // clears. The callback then runs on the main thread with whatever detail is held.
                if (this.loading) {
                    (new Thread() {
                        @Override
                        public void run() {
                            while (MemberManager.isLoadingOf(MemberManager.this)) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ignore) {
                                }
                            }
                            AndroidSchedulers.mainThread().scheduleDirect(() ->
                                    callback.accept(MemberManager.getUserDetailOf(MemberManager.this)));
                        }
                    }).start();
                } else {
                    // Nothing is in flight, so this callback receives the result of its own fetch.
                    this.fetchUserDetail(callback);
                }
            }
        } else {
            EventBus.getDefault().post(new UserDetailEvent((this.userDetail = null)));
            if (callback != null) {
                callback.accept(null);
            }
        }
    }

    /**
     * Runs on each UserAuthorizeEvent once registered, and once from the constructor; the cached
     * detail is posted first, so listeners get something before the network answers.
     */
    @Subscribe
    public void onUpdateUserAuthorizeStatus(UserAuthorizeEvent event) {
        if (AccountManager.getInstance().isLogin()) {
            this.userDetail = this.readCachedUserDetail(AccountManager.getInstance().getUid());
            EventBus.getDefault().post(new UserDetailEvent(this.userDetail));
            this.fetchUserDetail(null);
        } else {
            EventBus.getDefault().post(new UserDetailEvent((this.userDetail = null)));
        }
    }

    public UserDetailBean getUserDetail() {
        return userDetail;
    }

    /**
     * The setting holds an epoch time in seconds, and clear-ad is active while it is later than
     * now; the default 0 makes it false.
     */
    public boolean isMediaClearAd() {
        return SettingsStore.getInstance().getLong("media_clear_ad_at", 0) > (System.currentTimeMillis() / 1000);
    }

    /**
     * Same seconds comparison, applied to the task-granted trial membership.
     */
    public boolean isTaskExperienceMember() {
        return SettingsStore.getInstance().getLong("task_experience_member_at", 0) > (System.currentTimeMillis() / 1000);
    }

    public boolean isUserMember() {
        return this.userDetail != null && this.userDetail.isMember();
    }

    /**
     * Either a paid membership in the detail or an unexpired trial counts.
     */
    public boolean isMember() {
        return isUserMember() || isTaskExperienceMember();
    }

    public boolean requireMemberDefault(Context activity) {
        return this.checkMember(activity, false, null);
    }

    /**
     * The immediate argument is passed on, but checkMember does not use it.
     */
    public boolean requireMember(Context activity, boolean immediate) {
        return this.checkMember(activity, immediate, null);
    }

    /**
     * Login-check callback. With a consumer, it reports the membership result after login, which
     * may still use the old detail if the fetch has not finished; without one, it opens
     * MemberPayFragment for non-members.
     */
    public final void onAuthorized(Consumer consumer, Context activity, UserToken user) {
        if (consumer != null) {
            consumer.accept(this.isMember());
        } else {
            if (!this.isMember()) {
                activity.startActivity(FragmentContainerActivity
                        .createFragmentIntent(activity, MemberPayFragment.class, null, true));
            }
        }
    }

    /**
     * Members get true both as the return value and, if a consumer is given, through it at once.
     * Non-members get false returned immediately, and the consumer is called only later, via
     * onAuthorized after the login check.
     */
    public boolean checkMember(Context activity, boolean immediate, Consumer<Boolean> consumer) {
        if (this.isMember()) {
            if (consumer != null) {
                consumer.accept(this.isMember());
            }
        } else {
            UserAuthorizeActivity.checkLogin(activity, true, user -> this.onAuthorized(consumer, activity, user));
            return false;
        }
        return true;
    }

    /**
     * result is the membership answer after the login check, and true is passed on. False shows
     * the reward dialog when a fragment manager exists, rewardShown is set and the
     * reward_media_num count read for the current day number is below 5; otherwise it opens the
     * pay screen.
     */
    public final void showRewardOrPayDialog(Consumer consumer, FragmentManager fm, String title, String hint, Context activity, Boolean result) {
        if (!result && AdManager.getInstance().isLoaded("reward")) {
            rewardShown = true;
        }
        if (result) {
            if (consumer != null) {
                consumer.accept(true);
            }
        } else if (fm != null && rewardShown
                && SettingsStore.getInstance().getInt("reward_media_num", String.valueOf(System.currentTimeMillis() / (3600 * 24 * 1000)), 0) < 5) {
            // TrueCallback passes on only a true dialog result, so a dialog that ends without one
            // leaves the consumer silent.
            new RewardMediaDialogFragment()
                    .withTitleAndText(title, hint)
                    .showWithCallback(fm, new TrueCallback(consumer));
        } else {
            activity.startActivity(FragmentContainerActivity
                    .createFragmentIntent(activity, MemberPayFragment.class, null, true));
        }
    }

    /**
     * Non-members go through checkMember with a RewardCallback, which after the login check
     * forwards the membership result to showRewardOrPayDialog; members get true right away.
     */
    public void showRewardDialog(Context activity, FragmentManager fm, String title, String hint, Consumer<Boolean> consumer) {
        if (!MemberManager.getInstance().isMember()) {
            MemberManager.getInstance().checkMember(activity, false,
                    new RewardCallback(this, consumer, fm, title, hint, activity));
        } else if (consumer != null) {
            consumer.accept(true);
        }
    }

    /**
     * Preloads the reward ad for non-members still under the daily limit of 5, so
     * showRewardOrPayDialog can later find it loaded.
     */
    public void showRewardIfNeeded() {
        if (!MemberManager.getInstance().isMember()) {
            int rewardMax = 5;
            // The day number is milliseconds divided by 86,400,000 (3600 * 24 * 1000); for
            // example, 172,800,000 ms gives day 2.
            int rewardMediaNum = SettingsStore.getInstance()
                    .getInt("reward_media_num", String.valueOf(System.currentTimeMillis() /
                            (3600 * 24 * 1000)), 0);
            if (rewardMediaNum < rewardMax) {
                if (!AdManager.getInstance().isLoaded("reward")) {
                    AdManager.getInstance().load(AppContext.getContext(), "reward");
                }
            }
        }
    }

    /**
     * Dialog listener that opens the pay screen from the application context when the submit
     * button is pressed.
     */
    public static class MemberPayClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (R.id.submit == which) {
                // 打开购买会员界面
                Context activity = AppContext.getContext();
                activity.startActivity(FragmentContainerActivity
                        .createFragmentIntent(activity, MemberPayFragment.class, null, true));
            }
        }
    }

    /**
     * needsBackupSync chooses between the clear-ad task dialog, whose submit goes to
     * onClearAdDialogClick, and a plain membership check that may lead to login and the pay
     * screen.
     */
    public void showClearAdDialog(Context context, FragmentManager fragmentManager) {
        if (App.getInstance2().needsBackupSync()) {
            DialogManager.getInstance()
                    .create(null, MemberConfirmDialogFragment.class)
                    .showConfirm(fragmentManager, R.string.string_task_clear_ad_title, R.string.string_task_clear_ad_hint, R.string.string_go_do_tasks, (dialog, which) -> MemberManager.onClearAdDialogClick(context, dialog, which));
        } else {
            this.requireMember(context, false);
        }
    }

    /**
     * Clickable text that runs the login check and then opens the pay screen for non-members.
     */
    public static class MemberPaySpan extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            final Context context = widget.getContext();
            UserAuthorizeActivity.checkLogin(context, true, user -> MemberPaySpan.openMemberPayIfNotMember(context, user));
        }

        /**
         * Checks membership after the login check; members are left where they are.
         */
        public static void openMemberPayIfNotMember(Context context, UserToken user) {
            if (!MemberManager.getInstance().isMember()) {
                context.startActivity(FragmentContainerActivity.createFragmentIntent(context, MemberPayFragment.class, null, true));
            }
        }
    }
}
