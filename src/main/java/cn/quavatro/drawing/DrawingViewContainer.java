/*
 * Hosts a DrawingView and an optional LayerControlView, turning touches into pan, pinch zoom, tap
 * and long-press layer hits, and rectangle selection. One-finger events go to a GestureDetector
 * and two-finger events go to a ScaleGestureDetector. Both paths change only the drawing view's
 * translation and scale, and afterwards the overlays are re-offset against the container origin
 * kept in location. scaleFixSize, the scale that fits the drawing view in the padded container, is
 * the snap-back target when a gesture leaves the canvas too small or nearly out of view. A delayed
 * task attaches a LayerHintView and fades it in and out to flag layer changes.
 */
package cn.quavatro.drawing;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import d6.LayerTypeResetListener;

import app.editor.group.DrawingLayer;

import app.text.TextElement;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.state.Stateful;

import app.scene.Scene;

import app.drawing2.GroupLayer;
import app.drawing2.Layer;
import app.drawing2.LayerHelper;
import app.drawing2.LayerListener;
import app.drawing2.SelectionLayer;

/**
 * DrawingViewContainer 是画布渲染视图 DrawingView 的容器 <br>
 * 使用时必需可包含一个 {@link DrawingView} 与 {@link LayerControlView} 的FrameLayout容器中 即可..
 */
public class DrawingViewContainer extends FrameLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, Stateful {
    /**
     * Default for maxScale, which onScale uses to cap pinch zoom.
     */
    public final static float MAX_SCALE = 8f;
    /**
     * Default for minScale; a pinch ending below minScale times scaleFixSize animates back to
     * scaleFixSize.
     */
    public final static float MIN_SCALE = 0.6f;
    /**
     * Container screen position plus left and top padding, refreshed by updateLayerOffset;
     * overlays subtract it from the drawing view's screen position to get their drawing offset.
     */
    public final int[] location = new int[2];
    public float maxScale = MAX_SCALE;
    public float minScale = MIN_SCALE;
    /**
     * Scale at which the whole drawing view fits the padded container, computed by updateScale;
     * stays 1 until a layout gives usable sizes, and is saved and restored with the view state.
     */
    public float scaleFixSize = 1;
    /**
     * Drawing view scale captured in onScaleBegin; onScale multiplies it by the detector's factor
     * so zoom is measured from the gesture start.
     */
    public float startScale;
    /**
     * Reusable buffers for the screen positions of the drawing view and this container, so
     * per-event offset math allocates nothing.
     */
    public int[] viewLocation = new int[]{0, 0};
    public int[] containerLocation = new int[]{0, 0};
    /**
     * Unscaled drawing view size cached in onScaleBegin; onScale refills it only while either side
     * is still below 1.
     */
    public Point size = new Point();
    /**
     * Pointer mode: 2 for pinch, 1 for one finger, 0 otherwise; tap, scroll and long-press
     * callbacks act only when it is 1.
     */
    public int touchType = 0;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    public DrawingView drawingView;
    public LayerControlView layerControlView;
    /**
     * While true, touches draw a selection rectangle instead of panning, and dispatchDraw dims
     * everything outside it.
     */
    public boolean selectMode = false;
    public boolean active = true;
    /**
     * Selection drag in container coordinates, anchored at ACTION_DOWN; right and bottom follow
     * the finger and may lie left of or above the anchor.
     */
    public RectF rectF;
    /**
     * Sorted copy of rectF reused every frame, so rectF itself keeps its anchor corner during the
     * drag.
     */
    public RectF clipRect;
    /**
     * 布局图层变化提示的视图 或自定义图层变化提示控制.
     */
    public LayerHintView layerHintView;
    // 绘图视图初始图层类型为 NONE 时，交互中才切换硬件缓存
    public boolean toggleLayerType;
    /**
     * Told of the selected layer after each selectLayer call, and of click or longClick through
     * onValueChanged.
     */
    public LayerListener touchListener;

    /**
     * Every constructor ends in init, so the gesture detectors exist whichever inflation path is
     * used.
     */
    public DrawingViewContainer(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public DrawingViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DrawingViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    public void postSelectLayer(final Layer layer) {
        // Runs refreshSelectLayer on a later turn of the UI thread's message queue rather than
        // immediately.
        post(() -> refreshSelectLayer(layer));

    }

    public final void refreshSelectLayer(Layer layer) {
        // Acts only when a layer is already selected: passing that same layer re-runs selectLayer
        // on the control view, any other layer just shifts it; the hint view is re-offset either
        // way.
        if (layerControlView != null && layerControlView.getSelectLayer() != null) {
            if (layer == layerControlView.getSelectLayer()) {
                layerControlView.selectLayer(drawingView, layer, location);
            } else {
                layerControlView.updateOffset(drawingView, location);
            }
        }
        if (layerHintView != null) {
            layerHintView.updateOffset(drawingView, location);
        }
    }

    public boolean selectLayer(Layer layer) {
        if (drawingView != null && layerControlView != null) {
            // Any non-SelectionLayer the scene does not contain becomes null, which clears the
            // selection; SelectionLayer instances skip the containment check.
            if (!(layer instanceof SelectionLayer) && (layer == null || !drawingView.getLayerManager().containsLayer(layer))) {
                layer = null;
            }
            // 选则图层记录
            layerControlView.selectLayer(drawingView, layer, location);
            if (touchListener != null) {
                touchListener.onLayerUpdated(layer);
            }
            // Returns false, with no listener call, when either view is missing; onSingleTapUp
            // relies on that result.
            return true;
        }
        return false;
    }

    public void setStickMove(boolean stickMove) {
        if (layerControlView != null) {
            layerControlView.setStickMove(stickMove);
        }
    }

    public void setSelectMode(boolean mode) {
        if (drawingView == null) {
            return;
        }
        // Unchanged mode is a no-op; entering select mode clears the current selection, and
        // postInvalidate turns the dim overlay on or off.
        if (selectMode != mode) {
            if (mode) {
                selectLayer(null);
            }
            selectMode = mode;
            postInvalidate();
        }
    }

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        // updateScale widens the fit area by twice the container's translation, so moving the
        // container changes scaleFixSize and the overlay origin.
        updateScale();
        updateLayerOffset();
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        updateScale();
        updateLayerOffset();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Dimming is painted after the children so it also covers the drawing view; DIFFERENCE
        // clipping leaves the selection rectangle undimmed.
        super.dispatchDraw(canvas);
        if (!selectMode) {
            return;
        }
        if (rectF != null) {
            if (clipRect == null) {
                clipRect = new RectF(rectF);
            } else {
                clipRect.set(rectF);
            }
            // Sorting makes a drag up or left valid; unsorted, isEmpty would report true and the
            // whole container would be dimmed.
            clipRect.sort();
            if (!clipRect.isEmpty()) {
                canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
            }
        }
        canvas.drawColor(0x66000000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Screen position is re-read when focus returns, and the overlays are re-offset from
            // it.
            updateLayerOffset();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the measured sizes read in updateScale come from after the current layout
        // pass.
        post(() -> updateAfterSizeChange(w, h));

    }

    public final void updateAfterSizeChange(int w, int h) {
        updateScale(w, h);
        updateLayerOffset();
    }

    /**
     * 获取触摸监听器
     */
    public LayerListener getLayerTouchListener() {
        return touchListener;
    }

    /**
     * 设置图层选中监听器
     *
     * @param listener
     */
    public void setLayerTouchListener(LayerListener listener) {
        this.touchListener = listener;
    }

    /**
     * 获取当前选中的图层
     */
    public Layer getSelectLayer() {
        return layerControlView == null ? null : layerControlView.getSelectLayer();
    }

    @Override
    public boolean saveState(HashMap<String, Serializable> map) {
        if (drawingView != null) {
            map.put("dvc_scale_x", drawingView.getScaleX());
            map.put("dvc_scale_y", drawingView.getScaleY());
            map.put("dvc_translation_x", drawingView.getTranslationX());
            map.put("dvc_translation_y", drawingView.getTranslationY());
            map.put("dvc_trager_scale", scaleFixSize);
        }
        return false;
    }

    @Override
    public void restoreState(HashMap<String, Serializable> map) throws Exception {
        if (drawingView != null) {
            scaleFixSize = (Float) map.get("dvc_trager_scale");
            drawingView.setScaleX((Float) map.get("dvc_scale_x"));
            drawingView.setScaleY((Float) map.get("dvc_scale_y"));
            drawingView.setTranslationX((Float) map.get("dvc_translation_x"));
            drawingView.setTranslationY((Float) map.get("dvc_translation_y"));
        }
    }

    /**
     * 获取当前的绘图视图
     */
    public DrawingView getDrawingView() {
        return drawingView;
    }

    /**
     * 获取图层管理文档
     */
    public Scene getLayerDocument() {
        return drawingView == null ? null : drawingView.getLayerManager();
    }


    /**
     * Turns the raw screen touch into unscaled drawing-view coordinates, since the on-screen
     * location is the scaled top-left and the terms reduce to (raw - loc) / scale. Example: width
     * 1000, scale 2, loc 0, raw x 600 gives (600 - 0 - 1000) / 2 + 500 = 300. Only scaleX is used,
     * for both axes.
     */
    public final Layer hitTestLayer(MotionEvent e) {
        if (drawingView != null) {
            int dwidth = drawingView.getWidth();
            int dheight = drawingView.getHeight();
            float scale = drawingView.getScaleX();
            int[] loc = new int[2];
            drawingView.getLocationOnScreen(loc);
            float mx = (e.getRawX() - loc[0] - ((dwidth * scale) / 2)) / scale + (dwidth / 2);
            float my = (e.getRawY() - loc[1] - ((dheight * scale) / 2)) / scale + (dheight / 2);
            // Points up to 0.0001 outside an edge still count, so a touch exactly on the border
            // hits.
            if (mx > -0.0001 && my > -0.0001 && mx < (dwidth + 0.0001) && my < (dheight + 0.0001)) {
                return drawingView.getLayerManager().layerAt(mx, my);
            }
        }
        return null;
    }


    /**
     * 渲染图层变更提示
     */
    public void showLayerHint() {
        // 渲染图层提示
        if (drawingView == null) {
            return;
        }
        // Nothing happens when the scene has no size or no pending changes.
        if (!drawingView.getLayerManager().hasSize() || !drawingView.getLayerManager().hasChanges()) {
            return;
        }
        // 有变化取消上次提示任务
        if (layerHintView != null) {
            // Resets any visible hint to transparent before queuing a new task; after 500 ms it
            // plays a 1500 ms fade, repeated 6 more times.
            layerHintView.clearAnimation();
            layerHintView.setAlpha(0);
        }
        postDelayed(new HintAnimationTask(this, 6, 1500), 500);

    }

    /**
     * 初始化手势检测
     */
    public void init(Context context, AttributeSet attrs) {
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, this);
        // Both clipping flags are off so the scaled and translated drawing view can draw past this
        // container's padding and bounds.
        setClipToPadding(false);
        setClipChildren(false);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // 绘图与控制视图必需准备
        View child;
        // Scans children until both a DrawingView and a LayerControlView are found; the control
        // view may be absent, but a missing drawing view throws.
        final int size = getChildCount();
        for (int i = 0; i < size; i++) {
            child = getChildAt(i);
            if (child instanceof DrawingView) {
                this.drawingView = (DrawingView) child;
            } else if (child instanceof LayerControlView) {
                this.layerControlView = (LayerControlView) child;
            }
            if (this.drawingView != null && this.layerControlView != null) {
                break;
            }
        }
        if (this.drawingView == null) {
            throw new RuntimeException("DrawingViewContainer 至少包含一个DrawingView");
        }
        // Z order keeps the control view above the drawing view; the hint view is later added at Z
        // 9, between them.
        this.drawingView.setZ(1);
        if (this.layerControlView != null) {
            this.layerControlView.setZ(99);
        }
        // 记录是否可在交互中切换分层缓存
        toggleLayerType = drawingView.getLayerType() == LAYER_TYPE_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Select mode takes every pointer; otherwise two pointers feed only the scale detector and
        // one pointer only the gesture detector, so a pinch never also pans. Three or more
        // pointers are ignored, and returning true keeps the whole event stream coming here.
        int count = event.getPointerCount();
        if (selectMode) {
            handleSelectTouch(event);
        } else if (count == 2) {
            touchType = 2;
            scaleDetector.onTouchEvent(event);
        } else if (count == 1) {
            gestureDetector.onTouchEvent(event);
            // Set after feeding the detector, so callbacks raised by this event still see the mode
            // left by the previous event.
            touchType = 1;
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // Lifting the single finger ends a pan; settleScale snaps back if the canvas is
                // nearly out of view, otherwise it ends the hardware layer.
                settleScale();
            }
        } else {
            touchType = 0;
        }

        return true;
    }

    /**
     * 处理矩形选图层
     */
    public final void handleSelectTouch(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            // DOWN anchors an empty rectangle at the touch, MOVE drags its opposite corner, UP
            // leaves select mode and selects the layers inside.
            case MotionEvent.ACTION_DOWN:
                rectF = new RectF(event.getX(), event.getY(), 0, 0);
                // The constructor's zero right and bottom are overwritten at once, so the
                // rectangle starts empty at the touch point.
                rectF.right = rectF.left;
                rectF.bottom = rectF.top;
                break;
            case MotionEvent.ACTION_MOVE:
                rectF.right = event.getX();
                rectF.bottom = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                selectMode = false;
                rectF.right = event.getX();
                rectF.bottom = event.getY();
                invalidate();
                selectLayerByRectRect();
                break;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Tapping the already selected layer only reports click, re-selecting it when it is a
        // group; any other tap goes through selectLayer, so tapping empty space clears the
        // selection. Click is reported there only when selectLayer returned false and a layer was
        // hit.
        if (touchType == 1) {
            // 处理单点手势 选择与单击
            if (drawingView != null) {
                Layer layer = hitTestLayer(e);
                if (layer != null && layerControlView != null && layerControlView.getSelectLayer() == layer) {
                    // 单击选择中的图层只触发单击事件
                    if (touchListener != null) {
                        touchListener.onValueChanged(layer, "click");
                    }
                    if (layer instanceof GroupLayer) {
                        layerControlView.selectLayer(drawingView, layer, location);
                    }
                } else if (!selectLayer(layer) && layer != null) {
                    // 选择图层
                    if (touchListener != null) {
                        touchListener.onValueChanged(layer, "click");
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX and distanceY are the finger travel since the last scroll event with reversed
        // sign, so subtracting them moves the view with the finger; the hardware layer is enabled
        // first.
        if (touchType == 1 && drawingView != null) {
            // 移动视图
            startDrawingLayer();
            float x = drawingView.getTranslationX() - distanceX;
            float y = drawingView.getTranslationY() - distanceY;
            drawingView.setTranslationX(x);
            drawingView.setTranslationY(y);
            updateLayerHintOffset(x, y);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Reports longClick for the hit layer without changing the selection.
        if (touchType == 1 && drawingView != null) {
            Layer layer = hitTestLayer(e);
            if (layer != null) {
                if (touchListener != null) {
                    touchListener.onValueChanged(layer, "longClick");
                }
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning false from onScale keeps the detector's previous span fixed, so getScaleFactor
        // stays cumulative from onScaleBegin, which is why startScale times it gives the absolute
        // scale. Only the upper bound is clamped here; a scale that ends too small is handled in
        // onScaleEnd.
        if (!detector.isInProgress() || drawingView == null) {
            return false;
        }
        float oldScale = drawingView.getScaleX();
        float scale = startScale * detector.getScaleFactor();
        if (scale > maxScale) {
            scale = maxScale;
        }
        double diffScale = scale - oldScale;
        if (diffScale < 0.0001 && diffScale > -0.001) {
            return false;
        }
        drawingView.setScaleX(scale);
        drawingView.setScaleY(scale);

        // 获取绘图视图与容器位置，计算缩放后的偏移
        drawingView.getLocationOnScreen(viewLocation);
        getLocationOnScreen(containerLocation);
        // 避免多次计算
        if (size.x < 1 || size.y < 1) {
            size.set(drawingView.getWidth(), drawingView.getHeight());
        }

        // Without a usable size, the division by size times oldScale in the formula below is
        // undefined, so the translation is left as it is.
        if (size.x >= 1 && size.y >= 1) {
            // Keeps the focal point still while the centre-pivoted view scales. f = focus fraction
            // across the view; shift = size * (oldScale - scale) * (f - 0.5). Example: size 1000,
            // scale 1 to 2, f = 0.75 gives tx -= 250.
            float tx = drawingView.getTranslationX() + (size.x * (oldScale - scale)) * ((detector.getFocusX() - (viewLocation[0] - containerLocation[0])) / (size.x * oldScale) - 0.5f);
            float ty = drawingView.getTranslationY() + (size.y * (oldScale - scale)) * ((detector.getFocusY() - (viewLocation[1] - containerLocation[1])) / (size.y * oldScale) - 0.5f);
            drawingView.setTranslationX(tx);
            drawingView.setTranslationY(ty);
            updateLayerHintScale(scale, tx, ty);
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true is needed for the detector to deliver onScale and onScaleEnd; with no
        // drawing view the gesture is refused.
        if (drawingView != null) {
            startDrawingLayer();
            startScale = drawingView.getScaleX();
            size.set(drawingView.getWidth(), drawingView.getHeight());
            return true;
        }
        return false;
    }

    /**
     * 启动渲染 确保操作改变位置后正常的缓存 提高交互性能
     */
    public final void startDrawingLayer() {
        // Switches only when toggleLayerType recorded that the view started with no layer, so a
        // layer type chosen elsewhere is not changed here.
        if (drawingView != null && toggleLayerType && drawingView.getLayerType() == LAYER_TYPE_NONE) {
            drawingView.setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * 结束渲染 一些交互结束的操作
     */
    public final void commitDrawingLayer() {
        // Undoes startDrawingLayer when a gesture ends without a snap-back; the animated path
        // attaches LayerTypeResetListener instead.
        if (drawingView != null && toggleLayerType && drawingView.getLayerType() == LAYER_TYPE_HARDWARE) {
            drawingView.setLayerType(LAYER_TYPE_NONE, null);
        }
    }

    /**
     * 根据缩放更新图层控制与提示位置
     */
    public void updateLayerHintScale(float scale, float tx, float ty) {
        // Both overlays read the current transform from the drawing view itself; location is not
        // re-read here, so it must still match the container's screen position.
        if (layerControlView != null) {
            layerControlView.updateOffset(drawingView, location);
        }
        if (layerHintView != null) {
            layerHintView.updateOffset(drawingView, location);
        }

    }

    /**
     * 根据滑动值更新位置
     */
    public void updateLayerHintOffset(float tx, float ty) {
        // Same re-offset as updateLayerHintScale, called for each pan step.
        if (layerControlView != null) {
            layerControlView.updateOffset(drawingView, location);
        }
        if (layerHintView != null) {
            layerHintView.updateOffset(drawingView, location);
        }
    }

    /**
     * 刷新图层控制与提示视图偏移
     */
    public final void updateLayerOffset() {
        // Re-reads this container's screen position and adds padding, making the padded content
        // corner the overlay origin; with no drawing view the hint view's offset and scale are
        // reset to zero.
        getLocationOnScreen(location);
        location[0] += getPaddingLeft();
        location[1] += getPaddingTop();
        if (drawingView != null && layerControlView != null) {
            layerControlView.updateOffset(drawingView, location);
        }
        if (layerHintView != null) {
            layerHintView.updateOffset(drawingView, location);
        }
    }

    /**
     * 重绘图层提示
     */
    public void invalidateLayerHint() {
        if (layerHintView != null) {
            layerHintView.postInvalidate();
        }
    }

    public void querySelectLayer(Layer layer) {
        if (layer != null) {
            layerControlView.getSelectLayer();
        }
    }


    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // A pinch ending below minScale of the fit scale snaps back. Example: fit 0.5 and minScale
        // 0.6 give a threshold of 0.3.
        if (drawingView != null && drawingView.getScaleX() < (minScale * scaleFixSize)) {
            animScale2Min();
        } else {
            commitDrawingLayer();
        }

    }

    public final void selectLayerByRectRect() {
        if (drawingView == null || rectF == null) {
            return;
        }
        // Layer boxes are scaled by view scale times scene scale and offset by the drawing view's
        // top-left within the container. Example: total 2, layer x 10, w 50, ox 100 gives a box
        // from 120 to 220. TextElement layers count when their centre is inside, all others must
        // lie wholly inside.
        rectF.sort();
        getLocationOnScreen(containerLocation);
        drawingView.getLocationOnScreen(viewLocation);

        // 图层在画布中的实际缩放 viewScale, layerScale,
        float viewScale = drawingView.getScaleX();
        float layerScale = drawingView.getLayerManager().scale;
        float totalScale = viewScale * layerScale;

        List<Layer> layers = new ArrayList<>();
        int ox = viewLocation[0] - containerLocation[0];
        int oy = viewLocation[1] - containerLocation[1];
        RectF layerRectF = new RectF();
        final int size = drawingView.getLayerManager().getLayers3().size();
        DrawingLayer layer;
        for (int i = 0; i < size; i++) {
            layer = drawingView.getLayerManager().getLayers3().get(i).getDrawingLayer();
            if (layer != null) {
                layerRectF.set(0, 0, layer.getW() * totalScale, layer.getH() * totalScale);
                // 图层坐落的最终显示位置
                layerRectF.offset(layer.getX() * totalScale + ox, layer.getY() * totalScale + oy);
                if ((layer instanceof TextElement) ? rectF.contains(layerRectF.centerX(), layerRectF.centerY()) : rectF.contains(layerRectF)) {
                    layers.add(drawingView.getLayerManager().getLayers3().get(i));
                }
            }
        }
        // Cleared before selecting, so dispatchDraw stops dimming; the grouped result then goes
        // through selectLayer's containment check.
        rectF = null;
        selectMode = false;

        selectLayer(LayerHelper.group(layers));

    }

    /**
     * 判断是否需要还原最小大小，避免画布缩放过小
     */
    public final void settleScale() {
        if (drawingView == null) {
            return;
        }
        // Like updateScale, the usable area grows by twice the container's translation per axis,
        // and the drawing view's scaled box is measured in that space.
        float tx = getTranslationX();
        float ty = getTranslationY();
        float cw = getWidth() + tx * 2;
        float ch = getHeight() + ty * 2;
        float w = drawingView.getWidth();
        float h = drawingView.getHeight();
        if (cw < 1 || ch < 1 || w < 1 || h < 1) {
            commitDrawingLayer();
            return;
        }
        drawingView.getLocationOnScreen(viewLocation);
        getLocationOnScreen(containerLocation);
        float x = viewLocation[0] - containerLocation[0] + tx;
        float x2 = x + w * drawingView.getScaleX();
        float y = viewLocation[1] - containerLocation[1] + ty;
        float y2 = y + h * drawingView.getScaleY();
        // The cast applies before the division, so this is integer division: a smaller side of 810
        // gives 50. Any edge leaving less than that visible counts as out of bounds.
        int bounds = (int) Math.min(cw, ch) / 16;
        boolean outOfBounds = x2 < bounds || y2 < bounds || cw - x < bounds || ch - y < bounds;
        if (outOfBounds) {
            animScale2Min();
        } else {
            commitDrawingLayer();
        }
    }

    /**
     * 动画将大小还原
     */
    public final void animScale2Min() {
        if (drawingView == null) {
            return;
        }
        float x = drawingView.getTranslationX();
        float y = drawingView.getTranslationY();
        // Start translation and scale gap are captured once, and each frame interpolates from
        // them. Progress runs from 1 to 0 over 280 ms, taking scale to scaleFixSize and
        // translation to 0.
        final float scaleDiff = (scaleFixSize - drawingView.getScaleX());
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        if (toggleLayerType) {
            animator.addListener(new LayerTypeResetListener(drawingView));
        }
        animator.addUpdateListener((animation) -> onResetAnimationUpdate(scaleDiff, x, y, animation));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(280).start();
    }

    public final void onResetAnimationUpdate(float scaleDiff, float startX, float startY, ValueAnimator animator) {
        float progress = (Float) animator.getAnimatedValue();
        // Example: scaleFixSize 1 and start 0.4 give diff 0.6, so progress 1, 0.5 and 0 give
        // scales 0.4, 0.7 and 1.
        float scale = scaleFixSize - scaleDiff * progress;
        drawingView.setScaleX(scale);
        drawingView.setScaleY(scale);
        float tx = startX * progress;
        float ty = startY * progress;
        drawingView.setTranslationX(tx);
        drawingView.setTranslationY(ty);
        updateLayerHintScale(scale, tx, ty);
    }


    public final boolean updateScale() {
        // Uses measured sizes, so it returns false before the first measure.
        return updateScale(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * 初始提供一个合适的大小显示
     *
     * @param cw
     * @param ch
     */
    public final boolean updateScale(float cw, float ch) {
        if (drawingView == null) {
            return false;
        }
        // 定出最适合范围
        cw = cw - getPaddingLeft() - getPaddingRight() + getTranslationX() * 2;
        ch = ch - getPaddingTop() - getPaddingBottom() + getTranslationY() * 2;
        float w = drawingView.getMeasuredWidth();
        float h = drawingView.getMeasuredHeight();
        if (cw < 1 || ch < 1 || w < 1 || h < 1) {
            // 未准备完成
            return false;
        }
        // 大小输入最合适显示
        this.scaleFixSize = Math.min((cw / w), (ch / h));
        return true;
    }


    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * 图层提示动画任务
     */
    public static class HintAnimationTask implements Runnable, Animator.AnimatorListener {
        public final int repeatCount;
        public final int duration;
        public final WeakReference<DrawingViewContainer> containerRef;
        public ObjectAnimator animator;

        public HintAnimationTask(DrawingViewContainer container, final int repeatCount, int duration) {
            this.containerRef = new WeakReference<>(container);
            this.repeatCount = repeatCount;
            this.duration = duration;
        }

        public void release() {
            DrawingViewContainer container = containerRef.get();
            if (container != null) {
                if (layerHintOf(container) != null) {
                    container.removeView(layerHintOf(container));
                    // Clearing the field makes the next run build a new hint view.
                    setLayerHintOf(container, null);
                }
                if (layerControlOf(container) != null) {
                    layerControlOf(container).setNotifyLayerChange(false);
                }
            }
            containerRef.clear();
            if (animator != null) {
                animator.removeAllListeners();
                animator = null;
            }
        }

        @Override
        public void run() {
            DrawingViewContainer container = containerRef.get();
            // By precedence this reads: container gone, or the scene has no layers and getAddress
            // returns null.
            if (container == null || (drawingViewOf(container).getLayerManager().getLayers3().size() <= 0) && drawingViewOf(container).getLayerManager().getAddress() == null) {
                release();
                return;
            }
            if (layerHintOf(container) == null) {
                setLayerHintOf(container, new LayerHintView(container.getContext()));
                layerHintOf(container).setZ(9);
            }
            layerHintOf(container).setAlpha(0f);
            if (layerHintOf(container).getParent() == null) {
                container.addView(layerHintOf(container), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (layerHintOf(container).getParent() != container) {
                container.removeView(layerHintOf(container));
                container.addView(layerHintOf(container), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            if (layerControlOf(container) != null) {
                layerControlOf(container).setNotifyLayerChange(true);
            }
            // Offsets are refreshed after attaching; until updateOffset gives it a drawing view,
            // the hint view's onDraw draws nothing.
            updateLayerOffsetsOf(container);
            if (animator == null) {
                // Built once per task; the evenly spaced keyframes fade in over the first third,
                // hold, then fade out, and restart repeatCount more times.
                animator = ObjectAnimator.ofFloat(layerHintOf(container), "alpha", 0, 1, 1, 0);
                animator.setRepeatMode(ObjectAnimator.RESTART);
                animator.setDuration(duration);
                animator.setRepeatCount(repeatCount);
                animator.removeAllListeners();
                animator.addListener(this);
            }
            animator.start();
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            release();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            release();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }


    /**
     * Static accessors through which the nested task reaches the container's fields.
     */
    public static LayerHintView layerHintOf(DrawingViewContainer container) {
        return container.layerHintView;
    }

    public static LayerControlView layerControlOf(DrawingViewContainer container) {
        return container.layerControlView;
    }

    public static DrawingView drawingViewOf(DrawingViewContainer container) {
        return container.drawingView;
    }

    public static void setLayerHintOf(DrawingViewContainer container, LayerHintView view) {
        container.layerHintView = view;
    }

    public static void updateLayerOffsetsOf(DrawingViewContainer container) {
        container.updateLayerOffset();
    }

}
