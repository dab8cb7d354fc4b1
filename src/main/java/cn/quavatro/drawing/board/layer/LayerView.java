/*
 * Base view for a drawing-board layer that binds a bean of type T to on-screen view state in both
 * directions. addToBoard reads the bean, then sizes and places the view in the board, centering it
 * on an axis whose coordinate holds the POSITION_CENTER marker. measureLayerData later reads the
 * view's translation, size, rotation, alpha, visibility and scale back into the same bean,
 * dividing by the board scale, and lets subclasses add their own fields. The selection, lock,
 * visibility and alpha setters keep the bean in step with the view, and dragging is allowed only
 * for a selected, unlocked layer whose drag status is on.
 */
package cn.quavatro.drawing.board.layer;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.drawing.board.bean.layer.LayerBean;
import cn.quavatro.drawing.board.listener.LayerChangeListener;
import cn.quavatro.drawing.board.widget.LayerContainer;

public abstract class LayerView<T extends LayerBean> extends LayerContainer {

    //坐标表示居中显示
    public static final int POSITION_CENTER = Integer.MIN_VALUE;

    /**
     * Only stores the bean; nothing is sized or placed until addToBoard runs.
     */
    public LayerView(Context context, T data) {
        super(context);
        this.mData = data;
    }

    //数据
    private final T mData;
    //绘板比例
    private float mDrawingBoardScale;

    /**
     * True from a touch down until the next move or up event; isActionDown also requires that down
     * to be under 500 ms old.
     */
    private boolean mIsActionDown = false;
    /**
     * Time in milliseconds of the last touch down, read by isActionDown.
     */
    private long mLastTime = 0;

    /**
     * Extra drag switch, on by default; canDrag also needs the layer to be selected and unlocked.
     */
    private boolean mDragStatus = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // This bookkeeping runs before the canDrag check, so isActionDown stays current even when
        // the layer cannot be dragged.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsActionDown = true;
            mLastTime = System.currentTimeMillis();
        } else if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            mIsActionDown = false;
        } else if (MotionEvent.ACTION_MOVE == event.getActionMasked()) {
            mIsActionDown = false;
        }
        // Returning false leaves the event unconsumed so it goes back to the parent; otherwise the
        // container's own handling runs and the event is always consumed.
        if (!canDrag()) return false;
        super.onTouchEvent(event);
        return true;
    }

    /**
     * 将内容设置到绘板中
     *
     * @param board
     * @param scale
     * @param width
     * @param height
     */
    public void addToBoard(ViewGroup board, float scale, int width, int height) {
        // The scale is stored first, so the no-argument measureLayerData can use it later.
        updateDrawingBoardScale(scale, width, height);
        int w = 0, h = 0;
        // Bean sizes below about -0.0001 are rounded and used as raw layout sizes such as
        // MATCH_PARENT (-1) or WRAP_CONTENT (-2). Positive sizes are board units scaled to pixels
        // plus padding: for example, w 100 at scale 0.5 with padding 10 and 10 gives 70. Values
        // near zero leave 0, which generateLayoutParams turns into WRAP_CONTENT.
        if (mData.getW() < -0.0001) {
            w = Math.round(mData.getW());
        } else if (mData.getW() > 0.0001) {
            w = (int) (mData.getW() * scale + getPaddingLeft() + getPaddingRight());
        }
        if (mData.getH() < -0.0001) {
            h = Math.round(mData.getH());
        } else if (mData.getH() > 0.0001) {
            h = (int) (mData.getH() * scale + getPaddingTop() + getPaddingBottom());
        }
        // The view is added before the transform setters run; setSelected writes the bean's own
        // flag back, so the selection is unchanged.
        board.addView(this, generateLayoutParams(w, h));
        setRotation(mData.getRotation());
        setAlpha(mData.getAlpha());
        setVisibility(mData.isVisible() ? VISIBLE : GONE);
        setScaleX(mData.getScaleX());
        setScaleY(mData.getScaleY());
        setSelected(mData.isSelect());
        float tx = mData.getX();
        float ty = mData.getY();
        // With a known pixel width the offset is (width - w) / 2 in integer math, so width 1080
        // and w 200 give 440. Otherwise the view is measured with at most width, and exactly h if
        // h is known (spec 0, unspecified, if not), and its measured width is used.
        if (mData.getX() - 0.5 <= POSITION_CENTER) {
            if (w > 0) {
                tx = (width - w) / 2;
            } else {
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = h > 0 ? View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY) : 0;
                measure(widthMeasureSpec, heightMeasureSpec);
                tx = (width - getMeasuredWidth()) / 2;
            }
        }
        // The same centering for the vertical axis, measuring with the known width when there is
        // one.
        if (mData.getY() - 0.5 <= POSITION_CENTER) {
            if (h > 0) {
                ty = (height - h) / 2;
            } else {
                int widthMeasureSpec = w > 0 ? View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY) : 0;
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
                measure(widthMeasureSpec, heightMeasureSpec);
                ELog.w("getMeasuredHeight:" + getMeasuredHeight());
                ty = (height - getMeasuredHeight()) / 2;
            }
        }
        // Padding is subtracted so the content area, not the padded edge, lands at the position;
        // measureLayerData adds it back. For example, tx 440 at scale 0.5 with left padding 10
        // gives a translation of 210.
        setTranslationX(tx * scale - getPaddingLeft());
        setTranslationY(ty * scale - getPaddingTop());
    }

    /**
     * 测量图层数据并返回内容图层数据
     *
     * @return 图层数据
     */
    public T measureLayerData() {
        // Uses the scale last passed to updateDrawingBoardScale, normally from addToBoard; before
        // that call the field is still 0.
        return measureLayerData(mDrawingBoardScale);
    }

    /**
     * 测量图层数据并返回内容图层数据
     *
     * @param scale 缩放比例 基于传入 绘板
     * @return 图层数据
     */
    public T measureLayerData(float scale) {
        // These are content sizes without padding, so they round-trip with the padding added in
        // addToBoard.
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int w = getWidth() - left - getPaddingRight();
        int h = getHeight() - top - getPaddingBottom();

        // Before layout the width or height is 0; measuring with both specs at 0 (unspecified)
        // gives the wrap size instead.
        if (w < 1 || h < 1) {
            measure(0, 0);
            w = getMeasuredWidth() - left - getPaddingRight();
            h = getMeasuredHeight() - top - getPaddingBottom();
        }

        // The inverse of addToBoard: translation plus padding, divided by scale. For example,
        // translation 210, padding 10 and scale 0.5 give x 440.
        mData.setX((getTranslationX() + left) / scale);
        mData.setY((getTranslationY() + top) / scale);
        mData.setW(w / scale);
        mData.setH(h / scale);
        mData.setRotation(getRotation());
        mData.setAlpha(getAlpha());
        mData.setVisible(VISIBLE == getVisibility());
        mData.setScaleX(getScaleX());
        mData.setScaleY(getScaleY());
        // The subclass adds its own fields; the same bean instance is mutated and returned.
        onMeasureLayerData(mData, w, h, scale);
        return mData;
    }

    /**
     * 定义当前图层深度
     *
     * @return 图层深度，默认为1
     */
    public int getDepthSize() {
        // Fixed at 1 here; subclasses may override it.
        return 1;
    }

    /**
     * 设置图层高度
     *
     * @param height
     */
    public void setHeight(int height) {
        // Needs layout params, so the layer must already be added; the parent is told about the
        // new size only while the layer is selected.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
        if (getData().isSelect()) {
            onLayerChangeNotice(this, true, params.width, params.height, false, 0, 0);
        }
    }

    /**
     * 设置图层宽度
     *
     * @param width
     */
    public void setWidth(int width) {
        // Width counterpart of setHeight, with the same selection-gated notice.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setLayoutParams(params);
        if (getData().isSelect()) {
            onLayerChangeNotice(this, true, params.width, params.height, false, 0, 0);
        }
    }

    /**
     * 测量图层数据并返回内容图层数据
     *
     * @param data  图层数据
     * @param w     图层w
     * @param h     图层h
     * @param scale 缩放比例 基于传入 绘板
     */
    protected abstract void onMeasureLayerData(T data, int w, int h, float scale);

    @Override
    public void setAlpha(float alpha) {
        // Keeps the bean's alpha equal to the view's on every call, including the one made by
        // addToBoard.
        super.setAlpha(alpha);
        getData().setAlpha(alpha);
    }

    /**
     * 设置坐标
     *
     * @param x x
     * @param y y
     */
    public void setTranslation(float x, float y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    /**
     * 更新父容器绘板比例
     *
     * @param scale 比例
     * @param bw    绘板对应背景容器宽度
     * @param bh    绘板对应背景容器高度
     */
    public void updateDrawingBoardScale(float scale, int bw, int bh) {
        // Only the scale is stored; bw and bh are ignored here but reach subclass overrides.
        this.mDrawingBoardScale = scale;
    }

    public boolean isActionDown() {
        // A down counts as still pressed for only 500 ms, so a down 600 ms ago with no move or up
        // yields false.
        return mIsActionDown && System.currentTimeMillis() - mLastTime < 500;
    }

    /**
     * 是否可以拖动 或 缩放
     *
     * @return
     */
    public boolean canDrag() {
        // Lock and selection are read from the bean, so changes made through the setters below
        // take effect on the next touch.
        return !isLockLayer() && getData().isSelect() && mDragStatus;
    }


    public void setDragStatus(boolean status) {
        this.mDragStatus = status;
    }

    public boolean isValid() {
        return mData != null && mData.isValid();
    }

    /**
     * 设置当前图层为被选中
     *
     * @return return true 表示选中状态有发生改变
     */
    public boolean setSelectedLayer(boolean selected) {
        // Changes only the bean flag, not the view's selected state; setSelected does both.
        if (mData.isSelect() == selected) return false;
        mData.setSelect(selected);
        return true;
    }

    public boolean isSelectedLayer() {
        return mData.isSelect();
    }


    /**
     * 设置当前图层为锁定状态（控制逻辑是 图层非锁定状态、已选择状态 可拖动图层）
     */
    public void setLockLayer(boolean lock) {
        // The lock lives only in the bean and is read by canDrag.
        mData.setLock(lock);
    }

    /**
     * 设置当前图层可见状态
     *
     * @param visible
     */
    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden layer takes no space in its parent's layout.
        setVisibility(visible ? VISIBLE : GONE);
        mData.setVisible(visible);
    }

    public boolean isVisible() {
        return mData.isVisible();
    }

    public boolean isLockLayer() {
        return mData.isLock();
    }

    public String getName() {
        return mData.getName();
    }

    public void setName(String name) {
        mData.setName(name);
    }

    public String getProperty() {
        return mData.getProperty();
    }

    public void setProperty(String property) {
        mData.setProperty(property);
    }

    @Override
    public void setSelected(boolean selected) {
        // Sets the view state and the bean flag together; isSelected reads the bean, so the two
        // stay consistent.
        super.setSelected(selected);
        setSelectedLayer(selected);
    }

    @Override
    public boolean isSelected() {
        return mData.isSelect();
    }

    public T getData() {
        return mData;
    }


    /**
     * 将当前图层情况上报给父容器
     *
     * @param view      view
     * @param nodeTouch 是否有节点拖动
     * @param nodeW     节点宽度
     * @param nodeH     节点高度
     * @param sc        是否有顺时针设置
     * @param sx        x缩放差值
     * @param sy        y缩放差值
     */
    public void onLayerChangeNotice(LayerView view, boolean nodeTouch, int nodeW, int nodeH, boolean sc, float sx, float sy) {
        // The arguments are reordered for the listener: sizes, then scale deltas, then the two
        // flags. Nothing happens when the layer is detached or the parent does not implement the
        // listener.
        ViewParent parent = getParent();
        if (parent != null && parent instanceof LayerChangeListener) {
            ((LayerChangeListener) parent).onLayerChange(view, nodeW, nodeH, sx, sy, nodeTouch, sc);
        }
    }

    /**
     * 获取当前绘版
     *
     * @return
     */
    public DrawingBoard getDrawingBoard() {
        // Walks up through nested LayerView parents only, so a layer inside another layer still
        // finds its board; the first parent that is neither stops the walk and returns null.
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof DrawingBoard) {
                return (DrawingBoard) parent;
            } else if (!(parent instanceof LayerView)) {
                break;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * 模拟点击事件（选中图层或进入编辑模式）
     */
    public void performLayerClick() {
        DrawingBoard drawingBoard = getDrawingBoard();
        if (drawingBoard != null) {
            drawingBoard.performLayerClick(this);
        }
    }

    /**
     * 获取绘板缩放比例
     *
     * @return
     */
    public float getParentScale() {
        DrawingBoard drawingBoard = getDrawingBoard();
        // Falls back to 1 when no board is found.
        return drawingBoard == null ? 1 : drawingBoard.getScaleX();
    }

    public PointF getCenterPoint(float scale) {
        PointF point = new PointF();
        ViewParent parent = getParent();
        int[] parentPoint = {0, 0};
        if (parent != null && parent instanceof View) {
            ((FrameLayout) parent).getLocationOnScreen(parentPoint);
        }
        // The parent's screen origin plus the layer's translated center divided by scale. For
        // example, origin 0,100, translation 50,60, size 200x100 and scale 0.5 give (300, 320). It
        // uses the laid-out size, which is 0 before layout.
        point.set(
                parentPoint[0] + (getTranslationX() + getWidth() / 2F) / scale,
                parentPoint[1] + (getTranslationY() + getHeight() / 2F) / scale
        );
        return point;
    }

    protected LayoutParams generateLayoutParams(int w, int h) {
        // A 0 size from addToBoard becomes WRAP_CONTENT; subclasses may replace the params
        // entirely.
        return new LayoutParams(w == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : w, h == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : h);
    }

}
