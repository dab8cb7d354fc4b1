/*
 * Lays out up to a maximum number of adapter views as a grid of square cells, with the span, the
 * gaps and the maximum read from XML attributes. resetLayout rebuilds every child from the adapter
 * when the view is attached, when the adapter is set, or when the adapter reports a data change.
 * removeAllItems hands each removed child back to the adapter's cache. onMeasure sizes the cells
 * from the width, and onLayout places children row by row. Each child is tagged with its position
 * so that clicks report the index to the listener.
 */
package cn.quavatro.base.widget.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.base.R;

public class GridLayout extends ViewGroup implements View.OnClickListener {

    private int mSpan = 3;
    private int mHorizontalSpace = 0;
    private int mVerticalSpace = 0;
    private int mMaxItem = 9;

    protected GridAdapter mAdapter;
    protected OnItemClickListener mOnItemClickListener;

    /**
     * Any notifyDataSetChanged on the adapter, such as from resetDatas or updateDatas, rebuilds
     * all children.
     */
    protected DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetLayout();
        }
    };


    public GridLayout(Context context) {
        this(context, null);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public GridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GridLayout);

        mSpan = typedArray.getInteger(R.styleable.GridLayout_gridSpan, mSpan);
        mHorizontalSpace = (int) typedArray.getDimension(R.styleable.GridLayout_gridHorizontalSpace, mHorizontalSpace);
        mVerticalSpace = (int) typedArray.getDimension(R.styleable.GridLayout_gridVerticalSpace, mVerticalSpace);
        mMaxItem = typedArray.getInteger(R.styleable.GridLayout_gridMaxItem, mMaxItem);
        typedArray.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cell size is the content width minus the column gaps, divided by the span. With width
        // 330, padding 15 on each side, span 3 and gap 10, that gives (300 - 20) / 3 = 93.
        int cellSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        cellSize -= ((mSpan - 1) * mHorizontalSpace);
        cellSize = cellSize / mSpan;

        int num = getChildCount();
        int itemCount = Math.min(num, mMaxItem);
        if (itemCount <= 0) {
            // With no children the grid takes no space at all.
            this.setMeasuredDimension(0, 0);
            return;
        }
        for (int i = 0; i < itemCount; i++) {
            View childView = this.getChildAt(i);
            // 宽高都为每个Item列数的大小
            int itemSize = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            this.measureChild(childView, itemSize, itemSize);
        }

        // Rows round up: 7 items at span 3 give 2 full rows plus 1, so 3 rows.
        int remainder = itemCount % mSpan;
        int rows = itemCount / mSpan;
        if (remainder != 0) {
            rows += 1;
        }
        int rowsHeight = rows * cellSize;
        // The vertical gap count is rows minus one: (7 - 1) / 3 = 2, so the example height is 3 *
        // 93 + 2 * 10 = 299. Vertical padding is not added.
        int gapsHeight = (itemCount - 1) / mSpan * mVerticalSpace;

        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowsHeight + gapsHeight);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int num = getChildCount();
        int itemCount = Math.min(num, mMaxItem);

        if (itemCount <= 0) {
            return;
        }

        int posX, posY, posWidth, posHeight;
        posX = getPaddingLeft();
        // posY starts at 0, so top padding is not applied; only left padding offsets the columns.
        posY = 0;

        for (int i = 0; i < itemCount; i++) {
            View childView = getChildAt(i);
            // Skipping a GONE child leaves posX unchanged, so the next child takes its cell. The
            // row break still follows i, so that row ends one cell short.
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            posWidth = childView.getMeasuredWidth();
            posHeight = childView.getMeasuredHeight();

            childView.layout(posX, posY, posX + posWidth, posY + posHeight);
            posX += posWidth + mHorizontalSpace;

            // Breaks to a new row after every mSpan-th index, moving down by this child's height
            // plus the vertical gap.
            if ((i + 1) % mSpan == 0) {
                posX = getPaddingLeft();
                posY += posHeight + mVerticalSpace;
            }
        }
    }


    public void setAdapter(GridAdapter adapter) {
        // The old adapter is unregistered so its later data changes no longer rebuild this grid.
        // Errors from unregistering are ignored.
        if (mAdapter != null && mObserver != null) {
            try {
                mAdapter.unregisterDataSetObserver(mObserver);
            } catch (Exception e) {
                // ignore
            }
            mAdapter = null;
        }
        this.mAdapter = adapter;
        // resetLayout runs after the swap, so the existing children go to the new adapter's
        // destroyItem, not to the old one's.
        this.resetLayout();

        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
    }

    public GridAdapter getAdapter() {
        return this.mAdapter;
    }


    protected void resetLayout() {
        this.removeAllItems();
        if (this.mAdapter == null) {
            return;
        }

        // Only the first mMaxItem positions are created. Passing a null convertView leaves the
        // adapter to reuse views from its key cache.
        int itemCount = Math.min(this.mAdapter.getCount(), mMaxItem);
        for (int i = 0; i < itemCount; i++) {
            View childView = this.mAdapter.getView(i, null, this);
            // onClick reads back the position stored under R.id.obj.
            childView.setTag(R.id.obj, i);
            childView.setOnClickListener(this);
            this.addView(childView);
        }
    }


    public void removeAllItems() {
        //移除所有视图
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            View childView = this.getChildAt(i);
            this.removeView(childView);
            if (mAdapter != null) {
                mAdapter.destroyItem(this, i, childView);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilding on attach pairs with removeAllItems on detach, which returns the views to the
        // cache while the grid is detached.
        this.resetLayout();
    }


    @Override
    protected void onDetachedFromWindow() {
        this.removeAllItems();
        super.onDetachedFromWindow();
    }


    @Override
    public void onClick(View v) {
        try {
            int position = (int) v.getTag(R.id.obj);
            // The position is checked against the current count because the data may have shrunk.
            // A missing tag or a null adapter throws, and the exception is ignored.
            if (mOnItemClickListener != null && position < mAdapter.getCount()) {
                mOnItemClickListener.onItemClick(this, v, position);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }


    public interface OnItemClickListener {
        void onItemClick(GridLayout parent, View view, int position);
    }
}
