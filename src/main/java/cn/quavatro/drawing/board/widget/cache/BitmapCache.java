/*
 * Holds an off-screen ARGB_8888 bitmap with its own canvas and paint, and tracks whether anything
 * has been drawn into it. Getting the canvas marks the cache as filled. clearCanvas wipes the
 * pixels and marks it empty. The bitmap is handed out only while it is marked filled and not
 * recycled.
 */
package cn.quavatro.drawing.board.widget.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapCache {

    /**
     * Set by getCanvas and reset by clearCanvas, so true means the canvas was handed out since the
     * last clear.
     */
    private boolean cache;

    private final Bitmap bitmap;
    private final Canvas canvas;
    private final Paint paint;


    /**
     * 创建缓存画布
     */
    public BitmapCache(int width, int height){
        //透明背景
        bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    public Bitmap getCacheBitmap(){
        // Returns null while empty or after destory has recycled the bitmap.
        return isCache()?bitmap:null;
    }

    public boolean isCache(){
        return cache && !bitmap.isRecycled();
    }



    /**
     * 释放内存
     */
    public void destory(){
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    /**
     * 清理画布
     */
    public void clearCanvas(){
        // Nothing was handed out since the last clear, so the bitmap is left as it is.
        if(!cache){
            return;
        }
        // CLEAR sets every pixel to transparent. The mode is then left at SRC, so later drawing
        // with getPaint replaces pixels instead of blending.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        cache = false;
    }

    public Paint getPaint(){
        return paint;
    }


    /**
     * 标记为已经修改，bitmap为绘制后的结果
     */
    public Canvas getCanvas(){
        cache = true;
        return canvas;
    }
}
