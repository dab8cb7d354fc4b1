package cn.quavatro.xinyu.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.display.DisplayUtils;
import cn.quavatro.xinyu.R;

/**
 * A row of equally wide text tabs with a line under the selected one. A tap or setTabIndex moves
 * the line over to the new tab; listeners hear when the move starts and when it ends. Bound to a
 * ViewPager, the line follows the pager's scrolling and a tap turns the pager. Titles come from
 * setTitles, the nts_titles attribute or the pager's page titles.
 */
public class NavigationTabStrip extends View implements ViewPager.OnPageChangeListener {

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private static final long ANIMATION_DURATION = 200L;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int selectedColor;
    private final float stripHeight;
    private String[] titles = new String[0];
    private int index = -1;
    // Where the line is, in tabs: 1.5 is halfway between tab 1 and tab 2.
    private float stripPosition;
    private ViewPager viewPager;
    private OnTabStripSelectedIndexListener listener;
    private ValueAnimator animator;
    // Set while the pager settles on a tab picked here; its end is reported when the pager idles.
    private boolean pendingEnd;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = context.getResources().getColor(R.color.colorHint);
        selectedColor = context.getResources().getColor(R.color.colorAccent);
        stripHeight = DisplayUtils.dp2px(2.5f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DisplayUtils.sp2px(15f));
        stripPaint.setColor(selectedColor);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NavigationTabStrip);
        int titlesId = array.getResourceId(R.styleable.NavigationTabStrip_nts_titles, 0);
        array.recycle();
        if (titlesId != 0) {
            titles = context.getResources().getStringArray(titlesId);
        }
    }

    public void setTitles(String... titles) {
        this.titles = titles == null ? new String[0] : titles;
        requestLayout();
        invalidate();
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        this.listener = listener;
    }

    public int getTabIndex() {
        return index;
    }

    public void setTabIndex(int index) {
        setTabIndex(index, false);
    }

    /**
     * Selects a tab. Force selects it again even when it is the current one, and jumps there
     * without moving the line across.
     */
    public void setTabIndex(int index, boolean force) {
        if (index < 0 || index >= titles.length || (index == this.index && !force)) {
            return;
        }
        this.index = index;
        boolean pagerMoves = viewPager != null && viewPager.getCurrentItem() != index;
        if (pagerMoves) {
            // The pager's onPageScrolled calls move the line from here on.
            viewPager.setCurrentItem(index, !force);
        }
        notifyStart();
        if (animator != null) {
            animator.cancel();
        }
        if (pagerMoves && !force) {
            pendingEnd = true;
            return;
        }
        if (force || viewPager != null) {
            pendingEnd = false;
            stripPosition = index;
            invalidate();
            notifyEnd();
            return;
        }
        animator = ValueAnimator.ofFloat(stripPosition, index);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            stripPosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A move cut short by another selection never ends on its tab.
                if (!cancelled) {
                    notifyEnd();
                }
            }
        });
        animator.start();
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (titles.length == 0 && adapter != null) {
            String[] pageTitles = new String[adapter.getCount()];
            for (int i = 0; i < pageTitles.length; i++) {
                CharSequence title = adapter.getPageTitle(i);
                pageTitles[i] = title == null ? "" : title.toString();
            }
            setTitles(pageTitles);
        }
        viewPager.addOnPageChangeListener(this);
        setTabIndex(viewPager.getCurrentItem(), true);
    }

    /**
     * Lets go of the pager, the listener and a running move.
     */
    public void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager = null;
        }
        listener = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        stripPosition = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (position == index || position < 0 || position >= titles.length) {
            return;
        }
        index = position;
        notifyStart();
        notifyEnd();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && index >= 0) {
            stripPosition = index;
            invalidate();
            if (pendingEnd) {
                pendingEnd = false;
                notifyEnd();
            }
        }
    }

    private void notifyStart() {
        if (listener != null) {
            listener.onStartTabSelected(titles[index], index);
        }
    }

    private void notifyEnd() {
        if (listener != null) {
            listener.onEndTabSelected(titles[index], index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : DisplayUtils.dp2px(44f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (titles.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float tabWidth = (float) getWidth() / titles.length;
            int tab = (int) Math.min(titles.length - 1, Math.max(0, event.getX() / tabWidth));
            setTabIndex(tab);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / titles.length;
        float centerY = (getHeight() - stripHeight) / 2f;
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = 0; i < titles.length; i++) {
            // A title is fully coloured when the line sits under it and fades back as it leaves.
            float near = Math.max(0f, 1f - Math.abs(stripPosition - i));
            textPaint.setColor(near > 0.5f ? selectedColor : normalColor);
            textPaint.setFakeBoldText(i == index);
            canvas.drawText(titles[i], tabWidth * i + tabWidth / 2f, baseline, textPaint);
        }
        float left = tabWidth * stripPosition + tabWidth / 4f;
        canvas.drawRect(left, getHeight() - stripHeight, left + tabWidth / 2f, getHeight(), stripPaint);
    }
}
