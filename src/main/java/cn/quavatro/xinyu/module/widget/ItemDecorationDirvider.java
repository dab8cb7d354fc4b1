/*
 * Reserves a gap of size pixels after each RecyclerView item except the last and paints it in one
 * colour. getItemOffsets and onDraw both ask isLast, so the same items get space and paint. Any
 * orientation other than LinearLayout.VERTICAL is treated as horizontal.
 */
package cn.quavatro.xinyu.module.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider line of the given colour and thickness (px) after every item but the last: below it in
 * a VERTICAL list, right of it in a HORIZONTAL one.
 */
public class ItemDecorationDirvider extends RecyclerView.ItemDecoration {

    public final int orientation;
    public final int size;
    public final Paint paint = new Paint();

    public ItemDecorationDirvider(int orientation, int color, int size) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
        // FILL makes drawRect paint the gap solid.
        paint.setStyle(Paint.Style.FILL);
    }

    public boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // Also true when there is no adapter or the view has no adapter position (-1), so such
        // views get neither gap nor paint.
        return adapter == null || position < 0 || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayout.VERTICAL) {
            // Extra bottom space in a vertical list, extra right space otherwise; onDraw paints
            // into exactly this space.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (orientation == LinearLayout.VERTICAL) {
                // The rectangle spans the child's width and the size pixels just below it,
                // matching the offset set above.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
