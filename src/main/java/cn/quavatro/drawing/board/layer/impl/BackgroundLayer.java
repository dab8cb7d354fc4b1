/*
 * Full-board background layer that either paints a solid, optionally rounded color fill or shows
 * an image through ImageLayer, keeping the two mutually exclusive. A non-transparent color clears
 * the gradient and the image config, and a valid image config clears the gradient and makes the
 * color transparent. The layer is pinned to 0,0, fills its parent and can never be dragged.
 */
package cn.quavatro.drawing.board.layer.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewGroup;

import cn.quavatro.drawing.board.bean.layer.impl.BackgroundLayerBean;
import cn.quavatro.drawing.board.bean.params.CropBean;
import cn.quavatro.drawing.board.bean.params.RoundingBean;

public class BackgroundLayer extends ImageLayer<BackgroundLayerBean> {

    /**
     * Created lazily by getPaint and starts transparent, which means no color fill.
     */
    private Paint mPaint;
    private RectF mBounds = new RectF();
    /**
     * The top-left radius times scale, used for all four corners of the color fill.
     */
    private float mRadius;

    public BackgroundLayer(Context context, BackgroundLayerBean data) {
        super(context, data);
    }


    @Override
    public void addToBoard(ViewGroup board, float scale, int width, int height) {
        // Position is zeroed before placement so stored coordinates never center or offset the
        // layer.
        getData().setX(0);
        getData().setY(0);
        super.addToBoard(board, scale, width, height);
        // Runs after ImageLayer has applied the stored image config, so a non-transparent color
        // clears that image again.
        setBackgroundColor(getData().getColor());
    }

    @Override
    public void setImageRounding(RoundingBean bean, float scale) {
        super.setImageRounding(bean, scale);
        this.mRadius = bean == null ? 0 : bean.getTopLeft() * scale;
        // A redraw is needed only when the color fill is drawn, the one place mRadius is used.
        if (getData().getColor() != Color.TRANSPARENT) {
            invalidate();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        getData().setColor(color);
        getPaint().setColor(color);
        if (color != Color.TRANSPARENT) {
            getData().setGradient(null);
            // Calls ImageLayer directly; this class's own override would only clear the stored
            // config.
            super.setImageConfig(null);
        }
        invalidate();
    }

    @Override
    public void setImageConfig(CropBean config) {
        // A null or invalid config only clears the stored config.
        if (config == null || !config.isValid()) {
            getData().setConfig(null);
        } else {
            super.setImageConfig(config);
            getData().setGradient(null);
            // Passing transparent skips the clearing branch in setBackgroundColor, so the image
            // just set is kept.
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onUpdateImageConfigSize(CropBean config) {
    }

    public boolean isARGBMode() {
        // With a valid image, true only when the rounding is valid; without one, true for a
        // transparent color or a valid rounding.
        if (null != getData().getConfig() && getData().getConfig().isValid()) {
            return getData().getRounding() != null && getData().getRounding().isValid();
        } else {
            return getData().getColor() == Color.TRANSPARENT
                    || (getData().getRounding() != null && getData().getRounding().isValid());
        }
    }

    @Override
    public void updateDrawingBoardScale(float scale, int bw, int bh) {
        super.updateDrawingBoardScale(scale, bw, bh);
    }

    @Override
    protected LayoutParams generateLayoutParams(int w, int h) {
        return super.generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean canDrag() {
        return false;
    }

    @Override
    protected void onMeasureLayerData(BackgroundLayerBean data, int w, int h, float scale) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Transparent paint lets the children, the image, draw normally; otherwise only the
        // rounded rect is drawn and the children are skipped.
        if (getPaint().getColor() == Color.TRANSPARENT) {
            super.dispatchDraw(canvas);
            return;
        }
        mBounds.set(0, 0, getWidth(), getHeight());
        //起码为非空 才绘制
        if (!mBounds.isEmpty()) {
            // The radius is capped at the smaller side, so 300x200 with mRadius 500 draws with
            // 200.
            float radius = Math.min(getWidth(), getHeight());
            if (mRadius <= radius) {
                radius = mRadius;
            }
            canvas.drawRoundRect(mBounds, radius, radius, getPaint());
        }
    }

    public void setColor(int color) {
        // Changes only the paint; the bean color stays as it was.
        getPaint().setColor(color);
        invalidate();
    }


    protected Paint getPaint() {
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.TRANSPARENT);
        }
        return mPaint;
    }

}
