/*
 * Overlay frame that follows the selected layer of a drawing board, drawing a border around the
 * layer's scaled bounds, an optional tip bubble above it and corner buttons chosen by layer type.
 * Board callbacks record the layer's size and translation and the board's scale and offset, and
 * updateControlView turns them into this view's size, rotation and translation. Dragging inside
 * the border moves the layer in board units, and a short tap goes back to the board as a click.
 */
package cn.quavatro.drawing.board.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.drawing.board.R;
import cn.quavatro.drawing.board.controller.impl.RotationLayerController;
import cn.quavatro.drawing.board.controller.impl.TextLayerController;
import cn.quavatro.drawing.board.layer.LayerView;
import cn.quavatro.drawing.board.layer.impl.BackgroundLayer;
import cn.quavatro.drawing.board.layer.impl.ImageLayer;
import cn.quavatro.drawing.board.layer.impl.ShapeLayer;
import cn.quavatro.drawing.board.layer.impl.StickerLayer;
import cn.quavatro.drawing.board.layer.impl.TextLayer;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class LayerControlView extends FrameLayout
        implements DrawingBoard.LayerControlListener, View.OnClickListener {

    /**
     * The controlled layer, null while nothing is selected; every path that reaches
     * updateControlView checks it first.
     */
    private LayerView mLayerView;

    private static final float OPERATE_ICON_SIZE_DIP = 30;
    private static final float OPERATE_ICON_PADDING = 10;

    private long mLastTime;

    /**
     * Board's left/top less its parent's padding, plus any offsets added by
     * setBoardPositionOffset.
     */
    private PointF mBoardPosition = new PointF();
    private PointF mBoardTranslation = new PointF();

    /**
     * Layer translation in unscaled board units; it is multiplied by mBoardScale when this view is
     * positioned.
     */
    private PointF mLayerTranslation = new PointF();
    private float mLayerWidth;
    private float mLayerHeight;
    private float mBoardScale = 1;
    /**
     * Raw screen point of the previous event while dragging; an x of -99999 means no anchor.
     */
    private PointF mLastPoint = new PointF(0, 0);
    private PointF mDownPoint = new PointF(0, 0);

    /**
     * Border in this view's coordinates: it starts at the padding and spans the layer size times
     * the board scale.
     */
    private RectF mDrawingRect = new RectF();
    private RectF mTipBgRect = new RectF();
    private Path mTipPath = new Path();
    private Rect mTextRect = new Rect();

    private Paint mLinePaint;

    private String mLayerTipText;

    /**
     * Padding on every side, from dip2px(100). It offsets the border, sets the text size and is
     * subtracted when translating.
     */
    private int mPaddingSpace;

    /**
     * Buttons created once per key by bindControlButton and reused across selections.
     */
    private Map<String, ImageView> mControlViews = new HashMap<>();

    @SuppressLint("NewApi")
    private LayerControlView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setZ(999);
        }
        mPaddingSpace = SystemUtil.dip2px(getContext(), 100);
        setPadding(mPaddingSpace, mPaddingSpace, mPaddingSpace, mPaddingSpace);
        // Lets children draw into the padding band, where the corner buttons sit.
        setClipToPadding(false);
        // FrameLayout skips onDraw by default; this enables the border and tip drawing.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLayerView != null && mLayerWidth > 0 && mLayerHeight > 0) {
            Paint paint = getLinePaint();
            // Colour and stroke style are reset on every frame because drawTipText leaves the
            // shared paint filled and white.
            mLinePaint.setColor(getResources().getColor(R.color.layer_control_color));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(mDrawingRect, paint);
            drawTipText(canvas, paint, mDrawingRect.width(), mDrawingRect.height());
        }
    }

    protected boolean isValidTouch(float x, float y) {
        return mDrawingRect.contains(x, y);
    }

    @SuppressLint({"NewApi"})
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a draggable layer the default handling is used, so nothing moves.
        if (mLayerView == null || !mLayerView.canDrag()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down in the padding band, outside the border, does not start a drag.
                if (!isValidTouch(event.getX(), event.getY())) {
                    return super.onTouchEvent(event);
                }
                mLastTime = System.currentTimeMillis();
                mLastPoint.set(event.getRawX(), event.getRawY());
                mDownPoint.set(event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();

                // Skips the first move after a pointer change so the layer does not jump; the
                // anchor is set below and dragging resumes on the next move. Deltas are divided by
                // the board scale, so a 30px finger move at scale 1.5 moves the layer 20 units.
                if (mLastPoint.x > -99998) {
                    this.mLayerTranslation.set(
                            this.mLayerTranslation.x + (rawX - mLastPoint.x) / mBoardScale,
                            this.mLayerTranslation.y + (rawY - mLastPoint.y) / mBoardScale);
                    this.mLayerView.setTranslation(
                            this.mLayerTranslation.x, this.mLayerTranslation.y);

                    updateControlView(false);
                }

                mLastPoint.set(rawX, rawY);
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a release within 10px of the down point and within 500ms of
                // the down. After a pointer event the anchor is -99999, so no tap is reported.
                if (mLastPoint.x > -99998
                        && Math.abs(event.getRawX() - mDownPoint.x) <= 10
                        && Math.abs(event.getRawY() - mDownPoint.y) <= 10
                        && (System.currentTimeMillis() - mLastTime) < 500
                ) {
                    // updateLayerClickSelectStatus is tried first with the raw tap point;
                    // performLayerClick runs only when it returns false.
                    if (mLayerView != null && mLayerView.getDrawingBoard() != null) {
                        if (!mLayerView.getDrawingBoard().updateLayerClickSelectStatus(event.getRawX(), event.getRawY())) {
                            mLayerView.getDrawingBoard().performLayerClick(mLayerView);
                        }
                    }
                }
                mLastPoint.set(-99999, -99999);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mLastPoint.set(-99999, -99999);
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the delete button carries this id and this listener; it removes the controlled
        // layer from its board.
        if (v.getId() == R.id.close) {
            if (mLayerView != null && mLayerView.getDrawingBoard() != null) {
                mLayerView.getDrawingBoard().removeLayer(mLayerView);
            }
        }

    }

    @Override
    public void onSelectLayer(DrawingBoard board, LayerView layerView) {
        ELog.w("onSelectLayer:" + layerView);
        this.mLayerView = layerView;
        if (layerView != null) {
            // Deferred with post, so the layer's size and translation are read on a later turn of
            // the UI thread rather than inside this callback.
            layerView.post(() -> initControlViewParams(board));
        } else {
            // Deselecting hides the overlay and zeroes the size, which collapses the border and
            // stops onDraw from drawing.
            setVisibility(GONE);
            mLayerHeight = mLayerWidth = 0f;
            updateDrawingRect();
        }
    }

    public void reloadControlViewParams(DrawingBoard drawingBoard) {
        if (this.mLayerView != null && drawingBoard != null) {
            this.mLayerView.post(() -> {
                initControlViewParams(drawingBoard);
            });
        }
    }

    /**
     * Adds to the stored position; updateBoardPosition overwrites it on the next selection or
     * reload.
     */
    public void setBoardPositionOffset(int x, int y) {
        mBoardPosition.set(mBoardPosition.x + x, mBoardPosition.y + y);
    }

    @Override
    public void onLayerSizeChange(LayerView layerView, int width, int height, float transX, float transY, boolean sizeChange, boolean tranChange) {
        // Updates from any layer other than the selected one are ignored; a size change also
        // rebuilds the border and resizes this view.
        if (mLayerView != null && mLayerView == layerView) {
            if (sizeChange) {
                this.mLayerWidth = width;
                this.mLayerHeight = height;
                updateDrawingRect();
            }
            if (tranChange) {
                this.mLayerTranslation.set(transX, transY);
            }
            updateControlView(sizeChange);
        }
    }

    /**
     * reset also recomputes this view's layout size, which is needed when the board scale has
     * changed.
     */
    public void onBoardMove(final DrawingBoard drawingBoard, boolean reset) {
        if (mLayerView == null) {
            return;
        }
        updateBoardParams(drawingBoard);
        updateControlView(reset);
    }

    /**
     * id 0 leaves the button without an id. Margins of minus half the size centre the button on
     * the corner of the padded content, which is the border corner, and padding of an eighth
     * insets the icon. For example, if dip2px gives 60px, the margins are -30px and the icon
     * padding 7px.
     */
    private ImageView createControlButton(int id, int resId) {
        ImageView btn = new ImageView(getContext());
        if (id > 0) {
            btn.setId(id);
        }
        btn.setImageResource(resId);
        int size = SystemUtil.dip2px(getContext(), OPERATE_ICON_SIZE_DIP);
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(-size / 2, -size / 2, -size / 2, -size / 2);
        btn.setPadding(
                size / 8,
                size / 8,
                size / 8,
                size / 8);
        addView(btn, params);
        return btn;
    }

    public LayerView getLayer() {
        return mLayerView;
    }

    /**
     * Creates the button for a key on first use or reuses the cached one, then sets its gravity
     * and shows it; an unrecognised key returns null and adds nothing.
     */
    private ImageView bindControlButton(String key, int gravity) {

        ImageView view = mControlViews.get(key);
        if (view == null) {
            if ("transform".equals(key)) {
                view = createControlButton(R.id.transform, R.mipmap.transform_icon);
                view.setOnTouchListener(new RotationLayerController(this));
            } else if ("scale".equals(key)) {
                view = createControlButton(R.id.scale, R.mipmap.transform_icon);
                view.setOnTouchListener(new RotationLayerController(this, false, true));
            } else if ("rotation".equals(key)) {
                view = createControlButton(0, R.mipmap.rotation_icon);
                view.setOnTouchListener(new RotationLayerController(this, true, false));
            } else if ("transform_auto".equals(key)) {
                view = createControlButton(0, R.mipmap.transform_icon);
                view.setOnTouchListener(new TextLayerController(this));
            } else if ("delete".equals(key)) {
                view = createControlButton(R.id.close, R.mipmap.delete_icon);
                view.setOnClickListener(this);
            }
            if (view != null) {
                mControlViews.put(key, view);
            }
        }
        if (view != null) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.gravity = gravity;
            view.setLayoutParams(params);
            view.setVisibility(VISIBLE);
        }
        return view;
    }


    /**
     * Rebuilds everything for the selected layer in order: the layer's size and translation, the
     * board's position and scale, this view's layout (which needs existing layout params), then
     * the tip and buttons for the layer type.
     */
    private void initControlViewParams(DrawingBoard drawingBoard) {
        if (mLayerView == null || drawingBoard == null) {
            return;
        }
        mLayerWidth = mLayerView.getWidth();
        mLayerHeight = mLayerView.getHeight();
        this.mLayerTranslation.set(mLayerView.getTranslationX(), mLayerView.getTranslationY());

        updateBoardPosition(drawingBoard);
        updateBoardParams(drawingBoard);
        updateControlView(true);
        setVisibility(VISIBLE);

        // Hides every cached button first, so only the ones bound below for this type stay
        // visible.
        for (View view : mControlViews.values()) {
            view.setVisibility(GONE);
        }

        // Background layers get a tip but no buttons; shape and sticker layers get buttons and an
        // empty tip, which drawTipText skips.
        if (mLayerView instanceof BackgroundLayer) {
            mLayerTipText = "点击底部菜单修改";
        } else if (mLayerView instanceof ImageLayer) {
            mLayerTipText = "上下拖拽改变位置";
            bindControlButton("delete", Gravity.TOP | Gravity.LEFT);
            bindControlButton("transform", Gravity.BOTTOM | Gravity.RIGHT);
        } else if (mLayerView instanceof TextLayer) {
            mLayerTipText = "上下拖拽改变位置";
            bindControlButton("delete", Gravity.TOP | Gravity.LEFT);
            bindControlButton("rotation", Gravity.TOP | Gravity.RIGHT);
            bindControlButton("transform_auto", Gravity.BOTTOM | Gravity.RIGHT);
        } else if (mLayerView instanceof ShapeLayer) {
            mLayerTipText = "";
            bindControlButton("delete", Gravity.TOP | Gravity.LEFT);
            bindControlButton("rotation", Gravity.TOP | Gravity.RIGHT);
            bindControlButton("transform_auto", Gravity.BOTTOM | Gravity.RIGHT);
        } else if (mLayerView instanceof StickerLayer) {
            mLayerTipText = "";
            bindControlButton("delete", Gravity.TOP | Gravity.LEFT);
            bindControlButton("rotation", Gravity.TOP | Gravity.RIGHT);
            bindControlButton("transform_auto", Gravity.BOTTOM | Gravity.RIGHT);
        }

        // The bubble is the text width plus one text height wide and 5/3 text heights tall, so a
        // 120x30 text bound gives a 150x50 bubble.
        if (!TextUtils.isEmpty(mLayerTipText)) {
            Paint paint = getLinePaint();
            paint.getTextBounds(mLayerTipText, 0, mLayerTipText.length(), mTextRect);

            mTipBgRect.set(0, 0, mTextRect.height() + mTextRect.width(),
                    mTextRect.height() + mTextRect.height() / 1.5f);
        }
    }


    /**
     * Subtracting the parent's padding makes the board's left/top relative to the parent's padded
     * content; the cast requires the parent to be a ViewGroup.
     */
    protected void updateBoardPosition(DrawingBoard drawingBoard) {
        float x = drawingBoard.getLeft();
        float y = drawingBoard.getTop();
        ViewParent parent = drawingBoard.getParent();
        if (parent != null) {
            x -= ((ViewGroup) parent).getPaddingLeft();
            y -= ((ViewGroup) parent).getPaddingTop();
        }
        mBoardPosition.set(x, y);
    }

    /**
     * (1 - scale) * size / 2 is how far an edge moves when a view scales about its centre; for
     * example, a 1000px wide board at scale 0.5 adds 250px.
     */
    private void updateBoardParams(DrawingBoard drawingBoard) {
        mBoardScale = drawingBoard.getScaleX();

        this.mBoardTranslation.set(
                drawingBoard.getTranslationX()
                        + (1 - mBoardScale) * drawingBoard.getWidth() / 2,
                drawingBoard.getTranslationY()
                        + (1 - mBoardScale) * drawingBoard.getHeight() / 2);

        updateDrawingRect();
    }

    /**
     * Board position plus the corrected board translation plus the scaled layer translation, minus
     * the padding, puts the border over the layer. With updateSize set, the size becomes the
     * scaled layer plus padding on both sides, so a 200px layer at scale 1.5 with 300px padding
     * gives 900px.
     */
    private void updateControlView(boolean updateSize) {

        if (updateSize) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.width = (int) (mLayerWidth * mBoardScale + mPaddingSpace * 2);
            params.height = (int) (mLayerHeight * mBoardScale + mPaddingSpace * 2);
            this.setLayoutParams(params);
            invalidate();
        }
        setRotation(mLayerView.getRotation());
        setTranslationX(mBoardPosition.x + mBoardTranslation.x - mPaddingSpace + (mLayerTranslation.x * mBoardScale));
        setTranslationY(mBoardPosition.y + mBoardTranslation.y - mPaddingSpace + (mLayerTranslation.y * mBoardScale));
    }

    private void updateDrawingRect() {
        mDrawingRect.set(mPaddingSpace,
                mPaddingSpace,
                mPaddingSpace + mLayerWidth * mBoardScale,
                mPaddingSpace + mLayerHeight * mBoardScale);
    }

    /**
     * Centres the bubble above the border. With a 30px text height the bubble runs from padding-65
     * to padding-15, the pointer reaches padding-5, and the text baseline sits at padding-30.
     */
    private void drawTipText(Canvas canvas, Paint paint, float width, float height) {
        if (TextUtils.isEmpty(mLayerTipText)) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(128, 0, 0, 0));
        mTipBgRect.offsetTo((width - mTextRect.width()) / 2 + mPaddingSpace - mTextRect.height() / 2,
                mPaddingSpace - mTextRect.height() * 2 + mTextRect.height() / 6 - mTextRect.height() / 3);
        canvas.drawRoundRect(mTipBgRect, mTipBgRect.height() / 6, mTipBgRect.height() / 6, paint);
        mTipPath.reset();
        // The pointer triangle under the bubble has a base 2/5 of the bubble height wide and a
        // depth of 1/5, pointing down at the border.
        mTipPath.moveTo(mTipBgRect.centerX() - mTipBgRect.height() / 5,
                mTipBgRect.bottom);
        mTipPath.lineTo(mTipBgRect.centerX() + mTipBgRect.height() / 5,
                mTipBgRect.bottom);
        mTipPath.lineTo(mTipBgRect.centerX(),
                mTipBgRect.bottom + mTipBgRect.height() / 5);
        mTipPath.close();
        canvas.drawPath(mTipPath, paint);

        paint.setColor(Color.WHITE);
        canvas.drawText(mLayerTipText,
                (width - mTextRect.width()) / 2 + mPaddingSpace,
                mPaddingSpace - mTextRect.height(),
                paint);
    }


    /**
     * Created lazily and shared by the border, the bubble and the text, so each drawing step sets
     * the colour and style it needs; the text size is a ninth of the padding.
     */
    private Paint getLinePaint() {
        if (mLinePaint == null) {
            mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(SystemUtil.dip2px(getContext(), 1));

            mLinePaint.setTextSize(mPaddingSpace * 1.0f / 9);
        }
        return mLinePaint;
    }

    public static LayerControlView create(Context context) {
        return new LayerControlView(context);
    }

}
