/*
 * Custom view that draws a fixed multi-line text in red on black, wrapping it by measured
 * character width. onMeasure calls makeDrawText, which splits mText into mDrawTexts and returns
 * the block's width and height. onDraw only paints those stored lines, so nothing appears until a
 * measure pass has run. Line height comes from the paint's font metrics, which setTextSize
 * refreshes. The spacing setters store their value and request a new layout and redraw.
 */
package cn.quavatro.xinyu.ui.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;

import cn.quavatro.base.utills.SystemUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CustomTextView extends View {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({HORIZONTAL, VERTICAL})
    public @interface OrientationMode{}
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;


    /**
     * One paint is shared by measuring and drawing, so wrapped widths match what is painted.
     */
    private final Paint mTextPaint = new Paint();
    private Paint.FontMetrics mFontMetrics;

    private String mText;//绘制文本
    /**
     * The gap between lines is a multiple of the font height; 1.0 leaves one empty line height
     * between lines.
     */
    private float mLineSpacing;//行间距
    private float mLetterSpacing;//字间距
    private @OrientationMode int mOrientation = HORIZONTAL;
    private float mFontHeight;//字符高度

    /**
     * Holds the wrapped lines that makeDrawText produces during measure and onDraw later reads.
     */
    private final List<String> mDrawTexts = new ArrayList<>();




    public CustomTextView(Context context) {
        super(context);
        init(context,null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context,AttributeSet attributeSet){
        // While wrapping, the \r is skipped and the \n forces a line break.
        mText = "a这是测试\r\n文本nihao";
        mLineSpacing = 1.0f;
        setTextSize(SystemUtil.sp2px(getContext(),14f));
        // On API 21+ Paint takes letter spacing in ems. Below 21 the value is only stored. Both
        // paths request a new layout.
        setLetterSpacing(1.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mDrawTexts.size()<1){
            return;
        }
        canvas.drawColor(Color.BLACK);
        //执行绘制
        float drawStartX = getPaddingLeft();
        // Subtracting the font top, which is negative, puts the first line's glyph top on the
        // padding edge. Each following line is lowered by mFontHeight * (1 + mLineSpacing), the
        // same step that makeDrawText's height uses.
        float drawStartY = getPaddingTop()-mFontMetrics.top;
        mTextPaint.setColor(Color.RED);
        for (int i = 0, count = mDrawTexts.size(); i < count; i++) {
            String text = mDrawTexts.get(i);
            canvas.drawText(text, drawStartX, drawStartY+(i*mFontHeight)+(i*mFontHeight*mLineSpacing), mTextPaint);
        }

        for(String text: mDrawTexts){

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        if(mOrientation == HORIZONTAL){

            width = MeasureSpec.getSize(widthMeasureSpec);
            float[] drawSize = makeDrawText(width-getPaddingLeft()-getPaddingRight(),0);
            // Unless the width is exact, the view shrinks to the widest wrapped line plus padding,
            // never beyond the offered size.
            if(MeasureSpec.EXACTLY != MeasureSpec.getMode(widthMeasureSpec)){
                width = (int)Math.min(drawSize[0]+getPaddingLeft()+getPaddingRight(),width);//测量由文本长宽决定
            }

            height = MeasureSpec.getSize(heightMeasureSpec);
            if(MeasureSpec.EXACTLY != MeasureSpec.getMode(heightMeasureSpec)){
                int textHeight = (int)(drawSize[1]+getPaddingBottom()+getPaddingTop());
                // UNSPECIFIED takes the full text height, while AT_MOST caps it at the offered
                // size.
                height = MeasureSpec.UNSPECIFIED == MeasureSpec.getMode(heightMeasureSpec) ? textHeight : Math.min(textHeight,height);//测量由文本长宽决定
            }
        }

        setMeasuredDimension(width, height);
    }

    private float[] makeDrawText(int maxWidth, int maxHeight){
        // The lines are rebuilt on every call, so each measure pass replaces the previous ones.
        mDrawTexts.clear();

        int count = mText==null ? 0: mText.length();
        if(count < 1){
            return new float[]{0, 0};
        }

        float width = 0;
        float height = 0;

        StringBuffer buffer = new StringBuffer();

        String text;
        //按行最大宽度进行换行
        if(mOrientation == HORIZONTAL){

            float lineWidth = 0;//当前行宽度
            for (int i = 0; i < count; i++) {
                text = mText.substring(i,i+1);
                if(text.equals("\r")){
                    continue;//忽略\r
                }
                // width records the line width before this character is added, so it tracks the
                // widest line reached.
                width = Math.max(width, lineWidth);
                lineWidth += mTextPaint.measureText(text);

                // Example: with maxWidth 100 and 30px characters, the fourth character brings the
                // line to 120. The first three characters become a line, and the new line starts
                // with the fourth at 30. A newline ends the line and is not kept.
                if(lineWidth > maxWidth || text.equals("\n")){
                    mDrawTexts.add(buffer.toString());
                    buffer.setLength(0);
                    if(!text.equals("\n")){
                        buffer.append(text);
                    }
                    lineWidth = text.equals("\n") ? 0 : mTextPaint.measureText(text);
                }else{
                    buffer.append(text);
                }
            }
            // The last line is always added, even when empty, so text ending in a newline yields a
            // trailing blank line.
            mDrawTexts.add(buffer.toString());
            width = Math.max(width, lineWidth);

            //根据行数计算总高度
            height = mDrawTexts.size()*mFontHeight + ((mDrawTexts.size()-1)*mFontHeight*mLineSpacing);
        }

        // Height is n lines of font height plus n-1 gaps. For example, 3 lines at 20px with
        // spacing 1.0 give 60 + 40 = 100.
        return new float[]{width, height};
    }

    public void setTextSize(float size) {
        // Changes under 0.2px are ignored, and in that case the font height is not recomputed
        // either.
        if(Math.abs(size - mTextPaint.getTextSize())<0.2f){
            return;
        }
        mTextPaint.setTextSize(size);
        updateFontHeight();
        requestLayout();
        invalidate();
    }

    public float getTextSize(){
        return mTextPaint.getTextSize();
    }

    public void setLetterSpacing(float spacing){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTextPaint.setLetterSpacing(spacing);
        }
        mLetterSpacing = spacing;
        requestLayout();
        invalidate();
    }

    public void setLineSpacing(float lineSpacing){
        this.mLineSpacing = lineSpacing;
        requestLayout();
        invalidate();
    }

    public float getLineSpacing(){
        return this.mLineSpacing;
    }

    private void updateFontHeight(){
        mFontMetrics = mTextPaint.getFontMetrics();
        // Line height is the distance from the font's top to its bottom, both measured from the
        // baseline, with top negative.
        mFontHeight = mFontMetrics.bottom-mFontMetrics.top;
    }
}
