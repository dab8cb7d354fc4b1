package cn.quavatro.xinyu.module.widget.span;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * 无下划线标签
 */
public class URLSpanNoUnderline extends URLSpan {

    /**
     * Constructs a {@link URLSpan} from a url string.
     *
     * @param url the url string
     */
    public URLSpanNoUnderline(String url){
        super(url);
    }


    @Override
    public void updateDrawState(TextPaint textPaint){
        super.updateDrawState(textPaint);
        // The superclass sets the link colour; only the underline is removed.
        textPaint.setUnderlineText(false);
    }
}
