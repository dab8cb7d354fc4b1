/*
 * Drives the splash screen's views. It binds the icon, footer, skip button, mark label and ad
 * container from the activity layout, loads local resources or remote images into them, and
 * decides when to call the listener's next(). Without a promotion link it advances after a fixed
 * 2500 ms delay. With a link it starts a 5000 ms countdown shown on the skip button and makes the
 * icon clickable. A click sets mNext, so onPause cancels the timer and onResume advances once the
 * user returns.
 */
package cn.quavatro.base.module.splash.holder;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.base.R;
import cn.quavatro.base.core.router.Router;
import cn.quavatro.base.module.splash.bean.SplashInfoBean;

import com.facebook.drawee.view.SimpleDraweeView;

public class SplashViewHolder {

    public interface SplashViewListener{
        void next();
    }

    private SimpleDraweeView mIndexIcon;
    private SimpleDraweeView mIndexBottom;
    private TextView mSkipView;
    private TextView mMarkView;
    private ViewGroup mAdContainer;

    private SplashViewListener mSplashViewListener;
    /**
     * Set once the user taps the promotion icon; from then on pausing cancels the countdown and
     * resuming advances to the next screen.
     */
    private boolean mNext = false;
    private static final int DEFAULT_SKIP_TIME = 2500;
    private CountDownTimer mTimer;

    public SplashViewHolder(Activity context, SplashViewListener listener) {
        // Counts down twice the skip time, 5000 ms, ticking once a second, and calls next() at the
        // end unless exit() has cancelled it first.
        this.mTimer = new CountDownTimer(DEFAULT_SKIP_TIME * 2, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mSkipView != null) {
                    // Integer division truncates the remaining time, so 3999 ms shows as 3s.
                    mSkipView.setText(String.format("马上跳过 (%ss)", millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                if (mSplashViewListener != null) {
                    mSplashViewListener.next();
                }
            }
        };
        this.mIndexIcon = context.findViewById(R.id.id_splash_icon);
        this.mIndexBottom = context.findViewById(R.id.id_splash_bottom);
        this.mSkipView = context.findViewById(R.id.adview_btn);
        this.mMarkView = context.findViewById(R.id.adview_mark);
        this.mAdContainer = context.findViewById(R.id.ad_container);
        this.mSplashViewListener = listener;
        // Skip button and mark label stay hidden until a promotion link, mark text or ad needs
        // them.
        this.mSkipView.setVisibility(View.GONE);
        this.mMarkView.setVisibility(View.GONE);
        // Keeps the footer image at a width-to-height ratio of 4:1.
        this.mIndexBottom.setAspectRatio(4.0f);
        this.mSkipView.setOnClickListener(v -> {
            if (SplashViewHolder.this.mSplashViewListener != null) {
                SplashViewHolder.this.mSplashViewListener.next();
            }
        });
    }

    public TextView getSkipView() {
        return mSkipView;
    }

    public ViewGroup getAdContainer() {
        return mAdContainer;
    }

    public void showIndex(Context context, int content, int bottom) {
        showIndex(context, content, bottom, true);
    }

    public void showIndex(Context context, int content, int bottom, boolean autoNext) {
        if (content > 0) {
            // Builds a resource URI from the package name and the numeric id; ids of zero or below
            // leave the view as laid out.
            Uri uri = Uri.parse("res://" + context.getPackageName() + "/" + content);
            this.mIndexIcon.setImageURI(uri);
        }
        if (bottom > 0) {
            Uri uri = Uri.parse("res://" + context.getPackageName() + "/" + bottom);
            this.mIndexBottom.setImageURI(uri);
        }
        if (autoNext) {
            // A no-argument Handler binds to the calling thread's looper, so this must be called
            // on a looper thread such as the main thread.
            new Handler().postDelayed(() -> {
                if (SplashViewHolder.this.mSplashViewListener != null) {
                    SplashViewHolder.this.mSplashViewListener.next();
                }
            }, DEFAULT_SKIP_TIME);
        }
    }

    public void showSplash(Context context, SplashInfoBean info, int content, int bottom) {
        if (info == null || !info.isValid()) {
            showIndex(context, content, bottom);
            return;
        }
        // Only strings starting with "http" count as remote images; anything else falls back to
        // the local resource id when it is positive.
        if (info.getIcon() != null && info.getIcon().startsWith("http")) {
            this.mIndexIcon.setImageURI(Uri.parse(info.getIcon()));
        } else if (content > 0) {
            Uri uri = Uri.parse("res://" + context.getPackageName() + "/" + content);
            this.mIndexIcon.setImageURI(uri);
        }
        if (info.getIconFooter() != null && info.getIconFooter().startsWith("http")) {
            this.mIndexBottom.setImageURI(Uri.parse(info.getIconFooter()));
        } else if (bottom > 0) {
            Uri uri = Uri.parse("res://" + context.getPackageName() + "/" + bottom);
            this.mIndexBottom.setImageURI(uri);
        }
        if (!TextUtils.isEmpty(info.getMark())) {
            this.mMarkView.setText(info.getMark());
            this.mMarkView.setVisibility(View.VISIBLE);
        }
        // A link switches to countdown mode: the timer replaces the fixed delay and the skip
        // button becomes visible.
        if (!TextUtils.isEmpty(info.getUrl())) {
            this.mTimer.start();
            // The link travels with the view as a tag keyed by R.id.url, and that clicked view is
            // what gets passed to Router.
            this.mIndexIcon.setTag(R.id.url, info.getUrl());
            this.mIndexIcon.setOnClickListener(v -> {
                // Setting mNext before routing lets onPause stop the countdown if the route opens
                // another screen, so that onResume then advances.
                mNext = true;
                Router.get().onClick(v);
            });
            this.mSkipView.setVisibility(View.VISIBLE);
        } else {
            new Handler().postDelayed(() -> {
                if (SplashViewHolder.this.mSplashViewListener != null) {
                    SplashViewHolder.this.mSplashViewListener.next();
                }
            }, DEFAULT_SKIP_TIME);
        }
    }

    public void onPause() {
        // The timer is stopped here only after a promotion click, so an ordinary pause leaves the
        // countdown running.
        if (mNext) {
            exit();
        }
    }

    public void onResume() {
        if (mNext) {
            if (this.mSplashViewListener != null) {
                this.mSplashViewListener.next();
            }
        }
    }

    public void showAdContainer() {
        // Fades the icon from opaque to transparent over 800 ms, and also reveals the skip button.
        ObjectAnimator icon = ObjectAnimator.ofFloat(mIndexIcon, "alpha", 1F, 0F);
        icon.setDuration(800);
        icon.start();
        this.mSkipView.setVisibility(View.VISIBLE);
    }

    public void exit() {
        if (this.mTimer != null) {
            this.mTimer.cancel();
            // Nulling the timer means later calls, from onPause and from onDestroy, do nothing
            // more.
            this.mTimer = null;
        }
    }
}
