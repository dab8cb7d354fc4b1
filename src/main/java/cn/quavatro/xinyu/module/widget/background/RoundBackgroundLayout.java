/*
 * RelativeLayout that hands drawing and size updates to a RoundLayoutHelper. The helper is created
 * only when getHolder is called, and the constructors call it only when XML attributes are
 * present. Until then, dispatchDraw and onSizeChanged skip the helper entirely.
 */
package cn.quavatro.xinyu.module.widget.background;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.roundview.RoundLayoutHelper;

public class RoundBackgroundLayout extends RelativeLayout {

    public RoundLayoutHelper holder;

    public RoundBackgroundLayout(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundBackgroundLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundBackgroundLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Final because the constructors call it. With no attrs nothing is read and no helper is made,
     * so an instance built in code has a helper only after calling getHolder.
     */
    public final void initAttributes(Context context, @Nullable AttributeSet attrs) {
        if(attrs != null) {
            getHolder().readAttributes(this, context, attrs);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The helper paints before super.dispatchDraw, so the children are drawn on top of it.
        if(holder != null) {
            holder.draw(this, canvas);
        }
        super.dispatchDraw(canvas);
    }

    public RoundLayoutHelper getHolder() {
        if(holder == null) {
            holder = new RoundLayoutHelper();
        }
        return holder;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(holder != null) {
            holder.onSizeChanged(this, w, h);
        }
    }

}
