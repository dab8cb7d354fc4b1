/*
 * Builds a wrap-content popup whose content is an empty horizontal LinearLayout on a rounded
 * background with a 10dp corner radius and the primary colour. The popup takes focus and can be
 * dismissed by touching outside it.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.drawable.RoundRectDrawable;

import app.display.DisplayUtils;

import cn.quavatro.ui.R;

public class ColorPopupWindow extends PopupWindow implements View.OnClickListener {
    public ColorPopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The row starts with no children, and nothing in this class adds any.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackground(new RoundRectDrawable(DisplayUtils.dpToPx(10), context.getResources().getColor(R.color.colorPrimary)));
        setContentView(layout);
        // Focusable lets the shown popup receive key events, including Back.
        setFocusable(true);
        setOutsideTouchable(true);
        // An empty background lets the popup close on outside touches
        setBackgroundDrawable(new BitmapDrawable(null, (Bitmap) null));
    }

    @Override
    public void onClick(View v) {

    }
}
