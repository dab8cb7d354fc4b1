/*
 * SpannableStringBuilder whose append methods return this for chaining and attach spans only to
 * the text just appended. Those spans use a flag that defaults to SPAN_EXCLUSIVE_EXCLUSIVE and can
 * be changed with setFlag. findAndSpan styles every occurrence of a substring. The static spanText
 * helpers wrap a whole string in a SpannableString with a fixed flag.
 */
package cn.quavatro.xinyu.ui.test;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

/**
 * Spannable String 工具类
 */

public class Spanny extends SpannableStringBuilder {

    /**
     * Read by the private setSpan on each call, so setFlag affects only spans set afterwards.
     */
    private int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

    public Spanny() {
        super("");
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    public Spanny(CharSequence text, Object what) {
        super(text);
        setSpan(what, 0, text.length());
    }

    public Spanny(CharSequence text, Object... spans) {
        super(text);
        for (Object span : spans)
            setSpan(span, 0, length());
    }

    public Spanny append(CharSequence text, Object... spans) {
        append(text);
        // The range is computed after the append: adding "cd" to "ab" spans 2 to 4.
        for (Object span : spans)
            setSpan(span, length() - text.length(), length());
        return this;
    }

    public Spanny append(CharSequence text, Object what) {
        append(text);
        setSpan(what, length() - text.length(), length());
        return this;
    }

    public Spanny append(CharSequence charSequence, ImageSpan imageSpan) {
        charSequence = ".".concat(String.valueOf(charSequence));      //将图片替换为.
        append(charSequence);
        // Only the inserted dot is covered: appending "x" to "ab" gives "ab.x" with the image on 2
        // to 3, so the image takes the dot's place and the text follows it.
        setSpan(imageSpan, length() - charSequence.length(), length() - charSequence.length() + 1);
        return this;
    }

    @Override
    public Spanny append(CharSequence charSequence) {
        super.append(charSequence);
        return this;
    }

    @Deprecated
    public Spanny appendText(CharSequence text){
        append(text);
        return this;
    }

    public void setFlag(int flag) {

        this.flag = flag;
    }

    private void setSpan(Object what, int start, int end) {
        setSpan(what, start, end, flag);
    }

    /**
     * Find and retain style to the specified text
     *
     * @return spanny
     */

    public Spanny findAndSpan(CharSequence text, GetSpan span) {
        // An empty search would find the same index forever, because index would advance by zero.
        if (text.length() == 0) return this;
        int index = 0;
        while (index != -1) {
            index = toString().indexOf(text.toString(), index);
            if (index != -1) {
                // A fresh span object is requested per match, because setting an object that is
                // already attached only moves it. Matches do not overlap, so finding "aa" in
                // "aaaa" spans 0 and 2.
                setSpan(span.getSpan(), index, index + text.length());
                index += text.length();
            }
        }
        return this;
    }

    /**
     * Set the text style
     *
     * @return spannable String
     */
    public static SpannableString spanText(CharSequence text, Object... spans) {
        SpannableString spannableString = new SpannableString(text);
        for (Object span : spans)
            spannableString.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Set the text style
     *
     * @return spannable String
     */

    public static SpannableString spanText(CharSequence text, Object span) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public interface GetSpan {
        Object getSpan();
    }
}
