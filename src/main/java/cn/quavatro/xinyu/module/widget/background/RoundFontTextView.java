/*
 * Centred text view that pairs a RoundLayoutHelper background with a typeface loaded by name
 * through FontManager. XML feeds both: the helper reads its own attributes, and the ImageTextView
 * styleable supplies image_font. Drawing and size changes reach the helper only when it exists.
 */
package cn.quavatro.xinyu.module.widget.background;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import cn.quavatro.xinyu.R;

import app.font2.FontManager;

import app.ui.roundview.RoundLayoutHelper;

public class RoundFontTextView extends AppCompatTextView {

    public String font;
    public RoundLayoutHelper holder;

    public RoundFontTextView(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundFontTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundFontTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Gravity is set after the TextView constructor has applied XML, so any layout gravity is
     * replaced. A missing image_font gives null, which matches the initial field, so setFont
     * returns early and no font is loaded.
     */
    private void initAttributes(Context context, @Nullable AttributeSet attrs){
        if(attrs != null) {
            getHolder().readAttributes(this, context, attrs);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
            setFont( typedArray.getString(R.styleable.ImageTextView_image_font));
            typedArray.recycle();
        }
        setGravity(Gravity.CENTER);
    }

    public RoundLayoutHelper getHolder() {
        if(holder == null) {
            holder = new RoundLayoutHelper();
        }
        return holder;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The helper paints before the text, so the text appears over it.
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

    /**
     * Compares by reference, so only the same String instance (or null again) is skipped.
     * Otherwise the field is updated inside the call argument, and FontManager applies the
     * typeface asynchronously.
     */
    public void setFont(String font) {
        if(this.font == font){
            return;
        }
        FontManager.getInstance().setTypefaceAsync(this,this.font = font);
    }

}
