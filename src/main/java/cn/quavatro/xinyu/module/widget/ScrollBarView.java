/*
 * A passive scroll indicator that draws a rounded track inside its padding and a rounded thumb
 * over it. barRate sets the thumb length as a fraction of the track, progress sets where the thumb
 * sits, and both are clamped to [0,1]. onDraw reads only the stored fields, so the setters just
 * store a value and post a redraw. The nested Helper listens to a RecyclerView's horizontal
 * scrolling and turns it into those two values, holding the view through a weak reference.
 */
package cn.quavatro.xinyu.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class ScrollBarView extends View {


    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set from the padded size in onSizeChanged and left empty until then, which suppresses
     * drawing.
     */
    public final RectF trackBounds =new RectF();
    /**
     * Rebuilt on every onDraw from the track, barRate and progress.
     */
    public final RectF thumbBounds =new RectF();
    public int trackColor;
    public int thumbColor;
    public float barRate;
    public float progress;

    public ScrollBarView(Context context) {
        super(context);
        init(context, null);
    }

    public ScrollBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScrollBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, @Nullable AttributeSet attrs) {
        paint.setStyle(Paint.Style.FILL);
        // Defaults are a half-length thumb, a translucent grey track and a dark grey thumb.
        barRate=0.5f;
        trackColor=0x88CCCCCC;
        thumbColor=0xFF444444;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(!trackBounds.isEmpty()){
            // Half the shorter side makes the track pill-shaped. The thumb reuses this radius so
            // its ends match the track.
            float radius=Math.min(trackBounds.width(),trackBounds.height())/2;
            paint.setColor(trackColor);
            canvas.drawRoundRect(trackBounds,radius,radius,paint);
            // the thumb runs along the longer side of the track
            if(trackBounds.width()>trackBounds.height()){
                float barLength=trackBounds.width()*barRate;
                // The thumb travels over the track length minus its own length. For example, track
                // 200 and barRate 0.25 give a 50 long thumb, and progress 0.5 puts its left edge
                // 75 past the track's left edge.
                thumbBounds.set(trackBounds.left+(trackBounds.width()-barLength)*progress,trackBounds.top,0,trackBounds.bottom);
                // The right edge is passed as 0 above and fixed here, so the thumb is exactly
                // barLength wide.
                thumbBounds.right=thumbBounds.left+barLength;
            }else{
                float barLength=trackBounds.height()*barRate;
                // This is the vertical case of the same travel formula. A 300-tall track with
                // barRate 0.5 gives a 150 thumb, and progress 1 puts its top 150 below the track
                // top.
                thumbBounds.set(trackBounds.left,trackBounds.top+(trackBounds.height()-barLength)*progress,trackBounds.right,0);
                thumbBounds.bottom=thumbBounds.top+barLength;
            }
            paint.setColor(thumbColor);
            canvas.drawRoundRect(thumbBounds,radius,radius,paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        trackBounds.set(getPaddingLeft(),getPaddingTop(),w-getPaddingRight(),h-getPaddingBottom());
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolors the track only, not the view background. An unchanged color skips the redraw.
        if(color!=trackColor){
            trackColor = color;
            postInvalidate();
        }
    }

    public void setBarRate(float barRate) {
        // At 1 the thumb fills the track, so progress no longer moves it.
        this.barRate = Math.max(0,Math.min(1,barRate));
        postInvalidate();
    }

    public void setColor(int color) {
        if(color!=thumbColor){
            thumbColor = color;
            postInvalidate();
        }
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0,Math.min(1,progress));
        postInvalidate();
    }

    /**
     * Registers itself on the RecyclerView in the constructor. release only clears the weak
     * reference, and after that onScrolled returns early.
     */
    public static class Helper extends RecyclerView.OnScrollListener{

        public final WeakReference<ScrollBarView> viewRef;

        public Helper(@NonNull ScrollBarView view, RecyclerView recyclerView) {
            viewRef=new WeakReference<>(view);
            if(recyclerView!=null){
                recyclerView.addOnScrollListener(this);
            }
        }

        public void release(){
            viewRef.clear();
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            ScrollBarView view=viewRef.get();
            if(view!=null){
                // contentWidth is the visible width and width is the full horizontal scroll range.
                // Only horizontal values are used, so dy has no effect.
                int contentWidth=recyclerView.getMeasuredWidth(),width=recyclerView.computeHorizontalScrollRange();
                // With 400 visible and a 1000 range, barRate is 400*0.92/1000 = 0.368, and offset
                // 300 gives progress 300/600 = 0.5. When the content fits, the bar fills the track
                // and progress is 0.
                view.setBarRate(contentWidth>=width?1:contentWidth*0.92f/width);
                view.setProgress(width>contentWidth?1f*recyclerView.computeHorizontalScrollOffset()/(width-contentWidth):0);
            }
        }
    }


}
