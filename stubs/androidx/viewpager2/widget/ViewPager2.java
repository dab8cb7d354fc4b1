// Stand-in for androidx.viewpager2's ViewPager2: pages from a RecyclerView.Adapter shown one at a time in
// an inner RecyclerView, which a swipe or fling snaps to the next page, with page change callbacks and a
// page transformer applied as it scrolls.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class ViewPager2 extends ViewGroup {

    public static final int ORIENTATION_HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int ORIENTATION_VERTICAL = RecyclerView.VERTICAL;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    public static final int OFFSCREEN_PAGE_LIMIT_DEFAULT = -1;

    public abstract static class OnPageChangeCallback {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final ArrayList<OnPageChangeCallback> mCallbacks = new ArrayList<>();
    private PageTransformer mPageTransformer;
    /**
     * Kept only in memory: the stub does not save it with the view's instance state, while
     * androidx's ViewPager2 saves and restores the current item.
     */
    private int mCurrentItem;
    private boolean mUserInputEnabled = true;
    private int mOffscreenPageLimit = OFFSCREEN_PAGE_LIMIT_DEFAULT;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final RecyclerView.AdapterDataObserver mCurrentItemDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            clampCurrentItem();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            clampCurrentItem();
        }
    };

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pages of any size are accepted; androidx's ViewPager2 throws IllegalStateException when
        // an attached page does not fill the pager with match_parent.
        mRecyclerView = new PagerRecyclerView(context);
        mRecyclerView.setId(View.generateViewId());
        mLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pageOffsetPixels() != 0) {
                    snapTo(Math.round(scrollPosition()));
                    return;
                }
                setScrollState(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                dispatchScrolled();
            }
        });
        addView(mRecyclerView);
    }

    /** The inner RecyclerView, taking no touch while user input is off and flinging one page at a time. */
    private final class PagerRecyclerView extends RecyclerView {
        PagerRecyclerView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            return mUserInputEnabled && super.onInterceptTouchEvent(e);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            return mUserInputEnabled && super.onTouchEvent(e);
        }

        @Override
        public boolean fling(int velocityX, int velocityY) {
            int velocity = getOrientation() == ORIENTATION_HORIZONTAL ? velocityX : velocityY;
            float position = scrollPosition();
            int target = velocity > 0 ? (int) Math.floor(position) + 1 : (int) Math.floor(position);
            snapTo(target);
            return true;
        }
    }

    private int pageSize() {
        return getOrientation() == ORIENTATION_HORIZONTAL
                ? mRecyclerView.getWidth() - mRecyclerView.getPaddingLeft() - mRecyclerView.getPaddingRight()
                : mRecyclerView.getHeight() - mRecyclerView.getPaddingTop() - mRecyclerView.getPaddingBottom();
    }

    private int scrollOffset() {
        return getOrientation() == ORIENTATION_HORIZONTAL
                ? mRecyclerView.computeHorizontalScrollOffset() : mRecyclerView.computeVerticalScrollOffset();
    }

    /** The page at the start edge plus the fraction of it scrolled away. */
    private float scrollPosition() {
        int size = pageSize();
        return size <= 0 ? mCurrentItem : (float) scrollOffset() / size;
    }

    private int pageOffsetPixels() {
        int size = pageSize();
        return size <= 0 ? 0 : scrollOffset() % size;
    }

    private void snapTo(int target) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        target = Math.max(0, Math.min(target, adapter.getItemCount() - 1));
        if (target != mCurrentItem) {
            mCurrentItem = target;
            dispatchSelected(target);
        }
        int delta = target * pageSize() - scrollOffset();
        if (delta == 0) {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        if (getOrientation() == ORIENTATION_HORIZONTAL) {
            mRecyclerView.smoothScrollBy(delta, 0);
        } else {
            mRecyclerView.smoothScrollBy(0, delta);
        }
    }

    private void clampCurrentItem() {
        RecyclerView.Adapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        int item = Math.max(0, Math.min(mCurrentItem, count - 1));
        if (count > 0 && item != mCurrentItem) {
            mCurrentItem = item;
            dispatchSelected(item);
        }
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = mRecyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mCurrentItemDataObserver);
        }
        mRecyclerView.setAdapter(adapter);
        mCurrentItem = 0;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mCurrentItemDataObserver);
            if (adapter.getItemCount() > 0) {
                dispatchSelected(0);
            }
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView.getAdapter();
    }

    public void setOrientation(int orientation) {
        mLayoutManager.setOrientation(orientation);
    }

    public int getOrientation() {
        return mLayoutManager.getOrientation();
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (item == mCurrentItem && mScrollState == SCROLL_STATE_IDLE && pageOffsetPixels() == 0) {
            return;
        }
        boolean changed = item != mCurrentItem;
        mCurrentItem = item;
        if (changed) {
            dispatchSelected(item);
        }
        if (smoothScroll && pageSize() > 0) {
            snapTo(item);
        } else {
            mRecyclerView.scrollToPosition(item);
        }
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public int getScrollState() {
        return mScrollState;
    }

    /** This pager offers no fake drag, so none is ever in progress. */
    public boolean isFakeDragging() {
        return false;
    }

    public void setUserInputEnabled(boolean enabled) {
        mUserInputEnabled = enabled;
    }

    public boolean isUserInputEnabled() {
        return mUserInputEnabled;
    }

    /** Pages kept bound on either side of the current one; they are kept in the inner view cache. */
    public void setOffscreenPageLimit(int limit) {
        if (limit < 1 && limit != OFFSCREEN_PAGE_LIMIT_DEFAULT) {
            throw new IllegalArgumentException("Offscreen page limit must be OFFSCREEN_PAGE_LIMIT_DEFAULT or a number > 0");
        }
        mOffscreenPageLimit = limit;
        // Offscreen pages only reach the inner view cache, where they are kept but not laid out;
        // androidx's ViewPager2 lays out limit pages on each side of the current one by giving its
        // layout manager extra layout space.
        mRecyclerView.setItemViewCacheSize(Math.max(2, limit * 2));
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterOnPageChangeCallback(OnPageChangeCallback callback) {
        mCallbacks.remove(callback);
    }

    public void setPageTransformer(PageTransformer transformer) {
        mPageTransformer = transformer;
        requestTransform();
    }

    public void requestTransform() {
        if (mPageTransformer == null) {
            return;
        }
        int size = pageSize();
        if (size <= 0) {
            return;
        }
        boolean horizontal = getOrientation() == ORIENTATION_HORIZONTAL;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View page = mRecyclerView.getChildAt(i);
            int start = horizontal ? page.getLeft() - mRecyclerView.getPaddingLeft() : page.getTop() - mRecyclerView.getPaddingTop();
            mPageTransformer.transformPage(page, (float) start / size);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPageScrollStateChanged(state);
        }
        if (state == SCROLL_STATE_IDLE) {
            dispatchScrolled();
        }
    }

    private void dispatchSelected(int position) {
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPageSelected(position);
        }
    }

    private void dispatchScrolled() {
        int size = pageSize();
        if (size > 0) {
            int offset = scrollOffset();
            int position = offset / size;
            int pixels = offset - position * size;
            for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onPageScrolled(position, (float) pixels / size, pixels);
            }
        }
        requestTransform();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(mRecyclerView, widthMeasureSpec, heightMeasureSpec);
        int width = mRecyclerView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        int height = mRecyclerView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mRecyclerView.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        if (changed) {
            mRecyclerView.scrollToPosition(mCurrentItem);
        }
        requestTransform();
    }
}
