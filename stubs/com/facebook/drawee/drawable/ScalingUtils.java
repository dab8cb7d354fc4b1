// Stand-in for Fresco's com.facebook.drawee.drawable.ScalingUtils: how a child is fitted into its parent's bounds.
package com.facebook.drawee.drawable;

import android.graphics.Matrix;
import android.graphics.Rect;

public class ScalingUtils {

    /**
     * Fresco also offers FOCUS_CROP, which centres the crop on the focus point. No type in this
     * stub reads focusX or focusY.
     */
    public interface ScaleType {
        ScaleType FIT_XY = new ScaleTypeFitXY();
        ScaleType FIT_START = new ScaleTypeFit(0f);
        ScaleType FIT_CENTER = new ScaleTypeFit(0.5f);
        ScaleType FIT_END = new ScaleTypeFit(1f);
        ScaleType CENTER = new ScaleTypeCenter();
        ScaleType CENTER_INSIDE = new ScaleTypeCenterInside();
        ScaleType CENTER_CROP = new ScaleTypeCenterCrop();

        Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY);
    }

    public abstract static class AbstractScaleType implements ScaleType {

        @Override
        public Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY) {
            float scaleX = (float) parentRect.width() / (float) childWidth;
            float scaleY = (float) parentRect.height() / (float) childHeight;
            getTransformImpl(outTransform, parentRect, childWidth, childHeight, focusX, focusY, scaleX, scaleY);
            return outTransform;
        }

        public abstract void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY);
    }

    private static class ScaleTypeFitXY extends AbstractScaleType {
        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            outTransform.setScale(scaleX, scaleY);
            outTransform.postTranslate((int) (parentRect.left + 0.5f), (int) (parentRect.top + 0.5f));
        }
    }

    /**
     * Fits the whole child; gravity 0 aligns it to the start, 0.5 centres it, 1 aligns it to the end.
     */
    private static class ScaleTypeFit extends AbstractScaleType {
        private final float gravity;

        ScaleTypeFit(float gravity) {
            this.gravity = gravity;
        }

        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            float scale = Math.min(scaleX, scaleY);
            float dx = parentRect.left + (parentRect.width() - childWidth * scale) * gravity;
            float dy = parentRect.top + (parentRect.height() - childHeight * scale) * gravity;
            outTransform.setScale(scale, scale);
            outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
    }

    private static class ScaleTypeCenter extends AbstractScaleType {
        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            float dx = parentRect.left + (parentRect.width() - childWidth) * 0.5f;
            float dy = parentRect.top + (parentRect.height() - childHeight) * 0.5f;
            outTransform.setTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
    }

    private static class ScaleTypeCenterInside extends AbstractScaleType {
        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            float scale = Math.min(Math.min(scaleX, scaleY), 1.0f);
            float dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
            float dy = parentRect.top + (parentRect.height() - childHeight * scale) * 0.5f;
            outTransform.setScale(scale, scale);
            outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
    }

    private static class ScaleTypeCenterCrop extends AbstractScaleType {
        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            float scale = Math.max(scaleX, scaleY);
            float dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
            float dy = parentRect.top + (parentRect.height() - childHeight * scale) * 0.5f;
            outTransform.setScale(scale, scale);
            outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
    }
}
