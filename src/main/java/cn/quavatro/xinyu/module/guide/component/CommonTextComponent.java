/*
 * Extends CommonComponent by putting caller-supplied text into the inflated layout.
 */
package cn.quavatro.xinyu.module.guide.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.xinyu.R;

public class CommonTextComponent extends CommonComponent {

    private CharSequence mText;

    public CommonTextComponent(int layoutId, int anchor, int fitPosition, CharSequence text) {
        super(layoutId, anchor, fitPosition);
        mText = text;
    }

    public CommonTextComponent(int layoutId, int anchor, int fitPosition, int offsetX, int offsetY, CharSequence text) {
        super(layoutId, anchor, fitPosition, offsetX, offsetY);
        mText = text;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view = super.getView(inflater);
        // The layout given to the constructor must contain a TextView with id R.id.text, or
        // findViewById returns null and setText throws. A null text is shown as an empty string.
        TextView textView = view.findViewById(R.id.text);
        textView.setText(mText == null ? "" : mText);
        return view;
    }

}
