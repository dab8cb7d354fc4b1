package cn.quavatro.core.widget.navigator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.viewpager2.widget.ViewPager2;

import java.util.HashSet;
import java.util.Set;

/**
 * A horizontal strip of items that its adapter draws itself, with an indicator under the
 * selected one. The strip scrolls and flings sideways; a tap selects an item. Attached to a
 * ViewPager2 it follows the pager's scrolling and a tap turns the pager. Items are told to load
 * what they show when they scroll into view and to stop when they leave it.
 */
public class NavigatorView extends View {

    /**
     * Told of a tapped item before it is selected; true keeps the selection where it is.
     */
    public interface OnItemListener {
        boolean onNavigatorItemSelected(NavigatorView navigatorView, Adapter adapter, int position);
    }

    /**
     * Sizes and draws the items. In every call index is the selected item; change says how
     * selected the drawn item is, from 0 (not at all) to 1.
     */
    public abstract static class Adapter<T> {

        private NavigatorView view;

        public abstract int getCount();

        public abstract T getItem(int position);

        /**
         * Width and height of the item at position.
         */
        public abstract float[] getItemSize(int index, int position);

        public abstract void drawItem(Canvas canvas, int index, int position, RectF bound, float[] size, float change);

        /**
         * Draws the indicator between the selected item (bound, fromSize) and the item it comes
         * from or goes to (thumb, toSize; null when there is none): at change 1 it sits wholly
         * under the selected item.
         */
        public abstract void drawIndicator(Canvas canvas, int index, int next, int size, RectF bound, RectF thumb, float[] fromSize, float[] toSize, float change);

        /**
         * The item at index came into view: a hook for adapters that load images.
         */
        public void loadThumb(int index) {
        }

        /**
         * The item at index left the view.
         */
        public void cancelThumb(int index) {
        }

        public void notifyDataSetChanged() {
            if (view != null) {
                view.onDataSetChanged();
            }
        }

        /**
         * Redraws the view; safe from any thread.
         */
        public void invalidate() {
            if (view != null) {
                view.postInvalidate();
            }
        }
    }

    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private final RectF itemBound = new RectF();
    private final RectF nextBound = new RectF();
    private final Set<Integer> shownItems = new HashSet<>();
    private Adapter adapter;
    private OnItemListener listener;
    private ViewPager2 viewPager;
    private ViewPager2.OnPageChangeCallback pageCallback;
    private ValueAnimator animator;
    private float[] lefts = new float[0];
    private float[][] sizes = new float[0][];
    private float contentWidth;
    private float contentHeight;
    // The selected item, the item the indicator comes from or goes to (-1 for none) and how far
    // the selection has arrived at current.
    private int current;
    private int next = -1;
    private float change = 1f;

    public NavigatorView(Context context) {
        this(context, null);
    }

    public NavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = itemAt(e.getX() + getScrollX());
                if (position >= 0) {
                    onItemTapped(position);
                }
                return true;
            }
        });
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        releaseItems();
        if (this.adapter != null) {
            this.adapter.view = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.view = this;
        }
        current = 0;
        next = -1;
        change = 1f;
        onDataSetChanged();
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * Selects an item; smooth moves the indicator over from the item selected before.
     */
    public void setCurrentItem(int position, boolean smooth) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(position, smooth);
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        int from = current;
        select(position);
        if (!smooth || from == position) {
            next = -1;
            change = 1f;
            scrollToItem(position, smooth);
            invalidate();
            return;
        }
        next = from;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(220L);
        animator.addUpdateListener(animation -> {
            change = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
        scrollToItem(position, true);
    }

    /**
     * Follows the pager: its pages are this view's items.
     */
    public void attachViewPager(ViewPager2 pager) {
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageCallback);
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                select(position);
                next = positionOffset > 0f ? position + 1 : -1;
                change = 1f - positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                scrollToItem(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    select(viewPager.getCurrentItem());
                    next = -1;
                    change = 1f;
                    invalidate();
                }
            }
        };
        pager.registerOnPageChangeCallback(pageCallback);
        select(pager.getCurrentItem());
    }

    private void onItemTapped(int position) {
        if (listener != null && listener.onNavigatorItemSelected(this, adapter, position)) {
            return;
        }
        setCurrentItem(position, true);
    }

    /**
     * Measures the items again after the adapter's data changed.
     */
    private void onDataSetChanged() {
        releaseItems();
        int count = adapter == null ? 0 : adapter.getCount();
        if (current >= count) {
            current = Math.max(0, count - 1);
            next = -1;
            change = 1f;
        }
        lefts = new float[count];
        sizes = new float[count][];
        measureItems();
    }

    private void releaseItems() {
        if (adapter != null) {
            for (int index : shownItems) {
                adapter.cancelThumb(index);
            }
        }
        shownItems.clear();
    }

    /**
     * Makes position the selected item and measures the items again for it.
     */
    private void select(int position) {
        if (position == current) {
            return;
        }
        current = position;
        measureItems();
    }

    /**
     * Measures every item for the selected one and lays them out in a row.
     */
    private void measureItems() {
        contentWidth = 0f;
        contentHeight = 0f;
        for (int i = 0; i < lefts.length; i++) {
            sizes[i] = adapter.getItemSize(current, i);
            lefts[i] = contentWidth;
            contentWidth += sizes[i][0];
            contentHeight = Math.max(contentHeight, sizes[i][1]);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Where the items start: centred when they are narrower than the view.
     */
    private float startX() {
        float inner = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + Math.max(0f, (inner - contentWidth) / 2f);
    }

    private int maxScroll() {
        return (int) Math.max(0f, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
    }

    private int clampScroll(int x) {
        return Math.max(0, Math.min(maxScroll(), x));
    }

    private int itemAt(float x) {
        float start = startX();
        for (int i = 0; i < lefts.length; i++) {
            if (x >= start + lefts[i] && x < start + lefts[i] + sizes[i][0]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scrolls so that the item sits in the middle, as far as the ends allow.
     */
    private void scrollToItem(int position, boolean smooth) {
        if (position < 0 || position >= lefts.length || getWidth() == 0) {
            return;
        }
        int target = clampScroll((int) (startX() + lefts[position] + sizes[position][0] / 2f - getWidth() / 2f));
        if (smooth) {
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
            postInvalidateOnAnimation();
        } else {
            scroller.forceFinished(true);
            scrollTo(target, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(clampScroll(scroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : (int) Math.ceil(contentHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollToItem(current, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
        releaseItems();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter == null ? 0 : Math.min(adapter.getCount(), lefts.length);
        if (count == 0) {
            return;
        }
        float start = startX();
        float viewLeft = getScrollX();
        float viewRight = viewLeft + getWidth();
        int saved = canvas.save();
        canvas.translate(0, getPaddingTop());
        for (int i = 0; i < count; i++) {
            itemBound.set(start + lefts[i], 0, start + lefts[i] + sizes[i][0], sizes[i][1]);
            boolean shown = itemBound.right > viewLeft && itemBound.left < viewRight;
            if (shown && shownItems.add(i)) {
                adapter.loadThumb(i);
            } else if (!shown && shownItems.remove(i)) {
                adapter.cancelThumb(i);
            }
            if (!shown) {
                continue;
            }
            float selected = i == current ? change : (i == next ? 1f - change : 0f);
            adapter.drawItem(canvas, current, i, itemBound, sizes[i], selected);
        }
        if (current < count) {
            itemBound.set(start + lefts[current], 0, start + lefts[current] + sizes[current][0], sizes[current][1]);
            boolean hasNext = next >= 0 && next < count;
            if (hasNext) {
                nextBound.set(start + lefts[next], 0, start + lefts[next] + sizes[next][0], sizes[next][1]);
            }
            adapter.drawIndicator(canvas, current, hasNext ? next : -1, count, itemBound,
                    hasNext ? nextBound : null, sizes[current], hasNext ? sizes[next] : null, change);
        }
        canvas.restoreToCount(saved);
    }
}
