/*
 * Shows a swipeable pager of feed cards chosen by a date, a random mode or neither, all held in
 * the single string dateParam. The date can come from launch, a new intent, a date picker result
 * or the browse-mode toggle. Each of these sets dateParam, then calls refreshBrowseModeLabel and
 * loadFeedList in that order, so the button and the request always match the current mode. The
 * first finish shows a one-time dialog instead of closing. Destruction releases the pager holder
 * and starts the splash screen when no main screen is left.
 */
package cn.quavatro.xinyu.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CircularRevealActivity;
import cn.quavatro.xinyu.ui.dialog.share.ShareBottomDialogFragment;
import cn.quavatro.xinyu.ui.feed.dialog.QuickConfigDialogFragment;
import cn.quavatro.xinyu.ui.feed.holder.PosterFeedDateCardPagerViewHolder;
import cn.quavatro.xinyu.ui.main.MainViewActivity;
import cn.quavatro.xinyu.ui.picker.RadioPickerActivity;
import cn.quavatro.xinyu.ui.splash.SplashActivity;

import com.r0adkll.slidr.Slidr;

import app.content.BaseContent;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;

import app.toast.Alerts;
import app.toast.CircularReveal;

import app.ui.host.ViewHost;

import cache.ServiceRegistry;

import cleanup.CleanupHelper;

import app.settings.SettingsStore;

import resource.ClickGuard;

import guides.CardGuide;

import ui.guide.GuideManager;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import app.presenter.DataPresenterImpl;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Date-based card browser. Wraps {@link PosterFeedDateCardPagerViewHolder}.
 */
public class FeedDateCardActivity extends CircularRevealActivity implements ViewHost, ViewSwitcher.ChildEventListener, View.OnClickListener {

    public static void launch(Context context, long date, View view) {
        if (context == null) return;
        // An instance that is already running blocks a second launch, so the date is dropped
        // rather than forwarded.
        if (App.getInstance2().getLauncher().getActivityTracker().findActivity(FeedDateCardActivity.class) != null) {
            return;
        }
        Intent intent = new Intent(context, FeedDateCardActivity.class);
        // The date is compared as a yyyyMMdd number. 20211231 or -1 is not sent, and initData then
        // falls back to an empty dateParam.
        if (date >= 20220101) {
            intent.putExtra("date", date);
        }
        CircularReveal.startActivityWithReveal(context, intent, view, false);
    }

    public static final int REQUEST_CODE_DATE_PICK = 1003;

    public PosterFeedDateCardPagerViewHolder cardPagerViewHolder;
    public TextView browseModeButton;
    public String dateParam = "";

    @Override
    public void initData() {
        Intent intent = getIntent();
        long date = -1L;
        if (intent != null) {
            date = intent.getLongExtra("date", -1L);
        }
        // Any missing or early date becomes the empty string, which loadFeedList sends as "date="
        // with no value.
        dateParam = date >= 20220101L ? String.valueOf(date) : "";
        refreshBrowseModeLabel();
        loadFeedList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_date_card_view;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Attaches a swipe-from-left-edge gesture that closes the screen, with a transparent
        // scrim.
        Slidr.attach(
                this,
                new SlidrConfig.Builder().position(SlidrPosition.LEFT).sensitivity(1).scrimColor(0).scrimStartAlpha(0).scrimEndAlpha(0).velocityThreshold(2400).distanceThreshold(0.25f).edge(true).edgeSize(0.18f).build()
        );

        // Built here, before initData runs, so that loadFeedList finds a holder. Until then the
        // null check in loadFeedList makes the call a no-op.
        cardPagerViewHolder = new PosterFeedDateCardPagerViewHolder(this, new DataPresenterImpl());

        browseModeButton = findViewById(R.id.id_btn_browse_mode);
        browseModeButton.setOnClickListener(this);
        findViewById(R.id.id_btn_home).setOnClickListener(this);
    }

    public final void loadFeedList() {
        if (cardPagerViewHolder != null) {
            // dateParam goes into both the query string and the last argument. For "random" the
            // URL ends in "date=random".
            cardPagerViewHolder.requestData("app/template_feed/list?view=date&date=" + dateParam, true, 1, 0, dateParam);
        }
    }

    public final void refreshBrowseModeLabel() {
        if (browseModeButton != null) {
            // In random mode the button shows the circulation icon, and otherwise the random icon,
            // including when a specific date is set.
            browseModeButton.setText("random".equals(dateParam) ? R.string.icon_common_circulation : R.string.icon_common_random);
        }
    }

    @Override
    public boolean saveState(Bundle outState, HashMap<String, Serializable> uriParams) {
        outState.putString("date", dateParam);
        return cardPagerViewHolder != null && cardPagerViewHolder.saveState(uriParams);
    }

    @Override
    public boolean restoreState(Bundle savedState, HashMap<String, Serializable> uriParams) {
        // A missing key restores the empty mode. The label is refreshed, but no reload is issued
        // here.
        dateParam = savedState.getString("date", "");
        refreshBrowseModeLabel();
        if (cardPagerViewHolder != null) {
            try {
                // A failure while the holder restores is printed and reported as false instead of
                // being thrown.
                cardPagerViewHolder.restoreState(uriParams);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public void onViewAction(@NonNull View view, String action, Object data) {
        if ("date".equals(action)) {
            // For the "date" action, data must be a String. The picked value comes back through
            // onActivityResult under REQUEST_CODE_DATE_PICK.
            RadioPickerActivity.launchFromActivity(this, view, action, (String) data, REQUEST_CODE_DATE_PICK);
        } else if ("guide_view".equals(action)) {
            ServiceLocator.get(GuideManager.class).showWithoutView(this, CardGuide.class, 1, cardPagerViewHolder.getViewPager());
        } else if ("share".equals(action) && data != null && data instanceof BaseContent) {
            DialogManager.getInstance().showDialog(getSupportFragmentManager(), ShareBottomDialogFragment.class, ShareBottomDialogFragment.createArguments((BaseContent) data));
        }
    }

    @Override
    public void onClick(View view) {
        // Repeated taps reported as fast clicks by ClickGuard are dropped.
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.back || id == R.id.id_btn_home) {
            finish();
        } else if (id == R.id.id_btn_browse_mode) {
            // Toggles only between "random" and empty. Example: from "20230105" a tap gives
            // "random", and a second tap gives "", not the earlier date.
            if ("random".equals(dateParam)) {
                dateParam = "";
                Alerts.showInfo(this, R.string.string_msg_browse_mode_circulation, 0);
            } else {
                dateParam = "random";
                Alerts.showInfo(this, R.string.string_msg_browse_mode_random, 0);
            }
            refreshBrowseModeLabel();
            loadFeedList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The pager holder sees every result first. This code handles a result only if the holder
        // did not consume it.
        if (cardPagerViewHolder == null || !cardPagerViewHolder.handleActivityResult(requestCode, resultCode, data)) {
            // Anything other than a successful date pick is passed to super and then to
            // SocialManager.
            if (REQUEST_CODE_DATE_PICK != requestCode || Activity.RESULT_OK != resultCode || data == null) {
                super.onActivityResult(requestCode, resultCode, data);
                SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
                return;
            }
            long value = data.getLongExtra("data", -1L);
            if (cardPagerViewHolder != null && value > 0) {
                // The picker returns seconds since the epoch, so it is scaled to milliseconds and
                // formatted in the default time zone. Example: 1672531200 gives 1672531200000 ms,
                // which is "20230101" in UTC.
                dateParam = new SimpleDateFormat("yyyyMMdd").format(new Date(value * 1000));
                refreshBrowseModeLabel();
                loadFeedList();
            }
        }
    }

    @Override
    public void finish() {
        // The flag defaults to true, so the first finish ever clears it and shows the dialog while
        // the activity stays open. Later calls finish normally.
        if (SettingsStore.getInstance().getBoolean("hearty_inquiry", true)) {
            SettingsStore.getInstance().putBoolean("hearty_inquiry", false);
            new QuickConfigDialogFragment().showFromActivity(this);
        } else {
            super.finish();
        }
    }

    @Override
    public void onChildEvent(ViewPage page, String name, String message) {
        if ("reload".equals(name)) {
            loadFeedList();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        long value = -1L;
        if (intent != null) {
            value = intent.getLongExtra("date", -1L);
        }
        // An intent without a valid date leaves the current mode and list untouched.
        if (value >= 20220101L) {
            dateParam = String.valueOf(value);
            refreshBrowseModeLabel();
            loadFeedList();
        }
    }

    @Override
    public void onDestroy() {
        // With no main screen tracked, the splash is restarted with this class name as its tag, so
        // the app is not left without a root screen.
        if (App.getInstance2().getLauncher().getActivityTracker().findActivity(MainViewActivity.class) == null) {
            SplashActivity.startSplashWithTag(this, true, null, FeedDateCardActivity.class.getName());
        }
        if (cardPagerViewHolder != null) {
            // The holder is nulled after release, so any later call to loadFeedList, saveState or
            // onActivityResult skips it.
            cardPagerViewHolder.release();
            cardPagerViewHolder = null;
        }
        ServiceRegistry.destroy();
        CleanupHelper.cleanUp();
        super.onDestroy();
    }
}
