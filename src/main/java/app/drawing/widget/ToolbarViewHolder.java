/*
 * Binds a toolbar row's title, close and left views, and attaches the same click listener to both
 * buttons. Each view is optional: a failed lookup leaves the field null and its setters do
 * nothing. Every setter returns this for chaining.
 */
package app.drawing.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import cn.quavatro.ui.R;

import app.drawing.edit.RefreshTarget;

public class ToolbarViewHolder extends RefreshTarget {

    public ImageView closeButton;
    public ImageView leftButton;
    public TextView titleView;

    public ToolbarViewHolder(View itemView, View.OnClickListener callback) {
        titleView = itemView.findViewById(R.id.title);
        closeButton = itemView.findViewById(R.id.close);
        if (closeButton != null) {
            closeButton.setOnClickListener(callback);
        }
        leftButton = itemView.findViewById(R.id.left);
        if (leftButton != null) {
            leftButton.setOnClickListener(callback);
        }
    }

    /**
     * A zero resource id is ignored, so the button keeps its current image and visibility. A
     * non-zero id also makes the button visible, and no method here hides it again.
     */
    public ToolbarViewHolder setCloseIcon(@DrawableRes int resId) {
        if (resId != 0 && closeButton != null) {
            closeButton.setImageResource(resId);
            closeButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ToolbarViewHolder setLeftIcon(@DrawableRes int resId) {
        if (resId != 0 && leftButton != null) {
            leftButton.setImageResource(resId);
            leftButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ToolbarViewHolder setTitleRes(@StringRes int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
        return this;
    }

    public ToolbarViewHolder setTitle(String title) {
        if (titleView != null) {
            // A null title becomes an empty string, which clears the title.
            titleView.setText(title == null ? "" : title);
        }
        return this;
    }
}
