/*
 * Shows a list of images either as one picture sized by its aspect ratio or as a grid of square
 * cells, with two columns for two or four images and three columns otherwise. setImages rebuilds
 * the children from ImageViews taken from ImageViewPool and starts their loads through the app's
 * ImageLoader, and onViewRemoved returns each removed ImageView to that pool. onMeasure and
 * onLayout use the same column choice and cell size, and onLayout rebuilds the children when their
 * count no longer matches the list.
 */
package cn.quavatro.xinyu.module.widget.nine;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.image2.ImageLoader;

import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.module.bean.drawing.image.ImageBeanEx;

import java.util.List;

import pool.ImageViewPool;

import app.display.DisplayUtils;

public class ImageNineGridLayout extends ViewGroup {

    // 显示区域的最大宽度
    public static final int GRID_MAX_WIDTH = DisplayUtils.dpToPx(360);
    // 多图时的图片加载尺寸
    public static final int GRID_SMALL_SIZE = DisplayUtils.dpToPx(180);
    // 2张或4张图片时的图片加载尺寸
    public static final int GRID_TWO_SIZE = DisplayUtils.dpToPx(220);

    // 构造函数
    public ImageNineGridLayout(Context context) {
        super(context);
    }

    public ImageNineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageNineGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if(child instanceof ImageView){
            ImageViewPool.getInstance().recycle((ImageView) child);
        }
    }


    public List<ImageBeanEx> images;
    public int spacing = DisplayUtils.dpToPx(6);

    // 图像绑定数据
    public void setImages(List<ImageBeanEx> images) {
        // removeAllViews sends each old child through onViewRemoved, so the previous ImageViews go
        // back to the pool before new ones are taken.
        removeAllViews();
        this.images = images;
        if(images == null || images.isEmpty()){
            this.setVisibility(GONE);
            return;
        }
        int count = images.size();
        ImageLoader loader = App.getInstance2().getImageLoader();
        if(count == 1){
            // 单张图片时，根据图片原始尺寸显示
            ImageBeanEx image = images.get(0);
            ImageView iv = ImageViewPool.getInstance().obtain(this);
            float ratio = 1.0F * image.getW() / image.getH();
            loader.loadUriWithRatio(iv,Uri.parse(image.getUrl()),ratio,false);
            addView(iv);
        } else {
            // 2张或4张图片时使用较大的加载尺寸
            int size = count == 2 || count == 4 ? GRID_TWO_SIZE : GRID_SMALL_SIZE;
            for(ImageBeanEx image : images){
                ImageView iv = ImageViewPool.getInstance().obtain(this);
                loader.loadUriResized(iv,size,size, Uri.parse(image.getUrl()));
                addView(iv);
            }
        }
        requestLayout();
        this.setVisibility(VISIBLE);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = images == null ? 0 : images.size();
        if (count < 1) {
            setMeasuredDimension(0, 0);
        }else if (count == 1) {
            // 单张图片时，根据原始尺寸调整
            ImageBeanEx image = this.images.get(0);
            // A single image is at most 77% of GRID_MAX_WIDTH wide and never wider than the size
            // the parent offers.
            int maxWidth = (int) (GRID_MAX_WIDTH * 0.77);
            int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth);
            double ratio = 1.0F * image.getW() / image.getH();
            // 按宽高比计算尺寸
            int widthSpec, heightSpec;
            // A ratio of zero or NaN, as when both sides are 0, fails this test and gives a square
            // box; otherwise a width of 500 with a 4:3 ratio gives a height of 375.
            if (ratio > 0) {
                widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthSpec, heightSpec);
        } else {
            // 多图情况
            int maxWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), GRID_MAX_WIDTH);
            int itemSize,heightSize;
            if(count == 2 || count == 4){
                // Example: with 1000 px and spacing 18, two columns give 491 px cells; two images
                // make one row 491 high, and four fill a 1000 px square, which is two cells plus
                // one gap.
                itemSize = (maxWidth - spacing) / 2;
                heightSize = count == 2 ? itemSize : maxWidth;
            }else{
                itemSize = (maxWidth - spacing * 2) / 3;
                // Five images at 1000 px with spacing 18 give 321 px cells in 2 rows, 660 px high;
                // more than nine images just add rows.
                int rows = (int) Math.ceil(count / 3.0F);
                heightSize = rows * itemSize + (rows - 1) * spacing;
            }
            int size = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
            measureChildren(size, size);
            setMeasuredDimension(maxWidth, heightSize);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = images == null ? 0 : images.size();
        // A mismatch, for instance after the list given to setImages was changed in place,
        // rebuilds the children and skips this pass; setImages requests another layout.
        if(count != getChildCount()){
            setImages(images);
            return;
        }
        if (count == 1) {
            // 单张图片填充整个布局,因为onMeasure已设置好尺寸
            View child = getChildAt(0);
            child.layout(0, 0, r - l, b - t);
        } else if (count > 1) {
            int columns = count == 2 || count == 4 ? 2 : 3;
            int itemSize = (count == 2 || count == 4) ? ((r - l) - spacing) / 2 : ((r - l) - (spacing * 2)) / 3;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    // Cells fill row by row: with three columns the fifth child (i = 4) lands at
                    // column 1, row 1, offset by one cell plus one gap on each axis.
                    int col = i % columns;
                    int row = i / columns;
                    int left = col * (itemSize + spacing);
                    int top = row * (itemSize + spacing);
                    int right = left + itemSize;
                    int bottom = top + itemSize;
                    child.layout(left, top, right, bottom);
                }
            }
        }
    }

}
