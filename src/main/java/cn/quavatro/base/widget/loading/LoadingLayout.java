/*
 * Keeps one status page, built on first need as the last child and laid over the layout's own
 * children, and setStatus shows either the children or that page. mStatus is kept so that the tap
 * handler and setLoadingConfig can act on the current state. Every status change fills the page's
 * background, image, text and progress bar again from the config.
 */
package cn.quavatro.base.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * FrameLayout around a list's content that swaps the content for a status page: loading, empty or
 * error. Tapping the empty or error page asks the OnReloadListener to load again, because the
 * content (and with it pull-to-refresh) is hidden while such a page shows.
 */
public class LoadingLayout extends FrameLayout {

    public interface OnReloadListener {
        void onReload(View v);
    }

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_EMPTY = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_LOADING = 4;

    private LoadingConfig mLoadingConfig = new LoadingConfig();
    private OnReloadListener mOnReloadListener;
    /**
     * Starts as success, so a layout that never gets another status shows its children and builds
     * no page.
     */
    private int mStatus = STATUS_SUCCESS;

    private LinearLayout mStatusPage;
    private ImageView mStatusImage;
    private TextView mStatusText;
    private ProgressBar mProgressBar;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadingConfig(LoadingConfig loadingConfig) {
        // Null falls back to the defaults, and a page that is already built is redrawn with the
        // new config at once.
        this.mLoadingConfig = loadingConfig == null ? new LoadingConfig() : loadingConfig;
        if (mStatusPage != null) setStatus(mStatus);
    }

    public LoadingConfig getLoadingConfig() {
        return mLoadingConfig;
    }

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.mOnReloadListener = onReloadListener;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * 0 shows the content, 1 the empty page, 2 the error page and 4 the loading page; any other
     * value shows the content.
     */
    public void setStatus(int status) {
        this.mStatus = status;
        // Any value other than empty, error or loading, 3 for example, counts as content.
        boolean content = status != STATUS_EMPTY && status != STATUS_ERROR && status != STATUS_LOADING;
        // Showing content before any page exists changes nothing, so no page is built until one is
        // needed.
        if (content && mStatusPage == null) return;
        ensureStatusPage();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The other children are set to GONE, not just covered, so they neither draw nor take
            // touches under a transparent page.
            if (child != mStatusPage) child.setVisibility(content ? VISIBLE : GONE);
        }
        if (content) {
            mStatusPage.setVisibility(GONE);
            return;
        }
        boolean loading = status == STATUS_LOADING;
        int color = loading ? mLoadingConfig.getLoadingBackgroundColor() : mLoadingConfig.getAllPageBackgroundColor();
        if (color != 0) {
            // Config colors are resource ids and go through getColor; 0 removes any background
            // left from the page shown before.
            mStatusPage.setBackgroundColor(getContext().getColor(color));
        } else {
            mStatusPage.setBackground(null);
        }
        // The loading page never shows an image, and an image of 0 hides the view.
        int image = loading ? 0 : status == STATUS_EMPTY ? mLoadingConfig.getEmptyImage() : mLoadingConfig.getErrorImage();
        mStatusImage.setImageResource(image);
        mStatusImage.setVisibility(image != 0 ? VISIBLE : GONE);
        mStatusText.setText(loading ? null : status == STATUS_EMPTY ? mLoadingConfig.getEmptyText() : mLoadingConfig.getErrorText());
        mStatusText.setVisibility(loading ? GONE : VISIBLE);
        mProgressBar.setVisibility(loading ? VISIBLE : GONE);
        // Taps only reload from the empty and error pages.
        mStatusPage.setClickable(!loading);
        mStatusPage.setVisibility(VISIBLE);
        // bringToFront keeps the page above children added after it was built.
        mStatusPage.bringToFront();
    }

    private void ensureStatusPage() {
        // Built once and reused for every later status.
        if (mStatusPage != null) return;
        Context context = getContext();
        mStatusPage = new LinearLayout(context);
        mStatusPage.setOrientation(LinearLayout.VERTICAL);
        mStatusPage.setGravity(Gravity.CENTER);
        mStatusImage = new ImageView(context);
        mStatusPage.addView(mStatusImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mStatusText = new TextView(context);
        mStatusText.setGravity(Gravity.CENTER);
        mStatusPage.addView(mStatusText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mProgressBar = new ProgressBar(context);
        mStatusPage.addView(mProgressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The handler reads mStatus at tap time and ignores taps while loading, along with the
        // setClickable call in setStatus.
        mStatusPage.setOnClickListener(v -> {
            if (mOnReloadListener != null && mStatus != STATUS_LOADING) mOnReloadListener.onReload(v);
        });
        // The page fills the whole layout, and it is the one child that setStatus never hides on
        // the way to a status page.
        addView(mStatusPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
