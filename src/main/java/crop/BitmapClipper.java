package crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片裁剪器
 */
public class BitmapClipper {
    public final Bitmap source;
    public final int fillColor;
    public final Path clipPath=new Path();
    public final RectF clipBounds=new RectF();
    public final Rect srcRect=new Rect();
    public final Paint paint= new Paint(Paint.ANTI_ALIAS_FLAG);

    public BitmapClipper(Bitmap input) {
        this(input,0);
    }

    public BitmapClipper(Bitmap input, int backgroundColor) {
        this.source=input;
        // Zero maps to white, so crop always paints a background; RGB_565 output has no alpha
        // channel anyway.
        this.fillColor = backgroundColor==0?Color.WHITE:backgroundColor;
    }

    /**
     * 裁剪
     *
     * @param shape       形状
     * @param inset       内缩大小
     * @param shapeRadius 外圆角大小
     * @return 图片
     */
    public Bitmap crop(float[] shape, float inset, float shapeRadius) throws Exception{
        if(source==null||source.isRecycled()){
            throw new Exception("无效的Bitmap!");
        }
        if(shape==null||shape.length!=4){
            throw new Exception("无效的裁剪区域!");
        }
        // 重置路径
        clipPath.reset();

        // 创建区域
        clipBounds.set(source.getWidth() * shape[0], source.getHeight() * shape[1],0,0);
        clipBounds.right = clipBounds.left + (source.getWidth() * shape[2]);
        clipBounds.bottom = clipBounds.top + (source.getHeight() * shape[3]);

        // 内缩区域
        float maxLineLength=Math.min(clipBounds.width(), clipBounds.height());
        if(inset>0.0f){
            // The inset applies to both sides and is capped so at least one pixel of the region's
            // shorter side remains, measured before insetting.
            inset=Math.max(0.0f,Math.min(inset,(maxLineLength-1.0f)/2.0f));
            clipBounds.inset(inset,inset);
        }
        if(shapeRadius>0.0f){
            shapeRadius=Math.min(shapeRadius,maxLineLength);
            clipPath.addRoundRect(clipBounds,shapeRadius,shapeRadius,Path.Direction.CW);
        }else{
            clipPath.addRect(clipBounds, Path.Direction.CW);
        }
        // 偏移路径适应画布大小
        clipPath.offset(-clipBounds.left,-clipBounds.top);
        // 设置源区域
        srcRect.set((int)clipBounds.left,(int) clipBounds.top,(int) clipBounds.right,(int)clipBounds.bottom);
        return render(srcRect,clipPath,paint,fillColor);
    }

    /**
     * 渲染绘制图片
     *
     * @param origin          原图中的源区域
     * @param path            绘制路径
     * @param paint           绘制画笔
     * @param backgroundColor 填充背景色
     * @return 渲染之后的Bitmap
     */
    public Bitmap render(Rect origin, Path path, Paint paint, int backgroundColor) {
        // clipBounds is reused as the destination rect. Because these fields are shared, one
        // clipper handles one crop at a time.
        clipBounds.set(0,0,origin.width(),origin.height());
        Bitmap result = Bitmap.createBitmap(origin.width(), origin.height(), Bitmap.Config.RGB_565);
        //获取画面
        Canvas canvas = new Canvas(result);
        // 设置背景色
        if(backgroundColor!=Color.TRANSPARENT) {
            canvas.drawColor(backgroundColor);
        }
        // 裁剪
        canvas.clipPath(path);
        // 绘制
        canvas.drawBitmap(source, origin, clipBounds, paint);
        return result;
    }
}
