package cn.quavatro.core.component.splash;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ads.AdListener;
import ads.AdManager;
import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseActivity;
import splashad.SplashAd;
import systembar.NavigationBarHeight;

/**
 * 启动页入口类
 * <p>
 * Once the page's own permissions are settled, onAdStart decides what the splash shows. Without
 * an ad the splash art and bottom logo stay for a moment and next opens the main page.
 */
public abstract class BaseSplashActivity extends BaseActivity implements AdListener {

    /**
     * Request code of the permissions asked in checkPermissions; BaseActivity's own code is 101.
     */
    public static final int REQUEST_CODE_SPLASH = 102;
    /**
     * Milliseconds the splash art stays before moving on when no ad is shown.
     */
    public static final int DEFAULT_SKIP_TIME = 2500;

    /**
     * Holds the ad and the skip button that sits in it.
     */
    public ViewGroup splashContainer;
    public SplashAd splashAd;
    public ImageView bottomView;

    /**
     * Whether checkPermissions goes on to the ad (onAdStart) or straight to next.
     */
    public boolean moveAd;
    /**
     * True while the delayed next of the plain splash is waiting; it is held back while paused.
     */
    public boolean waitingNext;
    /**
     * True when onPause took the waiting next off the queue; onResume puts it back.
     */
    public boolean heldNext;
    public final Runnable nextRunnable = () -> {
        waitingNext = false;
        next();
    };

    @Override
    public int getLayoutId() {
        return R.layout.core_splash_view;
    }

    @Override
    public void initViews() {
        this.splashContainer = findViewById(R.id.ad_container);
        this.bottomView = findViewById(R.id.id_splash_bottom);
        TextView skipView = findViewById(R.id.adview_btn);
        skipView.setOnClickListener(v -> next());
        this.splashAd = new SplashAd(getAdUnitId(), skipView);
    }

    @Override
    public void applyStatusBarStyle(NavigationBarHeight helper) {
        setupSystemBar(helper);
    }

    /**
     * The splash lays its art out behind transparent system bars.
     */
    public void setupSystemBar(NavigationBarHeight navBar) {
        navBar.applyTo(getWindow());
    }

    @Override
    public String[] getPermissions() {
        return getNecessaryPermissions();
    }

    /**
     * Permissions the page checks before anything is shown.
     */
    public String[] getNecessaryPermissions() {
        return null;
    }

    /**
     * Permissions asked once the user has agreed to the privacy terms: the necessary and the
     * optional ones.
     */
    public String[] getRequestPermissions() {
        return getPermissionsArray();
    }

    /**
     * The ad slot of the splash.
     */
    public String getAdUnitId() {
        return "splash";
    }

    /**
     * The splash art behind the ad.
     */
    public int getSplashRes() {
        return R.drawable.core_splash_background;
    }

    /**
     * The logo along the bottom of the splash.
     */
    public abstract int getBottomLogoRes();

    /**
     * Opens the app's main page.
     */
    public abstract void startMain();

    /**
     * BaseActivity calls this once the necessary permissions are granted; the splash then starts.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        onAdStart();
    }

    /**
     * Without an ad: shows the splash art and the bottom logo, then moves on after a moment.
     */
    @Override
    public void onAdStart() {
        int splashRes = getSplashRes();
        if (splashRes != 0) {
            splashContainer.setBackgroundResource(splashRes);
        }
        int bottomRes = getBottomLogoRes();
        if (bottomRes != 0) {
            bottomView.setImageResource(bottomRes);
        }
        waitingNext = true;
        splashContainer.postDelayed(nextRunnable, DEFAULT_SKIP_TIME);
    }

    /**
     * Asks for the permissions that are not granted yet; granted or not, the splash then goes on
     * to the ad when moveAd is set, else to the main page.
     */
    public void checkPermissions(boolean moveAd, String[] permissions) {
        this.moveAd = moveAd;
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!TextUtils.isEmpty(permission)
                        && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            onPermissionsChecked();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE_SPLASH);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_SPLASH) {
            onPermissionsChecked();
        }
    }

    public final void onPermissionsChecked() {
        if (moveAd) {
            onAdStart();
        } else {
            next();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (heldNext) {
            heldNext = false;
            splashContainer.postDelayed(nextRunnable, DEFAULT_SKIP_TIME);
        }
    }

    @Override
    public void onPause() {
        if (waitingNext) {
            splashContainer.removeCallbacks(nextRunnable);
            heldNext = true;
        }
        super.onPause();
    }

    /**
     * The timer, the skip button and the ad can each call next; a finishing page ignores the
     * later calls.
     */
    public void next() {
        if (isFinishing()) {
            return;
        }
        startMain();
        finish();
    }

    @Override
    public void onDestroy() {
        if (splashContainer != null) {
            splashContainer.removeCallbacks(nextRunnable);
        }
        onAdRelease(AdManager.TYPE_SPLASH);
        super.onDestroy();
    }
}
