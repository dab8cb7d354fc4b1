// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.SmartRefreshLayout: pull the content down past
// a threshold to refresh, and reach its end to load more; a spinner shows while either runs.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final ProgressBar header;
    private final ProgressBar footer;
    private final int touchSlop;
    private final int spinnerSize;
    private RefreshState state = RefreshState.None;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean enableOverScrollBounce = true;
    private boolean enableHeaderTranslationContent = true;
    private boolean enableFooterTranslationContent = true;
    private boolean enableLoadMoreWhenContentNotFull = true;
    private float downY;
    private float lastY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinnerSize = (int) (40 * getResources().getDisplayMetrics().density);
        header = new ProgressBar(context);
        header.setVisibility(GONE);
        footer = new ProgressBar(context);
        footer.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Spinners are added only when the layout is inflated, so one built in code shows none.
        // The library instead attaches its default header and footer when the layout is attached
        // to a window.
        addView(header, new LayoutParams(spinnerSize, spinnerSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        addView(footer, new LayoutParams(spinnerSize, spinnerSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * The first child that is not a spinner.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    /**
     * When on, reaching the content's end starts loading more without a further pull.
     */
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        this.enableAutoLoadMore = enabled;
        return this;
    }

    /**
     * When on, pulling past the content's end moves it a little and springs it back.
     */
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        this.enableOverScrollBounce = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        this.enableHeaderTranslationContent = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableFooterTranslationContent(boolean enabled) {
        this.enableFooterTranslationContent = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        this.enableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(() -> {
            if (state == RefreshState.Refreshing || state == RefreshState.PullDownToRefresh) {
                state = RefreshState.None;
                header.setVisibility(GONE);
                settleContent();
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == RefreshState.Loading) {
            state = RefreshState.None;
            footer.setVisibility(GONE);
            settleContent();
        }
        return this;
    }

    private void settleContent() {
        View content = content();
        if (content != null) {
            content.animate().translationY(0).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || state != RefreshState.None) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                    lastY = event.getY();
                    state = RefreshState.PullDownToRefresh;
                    return true;
                }
                if (dy < -touchSlop && !content.canScrollVertically(1)) {
                    // Loading more starts here only from an upward drag past the touch slop,
                    // caught while the state is None. The library also starts it when a scroll or
                    // fling reaches the content's end.
                    if (enableAutoLoadMore) {
                        loadMore(content);
                    } else if (enableOverScrollBounce) {
                        content.setTranslationY(Math.max(dy / 3, -spinnerSize));
                        content.animate().translationY(0).start();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || state != RefreshState.PullDownToRefresh) {
            return false;
        }
        float pulled = Math.max(0, (event.getY() - downY) / 2);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (enableHeaderTranslationContent) {
                    content.setTranslationY(pulled);
                }
                header.setVisibility(VISIBLE);
                header.setTranslationY(Math.min(pulled, spinnerSize) - spinnerSize);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulled >= spinnerSize * 1.5f) {
                    state = RefreshState.Refreshing;
                    header.setTranslationY(0);
                    if (enableHeaderTranslationContent) {
                        content.animate().translationY(spinnerSize).start();
                    }
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else {
                    state = RefreshState.None;
                    header.setVisibility(GONE);
                    settleContent();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Starts loading more at the content's end; a content that does not fill the view counts only
     * when that is allowed.
     */
    private void loadMore(View content) {
        if (!enableLoadMore || state != RefreshState.None
                || (!enableLoadMoreWhenContentNotFull && !content.canScrollVertically(-1))) {
            return;
        }
        state = RefreshState.Loading;
        footer.setVisibility(VISIBLE);
        if (enableFooterTranslationContent) {
            content.animate().translationY(-spinnerSize).start();
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }
}
