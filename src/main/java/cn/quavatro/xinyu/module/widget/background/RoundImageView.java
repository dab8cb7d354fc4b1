/*
 * ImageView that draws a RoundLayoutHelper background beneath its image and passes size changes to
 * it. getHolder creates the helper lazily, and the constructors call it only when XML attributes
 * exist. The draw and size callbacks skip a missing helper.
 */
package cn.quavatro.xinyu.module.widget.background;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.roundview.RoundLayoutHelper;

public class RoundImageView extends ImageView {

    public RoundLayoutHelper holder;

    public RoundImageView(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Setting FIT_CENTER after the ImageView constructor overrides any scaleType given in XML.
     * Views built in code keep the default scale type and get no helper.
     */
    public final void initAttributes(Context context, @Nullable AttributeSet attrs){
        if(attrs != null) {
            getHolder().readAttributes(this, context, attrs);
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    public RoundLayoutHelper getHolder() {
        if(holder == null) {
            holder = new RoundLayoutHelper();
        }
        return holder;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The helper draws first, so the image is painted over it.
        if(holder != null) {
            holder.draw(this, canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(holder != null) {
            holder.onSizeChanged(this, w, h);
        }
    }

}
