/*
 * Frame layout that draws a Scene of layers behind its children, fitted to the padded box at the
 * scene's aspect ratio and centered. onMeasure computes the offsets, card rectangle, scene scale
 * and rounded clip, and dispatchDraw uses them to translate, draw a shadowed card, clip and draw
 * the scene. Touches reach a GestureDetector only after a LayerListener is set; taps and long
 * presses are mapped back through the same offsets to find a layer and report "click" or
 * "longClick". An optional VIP badge is drawn over the children.
 */
package cn.quavatro.drawing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.ref.WeakReference;

import app.resources.AppContext;
import app.display.DisplayUtils;
import app.icon.PathIcon;
import app.drawing2.Layer;
import app.drawing2.LayerListener;
import app.manager.ServiceLocator;
import app.router.UrlRouter;
import app.scene.Scene;
import textlayout.SvgDecoder;
import app.geometry.DensityUtil;

/**
 * 绘图扩展视图, 提供了绘图管理器、点击监听器.
 */
public class DrawingExtendView extends FrameLayout implements Scene.InvalidateListener, GestureDetector.OnGestureListener{

  public final Scene layerManager=new Scene();
  /**
   * Held weakly so this view does not keep the listener reachable; null until a listener is set.
   */
  public WeakReference<LayerListener> layerTouchListener;
  public GestureDetector gestureDetector;
  /**
   * Card area in content coordinates, set by onMeasure; empty when neither the scene nor
   * defaultRatio gives a shape.
   */
  public final RectF contentRect = new RectF();

  public float radius;
  public Paint shadowPaint;
  /**
   * Centering offsets inside the padded box, reset on every measure and reused to map touches.
   */
  public float offsetX,offsetY;
  /**
   * Width/height ratio used to size the card before the scene has a size; values of 0 or less turn
   * it off.
   */
  public float defaultRatio=-1;

  /**
   * Rounded clip in content coordinates; null when radius is under 0.1 or the scene has no size.
   */
  public Path clipPath;

  public DrawingExtendView(@NonNull Context context) {
    super(context);
    initView(context, null);
  }

  public DrawingExtendView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  public DrawingExtendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context, attrs);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public DrawingExtendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context, attrs);
  }

  public final Layer findItemAt(MotionEvent event){
    Layer item=null;
    if(!layerManager.hasSize()){
      return null;
    }

    // Undoes the draw translation, e.g. event x 120 with left padding 10 and offsetX 30 gives 80.
    float x=event.getX() - getPaddingLeft() - offsetX;
    float y=event.getY() - getPaddingTop() - offsetY;

    //根据坐标获取 Layer
    item=layerManager.layerAt(x, y);
    return item;
  }

  public Scene getLayerManager() {
    return layerManager;
  }

  public final void initView(Context context, @Nullable AttributeSet attrs){
    //硬件加速 Android 9.0 及以上直接硬件加速否则使用软件绘制 Region
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // Default card and shadow colors, used when the attributes are absent; a color of 0 turns the
    // card or the shadow off.
    int bg=0xfffafafa;
    int shadow=0x22121212;

    if(attrs!=null){
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DrawingExtendView);

      radius=array.getDimensionPixelSize(R.styleable.DrawingExtendView_dev_radius, 0);
      bg=array.getColor(R.styleable.DrawingExtendView_dev_color, bg);
      shadow=array.getColor(R.styleable.DrawingExtendView_dev_shadow_color, shadow);

      array.recycle();
    }

    if(bg !=0){
      shadowPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
      shadowPaint.setStyle(Paint.Style.FILL);
      shadowPaint.setColor(bg);

      // Blur follows the right/bottom padding, capped at 5dp, times 0.6, e.g. padding 4px gives
      // 2.4px. The shadow is shifted down-right by 18% and 30% of the blur.
      float blur=Math.min(Math.min(getPaddingRight(), getPaddingBottom()), DisplayUtils.dp2px(5))*0.6f;

      if(blur > 0 && shadow !=0){
        shadowPaint.setShadowLayer(blur, blur*0.18f, blur*0.30f, shadow);
      }
    }
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    // Only translates and draws the card when a scene or default ratio gives it a size; otherwise
    // only the children are drawn.
    if(layerManager.hasSize() || defaultRatio > 0){
      int saved=canvas.save();

      // Moves the origin to the card's top-left, so contentRect, clipPath and the scene all share
      // content coordinates.
      canvas.translate(offsetX + getPaddingLeft(), offsetY + getPaddingTop());

      //绘制场景阴影
      if(shadowPaint!=null && !contentRect.isEmpty()) {
        // Drawn before the clip, so the shadow can spread outside the rounded area.
        canvas.drawRoundRect(contentRect, radius, radius, shadowPaint);
      }

      //限制绘制区域
      if(clipPath!=null){
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
      }

      //绘制场景
      if(layerManager.hasSize()) {
        layerManager.draw(canvas, true);
      }
      // Restoring here keeps the children free of the translation and the clip.
      canvas.restoreToCount(saved);
    }

    super.dispatchDraw(canvas);

    if(vipMarkVisible){
      // Puts the badge one more padding in from the card's top-left corner.
      canvas.translate(offsetX + getPaddingLeft()*2, offsetY + getPaddingTop()*2);
      ServiceLocator.get(VipMark.class).draw(canvas);
    }

  }

  public LayerListener getLayerTouchListener() {
    return layerTouchListener == null ? null : layerTouchListener.get();
  }

  public float getOffsetX() {
    return offsetX;
  }

  public float getOffsetY() {
    return offsetY;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    layerManager.attach(this);
  }

  @Override
  public void onDetachedFromWindow() {
    layerManager.detach();
    super.onDetachedFromWindow();
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // The result is ignored because onTouchEvent always returns true, so tap and long-press
    // callbacks still arrive.
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {

  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    Layer item=findItemAt(e);
    boolean hit = item !=null;

    // A hit consumes the tap. If the listener returns false for "click", the layer's link, when
    // non-empty, is opened through the URL router.
    if(hit){
      LayerListener listener=layerTouchListener.get();
      if(listener!=null && !listener.onValueChanged(item, "click")){
        //通过事件路由跳转
        if(!TextUtils.isEmpty(item.getData().getLink())){
          UrlRouter.getInstance().handle(getContext(), getContext(), item.getData().getLink());
        }
      }
    }

    return hit;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    // A long press is only reported to the listener and never routes a link.
    Layer item=findItemAt(e);
    if(item !=null){
      LayerListener listener=layerTouchListener.get();
      if(listener!=null){
        listener.onValueChanged(item, "longClick");
      }
    }
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Takes the spec sizes whatever their mode, so the view always fills the offered size.
    int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    int viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

    int contentWidth=viewWidth - getPaddingLeft() - getPaddingRight();
    int contentHeight=viewHeight - getPaddingTop()-getPaddingBottom();

    offsetX=offsetY=0;

    int tempContentWidth=contentWidth;
    int tempContentHeight=contentHeight;

    boolean initSceneSize=false;

    if(layerManager.hasSize()) {
      initSceneSize=true;

      contentWidth = tempContentWidth;
      contentHeight = tempContentHeight;

      // Scene aspect ratio from its width and content height.
      float ratio = layerManager.getWidth() * 1.0f / layerManager.getContentHeight();
      // If the box is wider than the scene, the height fills and the card is centered
      // horizontally, e.g. a 400x200 box with ratio 1 gives width 200 and offsetX 100. Otherwise
      // the width fills and the card is centered vertically.
      if (tempContentWidth * 1.0f / tempContentHeight > ratio) {
        contentWidth = (int) (tempContentHeight * ratio);
        offsetX = (tempContentWidth - contentWidth) / 2f;
        contentRect.set(0, 0, contentWidth, tempContentHeight);
      } else {
        contentHeight = (int) (tempContentWidth / ratio);
        offsetY = (tempContentHeight - contentHeight) / 2f;
        contentRect.set(0, 0, tempContentWidth, contentHeight);
      }
      //设置圆角
      clipPath=radius < 0.1 ? null: DensityUtil.createRoundRectPath(contentWidth, contentWidth / ratio, new float[]{radius, radius, radius, radius});
    }else{
      clipPath=null;
      // Without a scene, the same fit with defaultRatio only sizes the shadow card.
      if(defaultRatio > 0) {
        if (tempContentWidth * 1.0f / tempContentHeight > defaultRatio) {
          contentWidth = (int) (tempContentHeight * defaultRatio);
          offsetX = (tempContentWidth - contentWidth) / 2f;
          contentRect.set(0, 0, contentWidth, tempContentHeight);
        } else {
          contentHeight = (int) (tempContentWidth / defaultRatio);
          offsetY = (tempContentHeight - contentHeight) / 2f;
          contentRect.set(0, 0, tempContentWidth, contentHeight);
        }
      }else{
        contentRect.setEmpty();
      }
    }

    if(initSceneSize) {
      // Scale turns scene width units into pixels, e.g. scene width 1000 fitted into 500px gives
      // 0.5.
      layerManager.setScale(contentWidth * 1.0f / layerManager.getWidth());
    }

    setMeasuredDimension(viewWidth, viewHeight);

  }

  public void setDefaultRatio(float defaultRatio) {
    this.defaultRatio = defaultRatio;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Gestures are routed only for a single pointer with a detector and a live listener; the event
    // is consumed either way.
    if(event.getPointerCount()==1 && gestureDetector != null && layerTouchListener.get()!=null) {
      gestureDetector.onTouchEvent(event);
    }else{
      super.onTouchEvent(event);
    }
     return true;
  }

  /**
   * 设置点击监听器
   */
  public void setLayerTouchListener(LayerListener listener) {
    // Passing null clears both the detector and the listener, which turns gesture handling off.
    gestureDetector = listener ==null ?null: new GestureDetector(getContext(), this);
    this.layerTouchListener = listener ==null ?null: new WeakReference<>(listener);
  }

  public boolean vipMarkVisible=false;

  public void setVIPMarkVisible(boolean visible){
    // Redraws only on a real change; postInvalidate may be called from any thread.
    if(this.vipMarkVisible != visible){
      this.vipMarkVisible = visible;
      postInvalidate();
    }
  }

  /**
   * Badge decoded from the raw vip SVG resource for each new instance and sized to a 22dp square.
   */
  public static class VipMark{
    public final PathIcon svgDocument;
    public final Paint paint;

    {
      Context context= AppContext.get();
      SvgDecoder decoder = ServiceLocator.get(SvgDecoder.class);
      svgDocument = decoder.decode(context.getResources().openRawResource(R.raw.vip));

      int size=DisplayUtils.dp2px(22);

      paint=new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.FILL);

      svgDocument.setSize(size, size);

    }

    public void draw(Canvas canvas){
      // Fills each path segment with its own color, reusing one paint.
      for (int i = 0, size= svgDocument.getSegments().size(); i < size; i++) {
        PathIcon.Segment item=svgDocument.getSegments().get(i);
        paint.setColor(item.getFillColor());
        canvas.drawPath(item.getPath(), paint);
      }
    }

  }

}
