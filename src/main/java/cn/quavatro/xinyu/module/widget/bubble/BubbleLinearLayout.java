/*
 * LinearLayout drawn as a white speech bubble with a small arrow centred on its top edge and a
 * soft shadow around it. The constructors set the padding and paint. onSizeChanged rebuilds the
 * outline for the new size, and dispatchDraw fills it before the children so they sit inside the
 * bubble.
 */
package cn.quavatro.xinyu.module.widget.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.display.DisplayUtils;

public class BubbleLinearLayout extends LinearLayout {

    public Paint paint;
    public Path bubblePath;
    public float arrowWidth;
    public float arrowHeight;
    public float cornerRadius;
    /**
     * Margin kept clear around the outline so the shadow has room. It also serves as the corner
     * radius and half of it as the shadow blur.
     */
    public final int inset = DisplayUtils.dp(6.0F);

    public BubbleLinearLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public BubbleLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public BubbleLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private Paint getPaint(){
        if(paint == null){
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
        }
        return paint;
    }

    public final void initAttributes(Context context, @Nullable AttributeSet attrs){
        arrowHeight = DisplayUtils.dp(8.0F);
        arrowWidth  = arrowHeight * 1.6f;
        cornerRadius = inset;
        // Adds the inset on every side, plus the arrow height on top, to the existing padding so
        // children stay clear of the arrow and shadow. Each call adds these amounts again.
        setPadding(getPaddingLeft() + inset,
                (int)( getPaddingTop() + arrowHeight) + inset,
                getPaddingRight() + inset,
                getPaddingBottom() + inset);
        // Before API 28, hardware rendering ignores setShadowLayer when drawing shapes, so the
        // view uses a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        getPaint().setShadowLayer(inset/2.0f,0,0, 572662306);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if(bubblePath != null && !bubblePath.isEmpty()) {
            canvas.drawPath(bubblePath, getPaint());
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The outline is built in a box shrunk by inset on each side and shifted back by inset at
        // the end. Example: w=200 with an 18px inset gives width 164 and the arrow tip at 82,
        // which moves to 100, the view's centre.
        int width = w - 2 * inset;
        int height = h - 2 * inset;
        // A box too small for the bubble yields no path, and dispatchDraw then draws only the
        // children.
        if(width < 1 || height < 1 || arrowHeight < 1){
            bubblePath = null;
        }else {
            // arrow on top, then the body outline with optional rounded corners
            bubblePath = new Path();
            bubblePath.moveTo(width/2.0f - arrowWidth/2, arrowHeight);
            bubblePath.lineTo(width/2.0f, 0);
            bubblePath.lineTo(width/2.0f+arrowWidth/2, arrowHeight);
            if(cornerRadius > 0){
                bubblePath.lineTo(width - cornerRadius, arrowHeight);
                // Each corner is a cubic whose first control point is its start and whose second
                // is the square corner, curving the edge into the next side.
                bubblePath.cubicTo(width - cornerRadius, arrowHeight, width, arrowHeight,
                        width, arrowHeight + cornerRadius);
                bubblePath.lineTo(width, height - cornerRadius);
                bubblePath.cubicTo(width, height - cornerRadius, width, height,
                        width - cornerRadius, height);

                bubblePath.lineTo(cornerRadius, height);
                bubblePath.cubicTo(cornerRadius, height,  0, height,
                        0, height-cornerRadius);

                bubblePath.lineTo(0, arrowHeight + cornerRadius);
                bubblePath.cubicTo(0, arrowHeight + cornerRadius, 0, arrowHeight,
                        cornerRadius, arrowHeight);
            }else{
                bubblePath.lineTo(width, arrowHeight);
                bubblePath.lineTo(width, height);
                bubblePath.lineTo(0, height);
                bubblePath.lineTo(0, arrowHeight);
            }
            bubblePath.close();
            bubblePath.offset(inset, inset);
        }
    }

}
