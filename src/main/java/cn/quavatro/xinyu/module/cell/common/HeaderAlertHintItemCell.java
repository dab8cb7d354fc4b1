/*
 * Renders a header hint banner whose title, body, icon, close button and rounded background are
 * all driven by the bean's resources and colours. Each text part goes through one helper that
 * hides the part when it has nothing to show or no colour. The body text accepts a literal
 * CharSequence with clickable links. The holder is declared full span and reuses HintViewHolder's
 * close field.
 */
package cn.quavatro.xinyu.module.cell.common;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.common.HeaderAlertHintBean;
import cn.quavatro.xinyu.module.cell.holder.HintViewHolder;
import cn.quavatro.xinyu.module.widget.background.RoundBackgroundLayout;

import app.ui.roundview.RoundLayoutHelper;

public class HeaderAlertHintItemCell extends ItemCell<HeaderAlertHintBean, HeaderAlertHintItemCell.ViewHolder> {
    /**
     * Hides the target when there is neither a string resource nor literal text, or when the
     * colour is 0. A colour of 0 is fully transparent, so that colour hides the view. Literal text
     * wins over the resource when both are given.
     */
    private void setTextStatus (TextView target, @StringRes int text, @ColorInt int text_color, CharSequence text_val) {
        if ((text == 0 && TextUtils.isEmpty(text_val)) || text_color == 0) {
            target.setVisibility(View.GONE);
        } else {
            target.setTextColor(text_color);
            if (!TextUtils.isEmpty(text_val)) {
                target.setText(text_val);
            } else {
                target.setText(text);
            }
            target.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder((RoundBackgroundLayout) inflate(parent, R.layout.cell_item_header_alert_hint_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, HeaderAlertHintBean item, int position) {
        setTextStatus(holder.title, item.getTitle(), item.getText_color(), null);
        setTextStatus(holder.text, item.getText(), item.getText_color(), item.getText_val());
        // The icon is a TextView, so its glyph comes from a string resource and is coloured by
        // icon_color.
        setTextStatus(holder.icon, item.getIcon(), item.getIcon_color(), null);
        // A close colour of 0 hides the button. The tint is still applied either way.
        holder.close.setVisibility(item.getClose_color() != 0 ? View.VISIBLE : View.GONE);
        holder.close.setImageTintList(ColorStateList.valueOf(item.getClose_color()));

        holder.holder.setFillColor(item.getBackground_color());
        // Only a positive radius is applied. Zero or less leaves the layout's current corner
        // radius.
        if (item.getBackground_radius() > 0) {
            holder.holder.setCornerRadius(item.getBackground_radius());
        }

    }

    public static class ViewHolder extends HintViewHolder {
        TextView title;
        TextView icon;
        TextView text;
        RoundLayoutHelper holder;

        public ViewHolder(@NonNull RoundBackgroundLayout itemView) {
            super(itemView);
            // close is declared in HintViewHolder and bound here from this layout.
            close = itemView.findViewById(R.id.close);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
            holder = itemView.getHolder();
            // Lets link spans inside the body text respond to taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public boolean isSpanFull() {
            return true;
        }
    }
}
