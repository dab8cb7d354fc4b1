/*
 * Runs the app's main tabbed screen. startWithTag launches it with optional tab and source extras,
 * and onNewIntent switches to the requested tab when an existing instance is reused. initView
 * triggers the startup prompts: an update check, then either the once-a-day auto card or the
 * expired-member dialog, then the rating prompt. loadTabs injects two extra tabs whose view names
 * createTabEntry maps to fragment classes. recreate() and onDestroy share the recreating flag so
 * that App reinitialisation runs only when the activity is really finishing.
 */
package cn.quavatro.xinyu.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.export2.SettingsActions;
import app.link.QueryParams;
import app.toast.Alerts;
import app.toast.CircularReveal;
import cn.quavatro.core.bean.tab.TabViewBean;
import cn.quavatro.social.SocialManager;
import cn.quavatro.ui.FragmentHostActivity;
import cn.quavatro.ui.FragmentTabHostActivity;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.common.select.SelectViewFragment;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.dialog.member.MemberConfirmDialogFragment;
import cn.quavatro.xinyu.ui.feed.FeedDateCardActivity;
import cn.quavatro.xinyu.ui.main.fragment.HomeFragment;
import cn.quavatro.xinyu.ui.main.fragment.TabPosterCollectionFragment;
import cn.quavatro.xinyu.ui.main.fragment.UserFragment;
import cn.quavatro.xinyu.ui.poster.PosterCollectionFragment;
import cn.quavatro.xinyu.ui.poster.PosterWorksFragment;
import cn.quavatro.xinyu.ui.tasks.TaskMemberFragment;
import cn.quavatro.xinyu.ui.wenan.WenanFragment;

import cache.DrawingCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.settings.SettingsStore;
import app.resources.AppContext;
import exit.ExitHelper;
import app.manager.DialogManager;
import app.manager.ServiceLocator;

import update.UpdateHelper;

public class MainViewActivity extends FragmentTabHostActivity {

    /**
     * Set by recreate() so the following onDestroy can tell a recreation from a real teardown.
     */
    public boolean recreating;
    /**
     * Loaded once the window is attached and dropped in onDestroy; while null, tab clicks play no
     * icon animation.
     */
    public Animation menuIconAnimation;

    public static void startWithTag(Context context, String tag, String source) {
        Intent intent = new Intent(context, MainViewActivity.class);
        if (tag != null) {
            intent.putExtra("tag", tag);
        }
        if (source != null) {
            intent.putExtra("source", source);
        }
        // Without an Activity context there is no task to join, and Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        super.initView();

        UpdateHelper.checkUpdate(MainViewActivity.this);

        Intent intent = getIntent();
        String source = intent == null ? null : intent.getStringExtra("source");
        DrawingCache.attach(getSupportFragmentManager());

        boolean startAutoCard = false;
        // Auto card only for a plain launch with no source extra, and only while the setting is on
        // (it defaults to on).
        if(TextUtils.isEmpty(source) && SettingsStore.getInstance().getBoolean("hearty_auto_start", true)){
            try {
                // Encodes the current date as an eight-digit yyyyMMdd number, so one stored long
                // identifies the day.
                long today = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
                if(SettingsStore.getInstance().getLong("hearty_auto_start_at", 0L) != today) {
                    // The day is stored before launching, so the card opens at most once per
                    // calendar day even if the launch fails.
                    SettingsStore.getInstance().putLong("hearty_auto_start_at", today);
                    startAutoCard = true;
                    FeedDateCardActivity.launch(this, 0L, null);
                }
            } catch (Exception e) {
                // On any error the flag drops back to false so the member-expiry check below can
                // still run.
                startAutoCard = false;
            }
        }
        // The daily card and the member-expiry dialog never both appear on the same launch.
        if(!startAutoCard) {
            // 任务过期
            if (App.getInstance2().needsBackupSync() && tabHostLayout != null) {
                FragmentManager manager = getSupportFragmentManager();
                Context context = this;
                // Posted to the tab layout so the dialog is shown once the current setup pass has
                // finished.
                tabHostLayout.post(() -> showMemberExpireDialog(manager, context));
            }
        }

        // Checked on every initView, whichever branch above ran.
        checkRatingPrompt();
    }

    @Override
    public FragmentTransaction setupTransaction(FragmentTransaction transaction, String action) {
        // Applies reveal fade animations only to "back" transactions, creating one if none was
        // passed; otherwise the argument is returned unchanged, possibly null.
        if(CircularReveal.isRevealEnabled() && "back".equals(action)) {
            if(transaction == null) transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.reveal_fade_in, R.anim.reveal_fade_out);
        }
        return transaction;
    }

    @Override
    public List<TabViewBean> loadTabs() {
        List<TabViewBean> list = super.loadTabs();

        if(list != null) {
            // With index 0, a non-empty list gets the poster tab at position 1 and the copy tab at
            // position 2, right after the first existing tab.
            int index = 0;

            // 早安日签与文案入口
            TabViewBean poster = new TabViewBean();
            poster.setView("poster_collection");
            poster.setName("早安日签");
            poster.setIcon("lottie,tab_zaoan.json");
            poster.setParam("id=6001&title=早安日签&type=category&producer=true&random=true");
            list.add(list.size() > index ? (index+1) : 0, poster);

            TabViewBean wenan = new TabViewBean();
            wenan.setView("wenan");
            wenan.setName("文案");
            wenan.setIcon("lottie,tab_wenan.json");
            // createTabEntry ignores viewParam for "wenan", so this copy of the poster query has
            // no effect there.
            wenan.setParam("id=6001&title=早安日签&type=category&producer=true&random=true");
            list.add(list.size() > index ? (index+2) : 0, wenan);
        }
        return list;
    }

    @Override
    public FragmentHostActivity.TabEntry createTabEntry(String tabId, String viewName, String viewParam) {
        // The superclass entry is the fallback for unknown view names and for a poster_collection
        // without a positive id.
        FragmentHostActivity.TabEntry entry = super.createTabEntry(tabId, viewName, viewParam);
        if("works".equals(viewName)){
            entry = FragmentHostActivity.TabEntry.obtain(tabId, PosterWorksFragment.class, SelectViewFragment.createArguments("works", false), entry);
        } else if("user".equals(viewName)) {
            entry = FragmentHostActivity.TabEntry.obtain(tabId, UserFragment.class, null, entry);
        } else if("home".equals(viewName)) {
            entry = FragmentHostActivity.TabEntry.obtain(tabId, HomeFragment.class, null, entry);
        } else if("wenan".equals(viewName)) {
            entry = FragmentHostActivity.TabEntry.obtain(tabId, WenanFragment.class, null, entry);
        } else if("poster_collection".equals(viewName)) {
            Map<String, String> params = QueryParams.parseQuery(viewParam);
            // For the injected poster tab this yields id 6001, type category, title 早安日签, v 0,
            // producer true and random true.
            long id = QueryParams.getInt(params, "id", 0);
            if(id > 0) {
                PosterCollectionFragment.CollectionArgs args = new PosterCollectionFragment.CollectionArgs(
                        QueryParams.getString(params, "type", "category"),
                        id,
                        QueryParams.getString(params, "title", ""),
                        QueryParams.getInt(params, "v", 0)
                );
                Bundle bundle = args.toBundle();
                // Collection可扩展参数
                bundle.putBoolean("producer", QueryParams.getBoolean(params, "producer",false));
                bundle.putBoolean("random", QueryParams.getBoolean(params, "random", false));
                // Built directly rather than through obtain, so no previous entry is passed along.
                entry = new FragmentHostActivity.TabEntry(tabId, TabPosterCollectionFragment.class, bundle);
            }
        }
        return entry;
    }

    @Override
    public boolean onTabItemClick(View view, String tag, int index, Object item, Object parameter) {
        // The icon animation plays only when the superclass handled the click and the icon is an
        // image type, so the lottie tabs are skipped.
        boolean handled = super.onTabItemClick(view, tag, index, item, parameter);
        if(handled && menuIconAnimation != null) {
            Object type = view.getTag(R.id.type);
            if("fresco".equals(type) || "image".equals(type)) {
                View icon = view.findViewById(R.id.icon);
                if (icon != null) {
                    icon.startAnimation(menuIconAnimation);
                }
            }
        }
        // Always reports the click as handled, whatever the superclass returned.
        return true;
    }

    //region //app 评价

    public final void showRatingDialog() {
        ConfirmDialogFragment rating = new ConfirmDialogFragment();
        rating.showWithListener(getSupportFragmentManager(), 0, R.string.string_evaluate_hint_text, R.string.string_evaluate_submit, R.string.string_evaluate_cancel, new SettingsActions.EvaluateDialogListener());
        // commit() writes synchronously, so the prompt is marked as asked before anything else can
        // read the preference.
        App.getInstance2().getLauncher().getPreferences().edit().putBoolean("ask_rating", true).commit();
    }

    public final void checkRatingPrompt() {
        // The threshold is 86,400,000 ms, one day after install, and the prompt appears only until
        // ask_rating is set.
        if(System.currentTimeMillis() - App.getInstance2().getLauncher().getInstallTime() > 24 * 60 * 60 * 1000
                && !App.getInstance2().getLauncher().getPreferences().getBoolean("ask_rating", false)) {
            // Posting defers the dialog until the current initView call has returned.
            new Handler().post(this::showRatingDialog);
        }
    }
    //endregion

    //region //回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the social manager in addition to the normal fragment
        // dispatch.
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(menuIconAnimation == null) {
            // Uses the application context so the cached animation holds no reference to this
            // activity.
            menuIconAnimation = AnimationUtils.loadAnimation(AppContext.get().getApplicationContext(), R.anim.menu_icon_change);
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments get the back press first; only an unconsumed one reaches the exit helper,
        // which asks for a second press before finishing.
        if (!dispatchBackPressed()) {
            if (ServiceLocator.get(ExitHelper.class).tryExit()) {
                super.onBackPressed();
            } else {
                Alerts.toast("再次点击，退出程序~");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on each creation, including the new instance produced by recreate().
        recreating = false;
    }

    @Override
    public void onDestroy() {
        // Drops the animation so later clicks during teardown do not start it.
        menuIconAnimation = null;
        super.onDestroy();
        // App.init runs only on a real destroy; after recreate() the flag is consumed and reset
        // instead.
        if(!recreating){
            // recreate() 时也会执行 onDestroy，此时跳过
            App.getInstance2().init();
        } else {
            recreating = false;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String tag = intent != null ? intent.getStringExtra("tag"):null;
        // An empty or missing tag leaves the current tab selected.
        if(!TextUtils.isEmpty(tag) && tabHostLayout != null) {
            tabHostLayout.selectTab(tag);
        }
    }

    @Override
    public void recreate() {
        recreating = true;
        super.recreate();
    }
    //endregion

    public static void onMemberDialogClick(Context context, DialogInterface dialog, int which) {
        // Only the submit button opens the task screen; any other button just dismisses the
        // dialog.
        if (which == R.id.submit) {
            // 进入任务
            context.startActivity(FragmentContainerActivity.createDefaultFragmentIntent(context, TaskMemberFragment.class, null));
        }
    }

    public static void showMemberExpireDialog(FragmentManager provider, Context context) {
        // Stored in epoch seconds, hence the comparison with currentTimeMillis / 1000; 0 means no
        // trial membership is recorded.
        long expire_at = SettingsStore.getInstance().getLong("task_experience_member_at", 0L);
        if (expire_at > 0 && expire_at < (System.currentTimeMillis() / 1000)) {
            // Reset before showing, so each expiry is announced only once.
            SettingsStore.getInstance().putLong("task_experience_member_at", 0L);
            // 提示体验会员已过期
            DialogManager.getInstance().obtain(null, MemberConfirmDialogFragment.class)
                    .showConfirm(provider, R.string.string_task_member_title, R.string.string_task_member_expire_hint,
                            R.string.string_do_tasks_get, (dialog, which) -> onMemberDialogClick(context, dialog, which));
        }
    }

}
