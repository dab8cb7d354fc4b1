/*
 * Displays one puzzle image at a size derived from its stored ratio, drawing a border while
 * selected. The PuzzleItem doubles as the crop result for ScaleCropLayer, a Fresco scale type that
 * maps the chosen crop region of the image onto the view, falling back to center crop when the
 * crop region is empty. The inner SimpleDraweeView is created in onFinishInflate, so views built
 * in code must call that method themselves before setLayer can load anything.
 */
package cn.quavatro.xinyu.module.plugin.puzzle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import puzzle.PuzzleItem;

import com.facebook.drawee.drawable.ScalingUtils;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.crop.ImageCropView;

import com.facebook.drawee.view.SimpleDraweeView;

import app.display.DisplayUtils;

public class PuzzleItemView extends FrameLayout {
    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleDraweeView imageView;

    public PuzzleItem layer;

    public PuzzleItemView(@NonNull Context context) {
        super(context);
        this.initPaint(context,null);
    }

    public PuzzleItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initPaint(context,attrs);
    }

    public PuzzleItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaint(context,attrs);
    }

    public void setLayer(PuzzleItem layer) {
        this.layer = layer;
        // Before onFinishInflate the image view does not exist; the layer is only stored and
        // applied later.
        if(this.imageView != null){
            Uri uri = null;
            // An invalid or null layer leaves uri null, and setImageURI(null) clears the previous
            // image.
            if(this.layer != null && this.layer.isValid()){
                uri = Uri.parse(this.layer.uri);
            }
            if(uri != null){
                // Passing the item as the crop result means each bind gets a scale type matching
                // that item's own crop.
                this.imageView.getHierarchy().setActualImageScaleType(new ScaleCropLayer(this.layer));
            }
            this.imageView.setImageURI(uri);
        }
        // The measured size depends on the layer's ratio, so a new layer needs a new layout pass.
        this.requestLayout();
    }

    public final void initPaint(Context context,AttributeSet attrs) {
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(context.getResources().getColor(R.color.colorAccent));
        this.strokePaint.setStrokeWidth(DisplayUtils.dp(3.2f));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(isSelected()){
            // The stroke is centred on the rectangle edge, so insetting by half its width keeps
            // the whole 3.2dp border inside the canvas.
            final float inset = this.strokePaint.getStrokeWidth()/2;
            canvas.drawRect(inset,inset,canvas.getWidth() - inset,canvas.getHeight() - inset,this.strokePaint);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.addView(this.imageView = new SimpleDraweeView(getContext()),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        if (this.layer != null){
            // Reapplies a layer that was set before the image view existed.
            this.setLayer(layer);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        // Ratio acts as width over height; a missing layer gives -1, which takes the zero-size
        // branch below.
        final float ratio = this.layer == null ? -1 : this.layer.ratio;
        if(ratio < 0.001 || w < 1 || h < 1){
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
            // Items without a usable ratio or space collapse to 0x0 instead of showing an empty
            // frame.
            this.setMeasuredDimension(0,0);
            return;
        }

        // Wider space fits the height: h=400 with ratio 1.5 gives width (int)(600.5)=600.
        if(w > h){
            int outWidth = (int) (h * ratio + 0.5f);
            // Children are measured at least as wide as the offered space, while the view itself
            // reports the computed width.
            super.onMeasure(MeasureSpec.makeMeasureSpec(outWidth > w ? outWidth : w,MeasureSpec.EXACTLY),heightMeasureSpec);
            this.setMeasuredDimension(outWidth,h);
        }else{
            // Taller space fits the width: w=1080 with ratio 0.75 gives height (int)(1440.5)=1440.
            int outHeight = (int) (w / ratio + 0.5f);
            super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(outHeight > h ? outHeight : h,MeasureSpec.EXACTLY));
            this.setMeasuredDimension(w,outHeight);
        }
    }

    public static class ScaleCropLayer extends ScalingUtils.AbstractScaleType {

        public ImageCropView.CropResult crop;

        public ImageCropView.CropResult getCrop() {
            return crop;
        }

        public void setCrop(ImageCropView.CropResult crop) {
            this.crop = crop;
        }

        public ScaleCropLayer() {
        }

        public ScaleCropLayer(ImageCropView.CropResult crop) {
            this.crop = crop;
        }

        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth,int childHeight,float focusX,float focusY,float scaleX,float scaleY) {
            // A crop narrower or shorter than 1e-5 counts as no crop.
            if(this.crop == null ||
                    Math.abs(this.crop.right - this.crop.left) < 1e-5 ||
                    Math.abs(this.crop.bottom - this.crop.top) < 1e-5) {
                helper.applyCenterCrop(outTransform,parentRect,childWidth,childHeight,focusX,focusY,scaleX,scaleY);
            }else{
                helper.applyCrop(outTransform,parentRect,childWidth,childHeight,focusX,focusY,scaleX,scaleY,this.crop);
            }
        }

        /**
         * One shared helper serves every scale type instance; it holds no fields.
         */
        public static MatrixHelper helper = new MatrixHelper();

        public static class MatrixHelper{

            // Scales the child to fill the parent and centers it.
            public void applyCenterCrop(Matrix outTransform, Rect parentRect, int childWidth,int childHeight,float focusX,float focusY,float scaleX,float scaleY) {
                // Using the larger of the two fit scales makes the child cover the parent, and the
                // excess on one axis is split evenly. For a 1000x500 parent and a 200x200 child,
                // scaleX 5 beats scaleY 2.5, so scale is 5 and dy is top+0.5*(500-1000), i.e.
                // top-250.
                float dx, dy, scale;
                if (scaleY > scaleX) {
                    scale = scaleY;
                    dx = parentRect.left + 0.5F * (parentRect.width() - childWidth * scaleY);
                    dy = parentRect.top;
                } else {
                    scale = scaleX;
                    dx = parentRect.left;
                    dy = parentRect.top + 0.5F * (parentRect.height() - childHeight * scaleX);
                }
                outTransform.setScale(scale,scale);
                outTransform.postTranslate((int) (dx + 0.5F), (int) (dy + 0.5F));
            }

            // Scales, rotates and offsets the child so that the crop region fills the parent.
            public void applyCrop(Matrix outTransform, Rect parentRect, int childWidth,int childHeight,float focusX,float focusY,float scaleX,float scaleY,ImageCropView.CropResult crop) {
                float scale = 1;
                // Crop edges are fractions of the image size. In a wider-than-tall parent the
                // crop's height fills the parent height: a 600x400 parent, a 1000-pixel-tall image
                // and crop top 0.2, bottom 0.6 give 400/(0.4*1000)=1. Otherwise the crop's width
                // fills the parent width.
                if(parentRect.width() > parentRect.height()){
                    scale = parentRect.height() / ((crop.bottom - crop.top) * childHeight);
                }else{
                    scale = parentRect.width() / ((crop.right - crop.left) * childWidth);
                }

                final float w = childWidth * scale;
                final float h = childHeight * scale;
                outTransform.setScale(scale,scale);
                // Rotation turns around the center of the scaled image, before the shift that puts
                // the crop's top-left corner at the parent's top-left corner.
                outTransform.postRotate(crop.rotate,w / 2f,h / 2f);
                // Shifts by the crop's left and top edges in scaled pixels, e.g. scaled width 1000
                // and crop.left 0.1 move the image 100 pixels left of the parent's left edge.
                outTransform.postTranslate(parentRect.left - (int)(w * crop.left),parentRect.top - (int)(h * crop.top));
            }
        }

        @Override
        public String toString() {
            // Fresco shows a scale type by its toString, so this fixed name identifies the custom
            // type.
            return "layer_scale_crop";
        }
    }
}
