/*
 * Draws one rounded dot per page in a row, with the selected dot stretched, and moves the stretch
 * from dot to dot while a bound ViewPager scrolls. bindViewPager registers the view as a
 * page-change listener, and initWormView then sets the page count and starting position; nothing
 * is drawn while the count is below one. Pager positions, which may be large looping indices, are
 * reduced modulo the page count when drawing. During a scroll the extra length is split between
 * two dots, so the row keeps the total width computed in onMeasure.
 */
package cn.quavatro.base.widget.loopview.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.quavatro.base.R;
import cn.quavatro.base.utills.SystemUtil;

public class WormIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private Paint mPaint;

    /**
     * Extra length of the stretched dot as a multiple of mWormSize; with 1.5 and an 8 px dot, the
     * selected dot is 8 + 12 = 20 px long.
     */
    private float mWormWidget = -1;
    private int mWormSize = -1;
    private int mWormMargin = -1;

    private int mPageCount = -1;
    private int mCurrentPosition = -1;
    private int mScrollPosition = -1;
    private float mPositionOffset = 0;

    public WormIndicatorView(Context context) {
        super(context);
        init(context, null);
    }

    public WormIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WormIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public WormIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WormIndicatorView);
            mWormWidget = array.getFloat(R.styleable.WormIndicatorView_wormWidget, 1.5f);
            mWormSize = (int) array.getDimension(R.styleable.WormIndicatorView_WormSize, -1);
            mWormMargin = (int) array.getDimension(R.styleable.WormIndicatorView_WormMargin, -1);
            int color = array.getColor(R.styleable.WormIndicatorView_WormColor, Color.RED);
            mPaint.setColor(color);
            array.recycle();
        } else {
            mPaint.setColor(Color.RED);
        }

        // Values left unset or negative fall back to 1.5, and to SystemUtil.dip2px of 8 and 3.6.
        mWormWidget = mWormWidget < 0 ? 1.5f : mWormWidget;
        mWormSize = mWormSize < 0 ? SystemUtil.dip2px(getContext(), 8) : mWormSize;
        mWormMargin = mWormMargin < 0 ? SystemUtil.dip2px(getContext(), 3.6f) : mWormMargin;
    }

    public WormIndicatorView bindViewPager(ViewPager pager) {
        // Removing first keeps a second bind to the same pager from registering this listener
        // twice.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        return this;
    }

    public void initWormView(final int count, final int position) {
        mPageCount = count;
        mCurrentPosition = position;
        mScrollPosition = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position;
        mPositionOffset = positionOffset;
        // A single dot never animates, so its redraws are skipped.
        if (mPageCount > 1) {
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only recorded here; the redraw comes from the following onPageScrolled calls.
        mCurrentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            if (mPageCount > 0) {
                // Example: 3 pages, 8 px dots, 3 px margins and a factor of 1.5 give 24 + 6 + 12 =
                // 42 px, plus padding.
                float size = mWormSize * mPageCount + mWormMargin * (mPageCount - 1) + mWormSize * (mWormWidget) + getPaddingLeft() + getPaddingRight();
                widthSize = (int) size;
            } else {
                widthSize = getPaddingLeft() + getPaddingRight();
            }
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = mPageCount > 0 ? mWormSize + getPaddingTop() : getPaddingTop();
            heightSize += getPaddingBottom();
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount < 1) {
            return;
        }

        int position;
        int selectedTo;
        // When the scroll position equals the current page, the pager is moving forward: the next
        // dot grows with the offset and the current dot shrinks. Otherwise the pager reports the
        // page before. In that case the current dot's stretch follows the offset and the previous
        // dot takes the rest.
        if (mScrollPosition == mCurrentPosition) {
            position = (mCurrentPosition + 1) % mPageCount;
            selectedTo = mCurrentPosition % mPageCount;
        } else {
            position = mCurrentPosition % mPageCount;
            selectedTo = (mCurrentPosition - 1) % mPageCount;
        }

        float r = mWormSize / 2f;
        if (mPageCount == 1) {
            float left = getPaddingLeft();
            float right = left + mWormSize + mWormSize * mWormWidget;
            canvas.drawRoundRect(new RectF(left, getPaddingTop(), right, getPaddingTop() + mWormSize), r, r, mPaint);
            return;
        }

        float left = getPaddingLeft();
        for (int i = 0; i < mPageCount; i++) {
            float width = mWormSize;
            if (i == position) {
                // With offset 0.4, an 8 px dot and a factor of 1.5, this dot gets 8 + 4.8 = 12.8
                // px and the other dot gets 8 + 7.2 = 15.2 px.
                width += mWormSize * mWormWidget * mPositionOffset;
            } else if (i == selectedTo) {
                width += mWormSize * mWormWidget * (1 - mPositionOffset);
            }
            canvas.drawRoundRect(new RectF(left, getPaddingTop(), left + width, getPaddingTop() + mWormSize), r, r, mPaint);
            left += width + mWormMargin;
        }
    }
}
