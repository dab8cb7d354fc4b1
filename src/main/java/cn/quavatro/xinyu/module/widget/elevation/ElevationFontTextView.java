/*
 * Centred text view that paints an elevation shadow from ElevationLayoutHelper beneath its text
 * and can load a named font through FontManager. The helper, font name and bold flag come only
 * from XML attributes, so a view built in code without attributes gets no helper and draws plain
 * text. onSizeChanged keeps the helper's layout in step with the view size, and onDraw paints the
 * helper before the text so the text stays on top.
 */
package cn.quavatro.xinyu.module.widget.elevation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.ui.roundview.ElevationLayoutHelper;
import app.font2.FontManager;

import cn.quavatro.xinyu.R;

public class ElevationFontTextView extends AppCompatTextView {
    public ElevationLayoutHelper elevationHelper;

    public ElevationFontTextView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ElevationFontTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ElevationFontTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs){
        // 控件阴影设置
        if(attrs != null){
            this.elevationHelper = new ElevationLayoutHelper();
            this.elevationHelper.readAttributes(this, context, attrs);
            // 文字字体
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
            // getString gives null when image_font is missing; fontName also starts as null, so
            // setFont returns early and no font is loaded.
            setFont(ta.getString(R.styleable.ImageTextView_image_font));
            getPaint().setFakeBoldText(ta.getBoolean(R.styleable.ImageTextView_image_bold, false));
            ta.recycle();
        }
        // 文字居中
        setGravity(Gravity.CENTER);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(this.elevationHelper != null){
            this.elevationHelper.draw(this, canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 支持 ElevationLayoutHelper
        if(this.elevationHelper != null){
            this.elevationHelper.updateLayout(this,w,h);
        }
    }

    public String fontName;
    public void setFont(String fontName){
        // This compares references, so only the same String object, or null twice, skips the load;
        // otherwise the name is stored and the typeface is applied asynchronously.
        if(this.fontName == fontName){
            return;
        }
        FontManager.getInstance().setTypefaceAsync(this, this.fontName = fontName);
    }

}
