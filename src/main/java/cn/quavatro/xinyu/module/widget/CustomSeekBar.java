/*
 * Draws a horizontal seek bar on the canvas: a track line, the stretch up to the current progress
 * in progressColor, and a circular thumb that grows and gains a halo while touched. Touch x
 * positions go through positionToProgress, which maps them onto 0..max. Progress updates on move
 * and release and is reported through OnSeekBarChangeListener. The track ends depend on the
 * padding and the measured width, and updateTrackBounds recomputes them both on each draw and at
 * touch-down. setProgress clamps values set from code and does not notify the listener.
 */
package cn.quavatro.xinyu.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.display.DisplayUtils;

public class CustomSeekBar extends View {

    /**
     * onTouchEvent calls these in this order: start on ACTION_DOWN; progress changes on each move
     * that changes the value; one more progress call on ACTION_UP even if the value is unchanged;
     * then stop on ACTION_UP or ACTION_CANCEL.
     */
    public interface OnSeekBarChangeListener{
        void onStopTrackingTouch(CustomSeekBar seekBar);

        void onProgressChanged(CustomSeekBar seekBar,int progress,boolean fromUser);

        void onStartTrackingTouch(CustomSeekBar seekBar);

    }

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int thumbColor;
    public int trackColor;
    public int progressColor;
    public int lineWidth;
    public int thumbSize;
    public float trackStartX;
    public float trackEndX;
    /**
     * Kept within 0..max by setProgress and positionToProgress.
     */
    public int progress;
    /**
     * setMax does not re-clamp an existing progress or trigger a redraw.
     */
    public int max = 100;
    public OnSeekBarChangeListener listener;
    public boolean touching = false;

    public CustomSeekBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CustomSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CustomSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Maps x linearly from the track onto 0..max and clamps the result. Example: track 30..230
     * with max 100, x = 130 gives round(100 / 200 × 100) = 50; an x left of 30 gives 0.
     */
    public final int positionToProgress(float x){
        return Math.min(max,Math.max(0,Math.round((x - trackStartX)/(trackEndX - trackStartX)*max)));
    }

    public final void initAttributes(Context context, @Nullable AttributeSet attrs){
        thumbColor =  Color.BLACK;
        progressColor =  Color.BLACK;
        trackColor = Color.LTGRAY;
        lineWidth = DisplayUtils.dpToPx(2.0F);
        // The thumb is six line widths across, i.e. 12dp at the 2dp default.
        thumbSize = lineWidth * 6;
        progress = 0;
        max = 100;
    }

    /**
     * Needs the measured width, so it is only meaningful after layout. Both ends are inset by 1.5
     * thumb sizes so that the enlarged halo, of radius 1.36 × thumbSize, fits inside. Example: a
     * width of 300 with no padding and thumbSize 12 gives a track from 18 to 282.
     */
    public final void updateTrackBounds(){
        trackStartX = getPaddingLeft() + thumbSize * 1.5F;
        trackEndX = getMeasuredWidth() - getPaddingRight() - thumbSize * 1.5F;
    }

    public OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return listener;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if(width < 1 || height < 1){
            return;
        }

        updateTrackBounds();
        float centerY = height / 2F;
        // The thumb's x position; progress 25 of 100 on an 18..282 track gives 18 + 264 / 100 × 25
        // = 84.
        float coverEndX = trackStartX + (trackEndX - trackStartX) / max * progress;

        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressColor);
        canvas.drawLine(trackStartX,centerY,coverEndX,centerY,paint);

        paint.setColor(trackColor);
        canvas.drawLine(coverEndX,centerY,trackEndX,centerY,paint);

        paint.setStyle(Paint.Style.FILL);
        if(touching){
            // Keeps the thumb's RGB and replaces its alpha byte with 0x24 to draw the halo behind
            // the enlarged thumb.
            paint.setColor(0x24000000 | (thumbColor & 0xFFFFFF));
            canvas.drawCircle(coverEndX,centerY,thumbSize * 1.36F,paint);
            paint.setColor(thumbColor);
            canvas.drawCircle(coverEndX,centerY,thumbSize * 0.66F,paint);
        }else{
            paint.setColor(thumbColor);
            canvas.drawCircle(coverEndX,centerY,thumbSize/2F,paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;
        if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY){
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        }else{
            // In every mode the width is the spec size.
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY){
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        }else{
            // Three thumb sizes tall plus padding, which leaves room for the touched halo, whose
            // diameter is 2.72 thumb sizes.
            measuredHeight = thumbSize * 3 + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(
                measuredWidth,
                measuredHeight
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-pointer events go to View's default handling and do not move the thumb.
        if(event.getPointerCount() != 1){
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                touching = true;
                updateTrackBounds();
                invalidate();
                if(listener != null){
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // On release, progress is taken from the final x. onProgressChanged is reported
                // even when the value did not change, and onStopTrackingTouch follows it.
                int newProgress = positionToProgress(event.getX());
                if(newProgress != progress){
                    progress = newProgress;
                }
                invalidate();
                if(listener != null){
                    listener.onProgressChanged(this,progress,true);
                }

                if(listener != null){
                    listener.onStopTrackingTouch(this);
                }
                break;
            // A canceled gesture keeps whatever progress the last move produced.
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                if(listener != null){
                    listener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dragProgress = positionToProgress(event.getX());
                if(dragProgress != progress){
                    progress = dragProgress;
                    invalidate();
                    if(listener != null){
                        listener.onProgressChanged(this,progress,true);
                    }
                }
                break;
        }
        // The event is consumed so that this view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        // Clamps into 0..max without notifying the listener; e.g. 150 with max 100 stores 100.
        this.progress = Math.max(0,Math.min(max,progress));
        invalidate();
    }

}
