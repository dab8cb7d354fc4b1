/*
 * Custom view that picks a colour in HSV. A square on the left sets saturation along x and value
 * along y, and a thin vertical strip on the right sets hue. The colour state lives in mHue, mSat
 * and mVal. setColor and touch drags write those fields, updateButtonPoint and the MOVE branch
 * turn them into handle positions, and getColor rebuilds an opaque colour from them. onSizeChanged
 * must run before anything is drawn: it lays out both rectangles and drops the cached gradient
 * bitmaps, which onDraw then recreates lazily. Every drag step reports the new colour to a weakly
 * held listener.
 */
package cn.quavatro.xinyu.ui.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.quavatro.base.utills.SystemUtil;

import java.lang.ref.WeakReference;

/**
 * 文件描述：手绘面板取色器 色相 饱和度 亮度
 */
public class ColorPickerView extends View {
    private final static int MODE_HUE=0x01;//选择色相
    private final static int MODE_SAT_VAL=0x02;//选择饱和度和亮度

    /**
     * The listener is held weakly, so the caller must keep its own strong reference, or callbacks
     * silently stop once the listener is collected.
     */
    private WeakReference<ColorPickerListener> mListenerReference;//颜色选取回调

    /**
     * -1 means no drag is in progress; otherwise the value is MODE_HUE or MODE_SAT_VAL.
     */
    private int mTouchMode=-1;//根据DOWN时的坐标,判断需要调整哪一个颜色
    /**
     * Hue is in degrees, 0..360, and saturation and value are in 0..1. These three fields are the
     * only colour state.
     */
    private float mHue = 360;
    private float mSat;
    private float mVal;

    private float mLastHue = -1;//上一次取色的色相值,若修改,则重新生成,否则使用缓存
    private Bitmap mValBackgroundCache;//饱和度和亮度的缓存bitmap
    private Bitmap mHueBackgroundCache;//色相的缓存bitmap

    private final RectF mValBackgroundRect = new RectF();//饱和度和亮度渐变色区域
    private final RectF mHueBackgroundRect = new RectF();//色相渐变色区域

    private final PointF mValButtonPoint = new PointF();//饱和度和亮度选择小圆点圆心
    private final PointF mHueButtonPoint = new PointF(); //色相选择小圆点圆心

    private int mPointColor;//选择圆点的默认颜色
    private int mPointRadius;//选择圆点的半径

    private int mPanelSpace;//面板四周的留白
    private int mHueWidth;//色相渐变条宽度

    private Paint mPaint;

    public ColorPickerView(Context context) {
        super(context);
        init(context,null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * All sizes come from one 6dp unit. For example, 18px gives a handle radius of 18, a 36px
     * margin on every side and a 9px hue strip.
     */
    private void init(Context context,AttributeSet attrs) {
        int size = SystemUtil.dip2px(context, 6.0F);
        mPointRadius = size;
        mPanelSpace = size*2;
        mHueWidth = size/2;
        mPointColor = Color.WHITE;
        // Starting at white sets hue 0, saturation 0 and value 1. The rectangles are still empty
        // here, so the handles are placed later, in onSizeChanged.
        setColor(Color.WHITE);
    }

    public ColorPickerListener getListener(){
        return mListenerReference==null? null:mListenerReference.get();
    }

    public void setListener(ColorPickerListener listener){
        mListenerReference = new WeakReference<>(listener);
    }

    /**
     * 更新色
     */
    public void setColor(int color) {
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        float[] hsv = new float[3];
        Color.RGBToHSV(red, green,blue, hsv);
        this.mHue = hsv[0];
        this.mSat = hsv[1];
        this.mVal = hsv[2];
        // Before the first layout, updateButtonPoint returns false and no redraw is requested. The
        // stored HSV values are applied when onSizeChanged runs.
        if(updateButtonPoint()){
            invalidate();
        }
    }

    /**
     * 获取当前颜色
     */
    public int getColor(){
        // Alpha is always forced to 255.
        return Color.HSVToColor(255, new float[]{mHue, mSat, mVal});
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees both bitmaps; onDraw recreates them if the view is drawn again.
        releaseBackgroundCaches();
        super.onDetachedFromWindow();
    }
    //--------------------------------------------事件和绘制--------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getPointerCount()!=1){//多指触摸没有意义,让父容器感知触摸事件,可能需要滚动
            return false;
        }
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                // The target is chosen once per gesture from the DOWN position, so a drag that
                // wanders off the strip keeps adjusting hue until UP or CANCEL.
                this.mTouchMode = getTouchMode(event.getX(),event.getY());
                //确定了触摸对象则消费事件
                return mTouchMode>=1;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if(mTouchMode==MODE_HUE){
                    // The handle is clamped to the strip, and hue is read inverted so that the top
                    // is 360 and the bottom 0. For example, on a 200px strip with y 50px below the
                    // top, hue is 360 - 90 = 270.
                    mHueButtonPoint.y = Math.max(mHueBackgroundRect.top, Math.min(mHueBackgroundRect.bottom, event.getY()));
                    mHue = 360-((mHueButtonPoint.y-mHueBackgroundRect.top)*360/mHueBackgroundRect.height());
                }else if(mTouchMode==MODE_SAT_VAL){
                    // Both coordinates are clamped to the square. Saturation rises left to right
                    // and value falls top to bottom; for example, width 400 and x 100px from the
                    // left gives saturation 0.25.
                    mValButtonPoint.x = Math.max(mValBackgroundRect.left, Math.min(mValBackgroundRect.right, event.getX()));
                    mValButtonPoint.y = Math.max(mValBackgroundRect.top, Math.min(mValBackgroundRect.bottom, event.getY()));
                    mSat = 1f/mValBackgroundRect.width()*(mValButtonPoint.x-mValBackgroundRect.left);
                    mVal = 1-(1f/mValBackgroundRect.height()*(mValButtonPoint.y-mValBackgroundRect.top));
                }
                ColorPickerListener listener = getListener();
                if(listener!=null){
                    listener.onColorChanged(getColor());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing the mode hides the hue halo on the next draw.
                this.mTouchMode=-1;
                invalidate();
                break;
            // Any other action is consumed.
            default:
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //区域尚未初始化
        if(mValBackgroundRect.isEmpty() || mHueBackgroundRect.isEmpty()){
            return;
        }

        //绘制饱和度和亮度
        initValBackground(this.mHue);
        if(mValBackgroundCache!=null){
            //在画板上的点是确定的,即 画布上的位置和实际对应的bitmap位置大小一致,则可以直接使用RectF而不是Rect
            canvas.drawBitmap(mValBackgroundCache,null, mValBackgroundRect,null);
        }
        //绘制色相
        initHueBackground();
        if(mHueBackgroundCache!=null){
            canvas.drawBitmap(mHueBackgroundCache, null, mHueBackgroundRect, null);
        }

        Paint paint = getPaint();
        paint.setShader(null);
        paint.setColor(mPointColor);//绘制两个选择小圆点
        // The shadow radius is half the handle radius, drawn in a slightly darker shade of the
        // handle colour. It is reset right after the handles are drawn, so the halo is drawn
        // without it.
        paint.setShadowLayer(mPointRadius/2f, 0f,0f, getDarkerColor(mPointColor));
        canvas.drawCircle(mHueButtonPoint.x,mHueButtonPoint.y,mPointRadius,paint);
        canvas.drawCircle(mValButtonPoint.x,mValButtonPoint.y,mPointRadius,paint);
        paint.setShadowLayer(0f, 0f,0f, 0);

        if(this.mTouchMode==MODE_HUE){
            paint.setShader(null);
            // Keeps the handle colour's RGB but sets its alpha to 0x50, drawing a translucent ring
            // of twice the handle radius around the hue handle.
            paint.setColor(0x50000000|(0x00FFFFFF&mPointColor));//拖动色相时绘制半透明光圈
            canvas.drawCircle(mHueButtonPoint.x,mHueButtonPoint.y,mPointRadius*2,paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The padding getters already include mPanelSpace. The square ends five handle radii
        // before the right padding edge. The hue strip, of width mHueWidth, is centred two radii
        // before that edge, which leaves room for the handles to overhang both areas.
        mValBackgroundRect.set(getPaddingLeft(), getPaddingTop(), (w-getPaddingRight())-(mPointRadius*5), h-getPaddingBottom());
        mHueBackgroundRect.set((w-getPaddingRight())-(mPointRadius*2)-(mHueWidth/2), getPaddingTop(), (w-getPaddingRight())-(mPointRadius*2)+(mHueWidth/2), h-getPaddingBottom());
        // The old bitmaps no longer match the new rectangle sizes, so they are rebuilt on the next
        // draw.
        releaseBackgroundCaches();
        updateButtonPoint();
    }

    private void releaseBackgroundCaches(){
        if(mHueBackgroundCache!=null && !mHueBackgroundCache.isRecycled()){
            mHueBackgroundCache.recycle();
        }
        mHueBackgroundCache = null;
        if(mValBackgroundCache!=null && !mValBackgroundCache.isRecycled()){
            mValBackgroundCache.recycle();
        }
        mValBackgroundCache = null;
    }

    /**
     * 更新小圆点的中心位置
     * @return true 位置已更新,需要绘制出来,false矩形区域没有初始化
     */
    private boolean updateButtonPoint(){
        if(!mValBackgroundRect.isEmpty()&&!mHueBackgroundRect.isEmpty()) {
            // Saturation maps to x and (1 - value) maps to y, so white (saturation 0, value 1)
            // sits at the top-left corner.
            mValButtonPoint.set(mValBackgroundRect.left + (mSat * mValBackgroundRect.width()), ((1 - mVal) * mValBackgroundRect.height()) + mValBackgroundRect.top);
            // Hue maps to height inverted: 360 at the top and 0 at the bottom. For example, hue 90
            // on a 200px strip sits 200 - 50 = 150px below the top.
            mHueButtonPoint.set(mHueBackgroundRect.centerX(), mHueBackgroundRect.height()-(mHueBackgroundRect.height()*mHue/360f)+mHueBackgroundRect.top);
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);//没有测量模式则为布局控件宽度,有测量模式即控件宽度,由父容器决定
        int height;
        if(MeasureSpec.getMode(heightMeasureSpec)==MeasureSpec.EXACTLY){
            height = MeasureSpec.getSize(heightMeasureSpec);
        }else{
            // Without an exact height, the height becomes 0.32 of the content width plus vertical
            // padding. For example, width 1000 with 36px total padding per side gives 928 * 0.32 +
            // 72 = 368 after truncation.
            height = (int) ((width - getPaddingLeft()-getPaddingRight())*0.32+getPaddingTop()+getPaddingBottom());
        }
        setMeasuredDimension(width,height);
    }

    /**
     * 如果需要刷新饱和度and亮度的背景,则生成新的bitmap
     * @param hue value，范围：[0,360]
     */
    private void initValBackground(float hue) {
        if(mValBackgroundCache!=null&&hue==mLastHue){
            return;//没有改变色相,没必要重新渲染
        }
        mLastHue = hue;
        if(mValBackgroundCache!=null && !mValBackgroundCache.isRecycled()){
            mValBackgroundCache.recycle();
        }
        mValBackgroundCache = Bitmap.createBitmap((int)mValBackgroundRect.width(), (int)mValBackgroundRect.height(), Bitmap.Config.ARGB_8888);//申请饱和度和亮度的缓存
        Canvas canvas = new Canvas(mValBackgroundCache);
        // The two gradients are multiplied: white-to-black vertically and white-to-pure-hue
        // horizontally. The top-left is white, the top-right is the pure hue, and the whole bottom
        // edge is black, which matches the saturation and value mapping in the touch code.
        int hueColor = Color.HSVToColor(new float[]{hue,1f,1f});
        //生成叠加着色器,return a shader that composites two other shaders together(非混合模式，是混合叠加)
        ComposeShader composeShader = new ComposeShader(
                new LinearGradient(0,0,0,mValBackgroundRect.height(),Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP),  //垂直渐变色,从top->bottom
                new LinearGradient(0,0,mValBackgroundRect.width(),0,Color.WHITE, hueColor, Shader.TileMode.CLAMP), //水平渐变色,从left->right
                PorterDuff.Mode.MULTIPLY);//混合模式,乘法　
        Paint paint = new Paint();
        paint.setShader(composeShader);
        RectF rect = new RectF(0,0,mValBackgroundRect.width(),mValBackgroundRect.height());
        // Only this bitmap has rounded corners, with a radius of 0.6 times the handle radius.
        canvas.drawRoundRect(rect, mPointRadius*0.6f,mPointRadius*0.6f,paint);//圆角半径
    }

    /**
     * 生成色相渐变色缓存,只需要加载一次
     */
    private void initHueBackground(){
        if(mHueBackgroundCache!=null){
            return;//色相只需要生成一次
        }
        mHueBackgroundCache = Bitmap.createBitmap((int)mHueBackgroundRect.width(), (int)mHueBackgroundRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mHueBackgroundCache);
        // There is one colour per pixel row, with the row count rounded. A 200.4px strip gives 200
        // rows, stepping hue down from 360 by 1.8 degrees per row.
        int maxHueItem = (int)(mHueBackgroundRect.height()+0.5f);
        int[] color = new int[maxHueItem];
        float h = 360f;
        for (int i = 0; i < color.length; i++, h -= 360f / (maxHueItem)) {
            color[i] = Color.HSVToColor(new float[]{h,1,1});
        }
        Paint paint = new Paint();
        paint.setStrokeWidth(0);//一像素宽度
        for (int i = 0; i < color.length;i++) {//绘制色相item
            paint.setColor(color[i]);
            // Each row is drawn as a horizontal line whose x end is the strip height. That runs
            // past the narrow bitmap's right edge, and the canvas clips it to the strip width.
            canvas.drawLine(0, i , mHueBackgroundRect.height(), i ,paint);
        }
    }

    //判断选中的画板
    private int getTouchMode(float x,float y){
        // Each hit area grows by twice the handle radius on every side. The hue strip is tested
        // first, so where the enlarged areas overlap, the strip wins.
        float span = mPointRadius*2;//加大点击范围
        if(x>mHueBackgroundRect.left-span && x<mHueBackgroundRect.right+span &&//色相的生效范围
                y>mHueBackgroundRect.top - span && y<mHueBackgroundRect.bottom+span){
            return MODE_HUE;
        }
        if(x>mValBackgroundRect.left-span && x<mValBackgroundRect.right+span &&
                y>mValBackgroundRect.top-span && y<mValBackgroundRect.bottom+span){
            return MODE_SAT_VAL;
        }
        return -1;
    }

    private int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Raises saturation and lowers value by 0.1 each. For the default white handle this gives
        // HSV (0, 0.1, 0.9).
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        return Color.HSVToColor(hsv);
    }

    private Paint getPaint(){
        if(mPaint==null){
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
        }
        return mPaint;
    }
    /**
     * Each padding getter adds mPanelSpace to the view's own padding, so every layout calculation
     * here, onMeasure included, reserves that margin automatically.
     */
    @Override
    public int getPaddingLeft() {
        return super.getPaddingLeft()+mPanelSpace;
    }

    @Override
    public int getPaddingTop() {
        return super.getPaddingTop()+mPanelSpace;
    }

    @Override
    public int getPaddingRight() {
        return super.getPaddingRight()+mPanelSpace;
    }

    @Override
    public int getPaddingBottom() {
        return super.getPaddingBottom()+mPanelSpace;
    }

    /**
     * Called on every drag step with the full, opaque colour.
     */
    public interface ColorPickerListener{
        void onColorChanged(int color);
    }
}
