/*
 * Provides a Fresco scale type that places an image by a rotated crop rectangle given as fractions
 * of the image's size. ScaleTypeLayerScaleCrop holds the CropBean and hands the work to one
 * shared, field-less LayerScaleCrop. It uses the crop transform when the rectangle has area, and
 * otherwise a fallback that covers the parent.
 */
package cn.quavatro.drawing.board.utils;

import android.graphics.Matrix;
import android.graphics.Rect;

import cn.quavatro.drawing.board.bean.params.CropBean;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * 自定义缩放
 * Zoom
 * ROI
 **/
public class ScaleCropType {

    public static class ScaleTypeLayerScaleCrop extends ScalingUtils.AbstractScaleType{

        public static LayerScaleCrop LAYER_SCALE_CROP = new LayerScaleCrop();

        private CropBean config;

        public ScaleTypeLayerScaleCrop() {
        }

        public ScaleTypeLayerScaleCrop(CropBean config) {
            this.config = config;
        }

        public CropBean getConfig() {
            return config;
        }

        public void setConfig(CropBean config) {
            this.config = config;
        }

        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            // A side shorter than 0.00001 counts as empty, so a null or zero-sized config takes
            // the overload without config.
            if(config==null || Math.abs(config.getRight()-config.getLeft())<0.00001 || Math.abs(config.getBottom()-config.getTop())<0.00001){
                LAYER_SCALE_CROP.getTransformImpl(outTransform, parentRect, childWidth, childHeight, focusX, focusY, scaleX, scaleY);
            }else {
                LAYER_SCALE_CROP.getTransformImpl(outTransform, parentRect, childWidth, childHeight, focusX, focusY, scaleX, scaleY, config);
            }
        }

        @Override
        public String toString() {
            return "layer_scale_crop";
        }

        private static class LayerScaleCrop{
            public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY, CropBean config) {
                // The scale fits the horizontal span of the crop to the parent's width. For
                // example, a parent 300 wide, a child 600 wide, left 0.25 and right 0.75 give
                // 300/(0.5*600)=1. Top and bottom take no part in the scale.
                float scale = parentRect.width()/((config.getRight()-config.getLeft())*childWidth);
                float width=childWidth*scale;
                float height=childHeight*scale;
                outTransform.setScale(scale,scale);
                // The image is rotated by the config's degrees about its scaled centre. The
                // translation then moves the crop's corner, here 0.25*600=150 px, to the parent's
                // top-left.
                outTransform.postRotate(config.getRotate(),width/2,height/2);
                outTransform.postTranslate(parentRect.left-(int)(width*config.getLeft()),parentRect.top-(int)(height*config.getTop()));
            }
            public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
                float dx;
                float dy;
                float scale;
                // Takes the larger ratio so the image covers the parent and centres the overflow.
                // For example, a parent of 200x100 and a child of 100x100 give scale 2 and dy
                // equal to top minus 50.
                if (scaleY > scaleX) {
                    scale=scaleY;
                    dx=(float)parentRect.left+0.5f*((float)parentRect.width()-(float)childWidth*scale);
                    dy=(float)parentRect.top;
                } else {
                    scale=scaleX;
                    dx=(float)parentRect.left;
                    dy=(float)parentRect.top+0.5f*((float)parentRect.height()-(float)childHeight*scale);
                }
                outTransform.setScale(scale, scale);
                outTransform.postTranslate((int)(dx+0.5F), (int)(dy+0.5F));
            }
        }
    }

}
