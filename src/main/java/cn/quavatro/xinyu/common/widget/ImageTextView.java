/*
 * A text view whose glyphs act as images: its size is set in pixels through setImageSize, and its
 * typeface is loaded off the main thread by FontLoadTask from FontManager, then applied once
 * loading finishes. When inflated from layout, the font id and size come from the ImageTextView
 * attributes. Because setTextSize is overridden to do nothing, only setImageSize changes the size.
 */
package cn.quavatro.xinyu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.font.FontManager;

import java.lang.ref.WeakReference;

public class ImageTextView extends AppCompatTextView {

    /**
     * Font id of the last request, kept so that a repeat call with the same String instance starts
     * no new load.
     */
    private String mLastFontName;

    public ImageTextView(Context context) {
        super(context);
        init(context,null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);

    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);

    }

    private void init(Context context,AttributeSet attrs) {
        if(attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);

            String fontId = typedArray.getString(
                    R.styleable.ImageTextView_image_font
            );
            setFont(fontId);

            // Falls back to 50 px when the layout gives no image_size.
            int size = typedArray.getDimensionPixelSize(
                    R.styleable.ImageTextView_image_size,
                    50
            );
            setImageSize(size);

            typedArray.recycle();
        }
    }

    public void setImageSize(int size){
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
    }

    public void setFont(String fontId){
        // Initially null, so setFont(null) before any other call returns here without loading
        // anything.
        if(mLastFontName==fontId){
            return;
        }
        // The id is recorded before the load ends, and every new id starts its own task.
        new FontLoadTask(this).execute(mLastFontName=fontId);
    }

    /** Text size is driven only by {@link #setImageSize(int)}. */
    @Override
    public void setTextSize(int unit, float size) {

    }

    public static class FontLoadTask extends AsyncTask<String,Void, Typeface>{
        /**
         * Weak, so a load still running does not keep a discarded view in memory.
         */
        final WeakReference<TextView> reference;
        public FontLoadTask(TextView textView){
            reference=new WeakReference<>(textView);
        }

        @Override
        protected Typeface doInBackground(String... strings) {
            // With no argument or a cancelled task, null comes back and onPostExecute leaves the
            // typeface unchanged.
            if(strings==null||strings.length<1||isCancelled()){
                return null;
            }
            return FontManager.getFonts().load(strings[0]);
        }

        @Override
        protected void onPostExecute(Typeface typeface) {
            TextView textView=reference.get();
            // Skipped when loading gave no typeface or the view has already been collected.
            if(typeface!=null&&textView!=null){
                textView.setTypeface(typeface);
            }
        }
    }

}
