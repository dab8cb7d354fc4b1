/*
 * Shows an image with Fresco inside a padded frame and draws a movable, resizable crop rectangle
 * over it, with a dimmed mask, a thirds grid and corner handles. load() starts the image request
 * with this view as listener; when the final image arrives, onInitImageRectData works out where
 * the fitted image sits, places the overlay from the CropBean's relative rect or a default, and
 * sets the drag boundary. Only after that does mIsDrawOverlay turn true, which enables drawing and
 * save(). Touch handling moves the overlay or resizes it from a corner and keeps it inside the
 * boundary. save() writes the overlay back into the same bean as fractions of the image rectangle,
 * along with ratio and rotation.
 */
package cn.quavatro.drawing.board.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.drawing.board.R;
import cn.quavatro.drawing.board.bean.params.CropBean;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Corner codes used throughout: 1 bottom-right, 2 bottom-left, 3 top-left, 4 top-right, 0 inside
 * the overlay, -1 outside.
 */
public class FrescoCropView extends FrameLayout implements ControllerListener<ImageInfo> {

    /**
     * Child that displays the image; destory() sets it to null.
     */
    private SimpleDraweeView mDraweeView;
    /**
     * The bean given to load(); onInitImageRectData may write a default rect into it, and save()
     * mutates and returns this same instance.
     */
    private CropBean mCropConfig;

    private Paint mPaint;
    /**
     * Stays false from load() until onInitImageRectData finishes; it gates the overlay drawing,
     * save(), and re-initialization on later image callbacks.
     */
    private boolean mIsDrawOverlay;
    /**
     * Width/height of the overlay in pixels when the bean locks the ratio, otherwise -1, which
     * selects free resizing in onTouchEvent.
     */
    private float mLockRatio = -1f;

    /**
     * Previous touch position; each move applies the delta from it and then overwrites it.
     */
    private PointF mLastPoint = new PointF();
    /**
     * Area the FIT_CENTER image occupies, in this view's coordinates including padding; save()
     * measures the overlay relative to it.
     */
    private RectF mImageRect = new RectF();
    /**
     * Current crop box in view coordinates.
     */
    private RectF mOverlayRect = new RectF();
    /**
     * The image rect clipped to this view's bounds; every move and resize keeps the overlay inside
     * it.
     */
    private RectF mBoundaryRect = new RectF();

    private float mLineWidth;
    private int mLineColor;
    private int mBorderColor;
    private float mOverlayMinSize;
    /**
     * Handle grabbed on ACTION_DOWN; onScaleOverlay can change it mid-drag when the box flips.
     */
    private int mTouchQuadrant;
    private int mOverlayBackgroundColor;

    /**
     * Easing for the snap-back animation in onTransformFinish.
     */
    private Interpolator mAnimInterpolator = new AccelerateDecelerateInterpolator();

    public FrescoCropView(Context context) {
        super(context);
        init(context, null);
    }

    public FrescoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FrescoCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public FrescoCropView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    /**
     * Builds the child drawee with progress and failure images and FIT_CENTER scaling, then sets
     * padding and default styling. onInitImageRectData repeats the FIT_CENTER letterbox math, so
     * changing the scale type here would misplace the overlay.
     */
    protected void init(Context context, AttributeSet attrs) {
        setClipToPadding(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        mDraweeView = new SimpleDraweeView(context);
        GenericDraweeHierarchy hierarchy = mDraweeView.getHierarchy();
        ProgressBarDrawable progressBarDrawable = new ProgressBarDrawable();
        progressBarDrawable.setColor(Color.WHITE);
        hierarchy.setProgressBarImage(progressBarDrawable, ScalingUtils.ScaleType.CENTER_INSIDE);
        hierarchy.setFailureImage(R.mipmap.ic_failure, ScalingUtils.ScaleType.CENTER_INSIDE);
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        addView(mDraweeView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 18dp inset leaves room around the image for the corner circles and their touch
        // zones; onInitImageRectData adds getPaddingLeft/Top back in when locating the image.
        int padding = SystemUtil.dip2px(context, 18f);
        setPadding(padding, padding, padding, padding);

        mOverlayBackgroundColor = Color.argb(88, 0, 0, 0);
        mLineColor = Color.argb(180, 255, 255, 255);
        mBorderColor = Color.WHITE;
        mLineWidth = SystemUtil.dip2px(context, 1f);
        mOverlayMinSize = SystemUtil.dip2px(context, 30f);

    }

    /**
     * Rotates only the child image view, not the overlay; it does nothing before a bean is loaded.
     * save() later reads the rotation back from the drawee rather than from the bean.
     */
    public void setRotate(float rotate) {
        if (mCropConfig == null) {
            return;
        }
        mCropConfig.setRotate(rotate);
        if (null == mDraweeView) {
            return;
        }
        mDraweeView.setRotation(rotate);
    }

    public void setOverlayBackgroundColor(int overlayBackgroundColor) {
        this.mOverlayBackgroundColor = overlayBackgroundColor;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.mBorderColor = borderColor;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.mLineColor = lineColor;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.mLineWidth = lineWidth;
        invalidate();
    }

    public void setOverlayMinSize(float minSize) {
        this.mOverlayMinSize = minSize;
        invalidate();
    }

    /**
     * The bean is stored even when it is null or invalid, and in that case no request starts.
     * Clearing mIsDrawOverlay lets the next onFinalImageSet re-run the overlay setup for the new
     * image.
     */
    public boolean load(CropBean bean) {
        this.mCropConfig = bean;
        if (null == bean || !bean.isValid()) {
            return false;
        }
        mIsDrawOverlay = false;
        mDraweeView.setController(this.getUriDraweeController(Uri.parse(bean.getUri()), bean.getIterations(), bean.getBlurRadius()));
        return true;
    }

    /**
     * Returns null until the overlay has been initialized. Coordinates become fractions of the
     * image rect; for example, an image rect with left 100 and width 400 and an overlay with left
     * 180 gives a stored left of 0.2.
     */
    public CropBean save() {
        if (!mIsDrawOverlay) {
            return null;
        }
        mCropConfig.setRatio(mOverlayRect.width() / mOverlayRect.height());
        mCropConfig.setRotate(mDraweeView.getRotation());
        mCropConfig.setRect((mOverlayRect.left - mImageRect.left) / mImageRect.width(),
                (mOverlayRect.top - mImageRect.top) / mImageRect.height(),
                (mOverlayRect.right - mImageRect.left) / mImageRect.width(),
                (mOverlayRect.bottom - mImageRect.top) / mImageRect.height());
        return mCropConfig;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay is painted after the children so it lies on top of the image.
        super.dispatchDraw(canvas);
        if (mIsDrawOverlay) {
            onDrawOverlayView(canvas, mOverlayRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-pointer events are handled here; multi-touch goes to FrameLayout.
        if (event.getPointerCount() == 1) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchQuadrant = getTouchQuadrant(mOverlayRect, event.getX(), event.getY());
                    // Returning false on a down outside the overlay and its handles means the rest
                    // of that gesture is not delivered to this view.
                    if (mTouchQuadrant < 0) {
                        return false;
                    }
                    mLastPoint.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    float distanceX = event.getX() - mLastPoint.x;
                    float distanceY = event.getY() - mLastPoint.y;
                    // Quadrant 0 drags the whole box, which is then shifted back inside the
                    // boundary; corners resize either with the locked ratio or freely.
                    if (mTouchQuadrant == 0) {
                        mOverlayRect.offset(distanceX, distanceY);
                        onOverlayBoundaryDetection();
                    } else if (mLockRatio > 0) {
                        onEqualScaleOverlay(distanceX, distanceY, mLockRatio, mOverlayMinSize);
                    } else {
                        onScaleOverlay(distanceX, distanceY);
                    }
                    mLastPoint.set(event.getX(), event.getY());
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Only free-ratio corner drags snap back to the minimum size, because the
                    // locked path already enforces minSize while moving; since mLockRatio is
                    // either positive or -1, the small threshold just tests for -1.
                    if (mTouchQuadrant > 0 && mLockRatio < 0.0001) {
                        onTransformFinish(mTouchQuadrant, mOverlayMinSize);
                    }
                    break;
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }


    /**
     * Resizes from a corner while keeping width/height equal to ratio, with the opposite corner
     * fixed: 1 anchors top-left, 2 top-right, 3 bottom-right, 4 bottom-left. The larger of the two
     * deltas drives the change. When ratio is above 1 it moves a vertical edge and derives the
     * height; otherwise it moves a horizontal edge and derives the width.
     */
    private void onEqualScaleOverlay(float distanceX, float distanceY, float ratio, float minSize) {
        if (mTouchQuadrant == 1) {
            // The dominant axis wins; for example, dx 5 and dy -2 gives a distance of 5.
            float distance = Math.abs(distanceX) > Math.abs(distanceY) ? distanceX : distanceY;
            if (ratio > 1) {
                mOverlayRect.right += distance;
                mOverlayRect.bottom = mOverlayRect.top + mOverlayRect.width() / ratio;
            } else {
                mOverlayRect.bottom += distance;
                mOverlayRect.right = mOverlayRect.left + mOverlayRect.height() * ratio;
            }
            if (mOverlayRect.width() < minSize) {
                mOverlayRect.right = mOverlayRect.left + minSize;
                mOverlayRect.bottom = mOverlayRect.top + minSize / ratio;
            }
            // A minimum-width fix can leave the height short, so this second check can raise both.
            // For example, with ratio 2 and minSize 30, a width of 20 becomes 30×15, then 60×30.
            if (mOverlayRect.height() < minSize) {
                mOverlayRect.bottom = mOverlayRect.top + minSize;
                mOverlayRect.right = mOverlayRect.left + minSize * ratio;
            }
            // The boundary clamps run after the size clamps, so near an edge they can bring the
            // box back below minSize while keeping the ratio.
            if (mOverlayRect.right > mBoundaryRect.right) {
                mOverlayRect.right = mBoundaryRect.right;
                mOverlayRect.bottom = mOverlayRect.top + mOverlayRect.width() / ratio;
            }
            if (mOverlayRect.bottom > mBoundaryRect.bottom) {
                mOverlayRect.bottom = mBoundaryRect.bottom;
                mOverlayRect.right = mOverlayRect.left + mOverlayRect.height() * ratio;
            }
        } else if (mTouchQuadrant == 2) {
            // The vertical delta is negated so that dragging the bottom-left handle down has the
            // same sign effect as dragging it left: both push the left edge outward and enlarge
            // the box.
            float distance = Math.abs(distanceX) > Math.abs(distanceY) ? distanceX : -distanceY;
            if (ratio > 1) {
                mOverlayRect.left += distance;
                mOverlayRect.bottom = mOverlayRect.top + mOverlayRect.width() / ratio;
            } else {
                mOverlayRect.bottom -= distance;
                mOverlayRect.left = mOverlayRect.right - mOverlayRect.height() * ratio;
            }
            if (mOverlayRect.width() < minSize) {
                mOverlayRect.left = mOverlayRect.right - minSize;
                mOverlayRect.bottom = mOverlayRect.top + minSize / ratio;
            }
            if (mOverlayRect.height() < minSize) {
                mOverlayRect.bottom = mOverlayRect.top + minSize;
                mOverlayRect.left = mOverlayRect.right - minSize * ratio;
            }
            if (mOverlayRect.left < mBoundaryRect.left) {
                mOverlayRect.left = mBoundaryRect.left;
                mOverlayRect.bottom = mOverlayRect.top + mOverlayRect.width() / ratio;
            }
            if (mOverlayRect.bottom >= mBoundaryRect.bottom) {
                mOverlayRect.bottom = mBoundaryRect.bottom;
                mOverlayRect.left = mOverlayRect.right - mOverlayRect.height() * ratio;
            }
        } else if (mTouchQuadrant == 3) {
            float distance = Math.abs(distanceX) > Math.abs(distanceY) ? distanceX : distanceY;
            if (ratio > 1) {
                mOverlayRect.left += distance;
                mOverlayRect.top = mOverlayRect.bottom - mOverlayRect.width() / ratio;
            } else {
                mOverlayRect.top += distance;
                mOverlayRect.left = mOverlayRect.right - mOverlayRect.height() * ratio;
            }
            if (mOverlayRect.width() < minSize) {
                mOverlayRect.left = mOverlayRect.right - minSize;
                mOverlayRect.top = mOverlayRect.bottom - minSize / ratio;
            }
            if (mOverlayRect.height() < minSize) {
                mOverlayRect.top = mOverlayRect.bottom - minSize;
                mOverlayRect.left = mOverlayRect.right - minSize * ratio;
            }
            if (mOverlayRect.left < mBoundaryRect.left) {
                mOverlayRect.left = mBoundaryRect.left;
                mOverlayRect.top = mOverlayRect.bottom - mOverlayRect.width() / ratio;
            }
            if (mOverlayRect.top < mBoundaryRect.top) {
                mOverlayRect.top = mBoundaryRect.top;
                mOverlayRect.left = mOverlayRect.right - mOverlayRect.height() * ratio;
            }
        } else if (mTouchQuadrant == 4) {
            // Negated for the same reason as in quadrant 2: dragging the top-right handle up gives
            // a positive distance, which grows the box.
            float distance = Math.abs(distanceX) > Math.abs(distanceY) ? distanceX : -distanceY;
            if (ratio > 1) {
                mOverlayRect.right += distance;
                mOverlayRect.top = mOverlayRect.bottom - mOverlayRect.width() / ratio;
            } else {
                mOverlayRect.top -= distance;
                mOverlayRect.right = mOverlayRect.left + mOverlayRect.height() * ratio;
            }
            if (mOverlayRect.width() < minSize) {
                mOverlayRect.right = mOverlayRect.left + minSize;
                mOverlayRect.top = mOverlayRect.bottom - minSize / ratio;
            }
            if (mOverlayRect.height() < minSize) {
                mOverlayRect.top = mOverlayRect.bottom - minSize;
                mOverlayRect.right = mOverlayRect.left + minSize * ratio;
            }
            if (mOverlayRect.right > mBoundaryRect.right) {
                mOverlayRect.right = mBoundaryRect.right;
                mOverlayRect.top = mOverlayRect.bottom - mOverlayRect.width() / ratio;
            }
            if (mOverlayRect.top < mBoundaryRect.top) {
                mOverlayRect.top = mBoundaryRect.top;
                mOverlayRect.right = mOverlayRect.left + mOverlayRect.height() * ratio;
            }
        }
    }

    /**
     * Moves the two edges that meet at the grabbed corner. There is no minimum size here, so the
     * box can shrink to zero; onTransformFinish restores the minimum on release.
     */
    private void onScaleOverlay(float distanceX, float distanceY) {
        switch (mTouchQuadrant) {
            case 1:
                mOverlayRect.right += distanceX;
                mOverlayRect.bottom += distanceY;
                break;
            case 2:
                mOverlayRect.left += distanceX;
                mOverlayRect.bottom += distanceY;
                break;
            case 3:
                mOverlayRect.left += distanceX;
                mOverlayRect.top += distanceY;
                break;
            case 4:
                mOverlayRect.right += distanceX;
                mOverlayRect.top += distanceY;
                break;
        }

        // When a drag crosses the opposite edge, the edges are swapped and the quadrant mirrored
        // so the same finger keeps controlling the corner now under it. For example, quadrant 1
        // with right dragged left of left becomes quadrant 2.
        if (mOverlayRect.left > mOverlayRect.right) {
            float left = mOverlayRect.right;
            mOverlayRect.right = mOverlayRect.left;
            mOverlayRect.left = left;
            mTouchQuadrant = mirrorQuadrant(mTouchQuadrant, true);
        }
        if (mOverlayRect.top > mOverlayRect.bottom) {
            float top = mOverlayRect.bottom;
            mOverlayRect.bottom = mOverlayRect.top;
            mOverlayRect.top = top;
            mTouchQuadrant = mirrorQuadrant(mTouchQuadrant, false);
        }
        // Each edge is clamped to the boundary on its own, which trims the box instead of shifting
        // it.
        if (mOverlayRect.left < mBoundaryRect.left) {
            mOverlayRect.left = mBoundaryRect.left;
        }
        if (mOverlayRect.top < mBoundaryRect.top) {
            mOverlayRect.top = mBoundaryRect.top;
        }
        if (mOverlayRect.right > mBoundaryRect.right) {
            mOverlayRect.right = mBoundaryRect.right;
        }
        if (mOverlayRect.bottom > mBoundaryRect.bottom) {
            mOverlayRect.bottom = mBoundaryRect.bottom;
        }
    }

    /**
     * Draws on the full canvas in view coordinates: first the mask, then the thirds grid, the
     * border and the four corner dots.
     */
    private void onDrawOverlayView(Canvas canvas, RectF overlayRect) {
        int height = canvas.getHeight();
        int width = canvas.getWidth();

        Paint paint = getPaint();

        //draw overlay mask
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mOverlayBackgroundColor);
        // The top and bottom bands span the full width, while the side bands cover only top to
        // bottom, so the translucent fill never overlaps and darkens twice.
        canvas.drawRect(0, 0, width, overlayRect.top, paint);
        canvas.drawRect(0, overlayRect.bottom, width, height, paint);
        canvas.drawRect(0, overlayRect.top, overlayRect.left, overlayRect.bottom, paint);
        canvas.drawRect(overlayRect.right, overlayRect.top, width, overlayRect.bottom, paint);

        //draw grid line
        paint.setColor(mLineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mLineWidth);
        canvas.save();

        canvas.translate(overlayRect.left, overlayRect.top);
        // The lines sit at one and two thirds of each side; for a 300px-wide box the vertical
        // lines fall at x 100 and 200, relative to the translated origin.
        float hInterval = (overlayRect.right - overlayRect.left) / 3f;
        float vInterval = (overlayRect.bottom - overlayRect.top) / 3f;
        Path path = new Path();
        for (int i = 1; i < 3; i++) {
            path.moveTo(i * hInterval, 0);
            path.lineTo(i * hInterval, vInterval * 3);
        }
        for (int i = 1; i < 3; i++) {
            path.moveTo(0, i * vInterval);
            path.lineTo(hInterval * 3, i * vInterval);
        }
        canvas.drawPath(path, paint);
        canvas.restore();

        //draw grid reference boundary line
        paint.setColor(mBorderColor);
        paint.setStrokeWidth(mLineWidth * 1.5f);
        canvas.drawRect(overlayRect, paint);

        //draw corner anchor points
        paint.setColor(mBorderColor);
        paint.setStyle(Paint.Style.FILL);
        // The shadow is cleared afterwards because the Paint is shared, so the next frame's mask
        // and grid would otherwise get it too.
        paint.setShadowLayer(mLineWidth * 2f, 0, 0, Color.GRAY);
        canvas.drawCircle(overlayRect.left, overlayRect.top, mLineWidth * 6f, paint);
        canvas.drawCircle(overlayRect.left, overlayRect.bottom, mLineWidth * 6f, paint);
        canvas.drawCircle(overlayRect.right, overlayRect.top, mLineWidth * 6f, paint);
        canvas.drawCircle(overlayRect.right, overlayRect.bottom, mLineWidth * 6f, paint);
        paint.clearShadowLayer();
    }

    /**
     * Runs once per load, because it returns early while the overlay is already set up, so a later
     * image callback does not undo the user's crop. It fits the image into the drawee's size, then
     * derives the overlay, the lock ratio and the boundary.
     */
    private void onInitImageRectData(float imgViewWidth, float imgViewHeight, float imgWidth, float imgHeight, CropBean bean) {

        if (mIsDrawOverlay) {
            return;
        }

        float ratio = imgWidth * 1f / imgHeight;
        float viewRatio = imgViewWidth * 1f / imgViewHeight;
        float paddingTop = getPaddingTop();
        float paddingLeft = getPaddingLeft();
        // A wider view fills the height and centers the width. For example, a 600×400 view with a
        // 1000×1000 image gives width 400, placed (600-400)/2 = 100 in from the left padding.
        if (viewRatio > ratio) {
            float width = imgViewHeight * ratio;
            float marginLeft = (imgViewWidth - width) / 2 + paddingLeft;
            float marginTop = paddingTop;
            mImageRect.set(marginLeft, marginTop, width + marginLeft, imgViewHeight + marginTop);
        } else {
            float height = imgViewWidth / ratio;
            float marginLeft = paddingLeft;
            float marginTop = (imgViewHeight - height) / 2 + paddingTop;
            mImageRect.set(marginLeft, marginTop, imgViewWidth + marginLeft, height + marginTop);
        }

        //如果已经配置了相对位置参数则不需要通过默认规则进行初始化
        if (Math.abs(bean.getRight() - bean.getLeft()) < 0.00001
                && Math.abs(bean.getBottom() - bean.getTop()) < 0.00001) {
            // A zero-area bean rect counts as unset. With a requested ratio it becomes the largest
            // centered box of that ratio. For example, a 400×400 image rect with ratio 2 gives
            // height offset (400-200)/2 = 100, so the rect is (0, 0.25, 1, 0.75). Without a ratio
            // it becomes the middle 60%.
            if (bean.getRatio() > 0) {
                if (ratio > bean.getRatio()) {
                    float width = (mImageRect.width() - mImageRect.height() * bean.getRatio()) / 2;
                    bean.setRect(width / mImageRect.width(), 0,
                            (width + mImageRect.height() * bean.getRatio()) / mImageRect.width(), 1f);
                } else {
                    float height = (mImageRect.height() - mImageRect.width() / bean.getRatio()) / 2;
                    bean.setRect(0, height / mImageRect.height(),
                            1f, (height + mImageRect.width() / bean.getRatio()) / mImageRect.height());
                }
            } else {
                bean.setRect(0.2f, 0.2f, 0.8f, 0.8f);
            }
        }

        //初始化剪裁位置
        mOverlayRect.set(mImageRect.left + mImageRect.width() * bean.getLeft(),
                mImageRect.top + mImageRect.height() * bean.getTop(),
                mImageRect.left + mImageRect.width() * bean.getRight(),
                mImageRect.top + mImageRect.height() * bean.getBottom());

        //初始化剪裁框比例
        if (bean.isLockRatio()) {
            // The locked ratio comes from the overlay's actual pixel size, not from the bean's
            // stored ratio.
            mLockRatio = mOverlayRect.width() / mOverlayRect.height();
        } else {
            mLockRatio = -1f;
        }
        //设置初始旋转角度
        mDraweeView.setRotation(mCropConfig.getRotate());
        //设置剪裁边界限制
        mBoundaryRect.set(Math.max(0, mImageRect.left), Math.max(0, mImageRect.top),
                Math.min(getWidth(), mImageRect.right), Math.min(getHeight(), mImageRect.bottom));
        mIsDrawOverlay = true;
        invalidate();
    }

    /**
     * After a free corner drag, it animates the box up to minSize over 280ms if either side is
     * smaller, growing away from the fixed opposite corner.
     */
    private void onTransformFinish(int quadrant, float minSize) {
        if (quadrant < 1) {
            return;
        }

        float oldWidth = mOverlayRect.width();
        float oldHeight = mOverlayRect.height();
        float newWidth = Math.max(oldWidth, minSize);
        float newHeight = Math.max(oldHeight, minSize);

        if (Math.abs(newWidth - oldWidth) < 0.001 && Math.abs(newHeight - oldHeight) < 0.001) {
            return;
        }

        ValueAnimator transformAnim = ValueAnimator.ofFloat(0f, 1f);
        transformAnim.addUpdateListener((animation) -> {
            float percent = (float) animation.getAnimatedValue();
            // Each frame sets the size from the start size plus a fraction of the gap rather than
            // adding increments; for example, oldWidth 10, minSize 30 and percent 0.5 give a width
            // of 20.
            float currentDistanceX = (newWidth - oldWidth) * percent;
            float currentDistanceY = (newHeight - oldHeight) * percent;
            switch (quadrant) {
                case 1:
                    mOverlayRect.right = mOverlayRect.left + oldWidth + currentDistanceX;
                    mOverlayRect.bottom = mOverlayRect.top + oldHeight + currentDistanceY;
                    break;
                case 2:
                    mOverlayRect.left = mOverlayRect.right - (oldWidth + currentDistanceX);
                    mOverlayRect.bottom = mOverlayRect.top + oldHeight + currentDistanceY;
                    break;
                case 3:
                    mOverlayRect.left = mOverlayRect.right - (oldWidth + currentDistanceX);
                    mOverlayRect.top = mOverlayRect.bottom - (oldHeight + currentDistanceY);
                    break;
                case 4:
                    mOverlayRect.right = mOverlayRect.left + oldWidth + currentDistanceX;
                    mOverlayRect.top = mOverlayRect.bottom - (oldHeight + currentDistanceY);
                    break;
            }
            // Growing can push the box past the boundary, so each frame shifts it back inside.
            onOverlayBoundaryDetection();
            invalidate();
        });

        transformAnim.setInterpolator(mAnimInterpolator);
        transformAnim.setDuration(280).start();
    }

    /**
     * Shifts the overlay back inside the boundary without changing its size. Left and top are
     * checked before right and bottom, so a box larger than the boundary ends up aligned to the
     * right and bottom edges.
     */
    private void onOverlayBoundaryDetection() {
        if (mOverlayRect.left < mBoundaryRect.left) {
            mOverlayRect.offset(mBoundaryRect.left - mOverlayRect.left, 0);
        }
        if (mOverlayRect.top < mBoundaryRect.top) {
            mOverlayRect.offset(0, mBoundaryRect.top - mOverlayRect.top);
        }
        if (mOverlayRect.right > mBoundaryRect.right) {
            mOverlayRect.offset(mBoundaryRect.right - mOverlayRect.right, 0);
        }
        if (mOverlayRect.bottom > mBoundaryRect.bottom) {
            mOverlayRect.offset(0, mBoundaryRect.bottom - mOverlayRect.bottom);
        }
    }

    /**
     * Each corner gets a square hit zone reaching 15 line widths on either side of it. The corners
     * are tested in the order 1 to 4, so when a small box makes the zones overlap, bottom-right
     * wins. A touch inside the box but outside every zone returns 0.
     */
    private int getTouchQuadrant(RectF overlayRect, float touchX, float touchY) {
        RectF quadrantRect = new RectF();
        float zoom = mLineWidth * 15f;
        quadrantRect.set(overlayRect.right - zoom, overlayRect.bottom - zoom, overlayRect.right + zoom, overlayRect.bottom + zoom);
        if (quadrantRect.contains(touchX, touchY)) {
            return 1;
        }
        quadrantRect.set(overlayRect.left - zoom, overlayRect.bottom - zoom, overlayRect.left + zoom, overlayRect.bottom + zoom);
        if (quadrantRect.contains(touchX, touchY)) {
            return 2;
        }
        quadrantRect.set(overlayRect.left - zoom, overlayRect.top - zoom, overlayRect.left + zoom, overlayRect.top + zoom);
        if (quadrantRect.contains(touchX, touchY)) {
            return 3;
        }
        quadrantRect.set(overlayRect.right - zoom, overlayRect.top - zoom, overlayRect.right + zoom, overlayRect.top + zoom);
        if (quadrantRect.contains(touchX, touchY)) {
            return 4;
        }
        if (overlayRect.contains(touchX, touchY)) {
            return 0;
        }
        return -1;
    }

    private DraweeController getUriDraweeController(Uri uri, int iterations, int blur) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // The blur postprocessor is added only when both iterations and radius are positive.
        if (iterations > 0 && blur > 0) {
            builder.setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blur));
        }
        // Registering this view as the listener is what makes onFinalImageSet trigger the overlay
        // setup.
        return Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setTapToRetryEnabled(true)
                .setImageRequest(builder.build())
                .setControllerListener(this).build();
    }

    /**
     * Creates the Paint once and shares it; each drawing step sets its own color, style and width
     * before use.
     */
    private Paint getPaint() {
        if (null == mPaint) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
        }
        return mPaint;
    }

    /**
     * Among the listener callbacks, only onFinalImageSet does any work.
     */
    @Override
    public void onSubmit(String id, Object callerContext) {

    }

    @Override
    public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
        int width = mDraweeView.getWidth();
        int height = mDraweeView.getHeight();
        // Before layout the drawee reports zero size, so setup is posted to run after the view is
        // measured. imageInfo gives the decoded image's pixel size.
        if (width < 1 || height < 1) {
            mDraweeView.post(() -> {
                onInitImageRectData(mDraweeView.getWidth(), mDraweeView.getHeight(), imageInfo.getWidth(), imageInfo.getHeight(), mCropConfig);
            });
        } else {
            onInitImageRectData(width, height, imageInfo.getWidth(), imageInfo.getHeight(), mCropConfig);
        }
    }

    @Override
    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

    }

    @Override
    public void onFailure(String id, Throwable throwable) {

    }

    @Override
    public void onRelease(String id) {

    }

    /**
     * Drops the reference to the child image view; setRotate checks for this and returns early.
     */
    public void destory() {
        mDraweeView = null;
    }

    @Override
    public void onIntermediateImageFailed(String id, Throwable throwable) {

    }

    /**
     * A horizontal flip swaps the left and right corners (1↔2, 3↔4), and a vertical flip swaps the
     * top and bottom corners (1↔4, 2↔3); 0 and -1 come back unchanged.
     */
    private int mirrorQuadrant(int quadrant, boolean horizontal) {
        switch (quadrant) {
            case 1:
                return horizontal ? 2 : 4;
            case 2:
                return horizontal ? 1 : 3;
            case 3:
                return horizontal ? 4 : 2;
            case 4:
                return horizontal ? 3 : 1;
            default:
                return quadrant;
        }
    }
}
