/*
 * The constructor makes one view per entry through PopupMenuItems.Binder, with this popup as each
 * view's click listener and the entry key as the view's tag. onClick reads that tag and asks
 * onMenuAction, which subclasses may override. The popup closes only when the action reports true.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.quavatro.xinyu.R;

import menu.PopupMenuItems;

/**
 * Popup window showing menu entries in a row (orientation 0) or a column (1). A tapped entry's
 * key goes to the OnMenuActionListener, and the popup closes when the listener handled it.
 */
public class MenuPopup extends PopupWindow implements View.OnClickListener {

    public interface OnMenuActionListener {
        /**
         * @return true when the action was carried out
         */
        boolean onMenuAction(View container, String action);
    }

    public static class Item extends PopupMenuItems.Item {
        public Item(int icon, int title, String key) {
            super(icon, title, key);
        }
    }

    public final LinearLayout container;
    public OnMenuActionListener onMenuActionListener;

    public MenuPopup(Context context, int orientation, PopupMenuItems.Item[] items) {
        super(context);
        container = new LinearLayout(context);
        // 0 lays the entries out in a row; any other value lays them out in a column.
        container.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        container.setBackgroundColor(context.getResources().getColor(R.color.colorNavigation));
        LayoutInflater inflater = LayoutInflater.from(context);
        PopupMenuItems.Binder binder = new PopupMenuItems.Binder();
        for (PopupMenuItems.Item item : items) {
            // The Binder inflates each entry with container as its parent but does not attach it.
            // Here it is added with wrap-content size, in the order of items.
            container.addView(binder.createView(inflater, R.layout.popupwindow_menu_item_view, container, item, this),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Color 0 is fully transparent, so only the container's own background shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnMenuActionListener(OnMenuActionListener listener) {
        this.onMenuActionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the entry key that the Binder set. When there is no listener, or it returns
        // false, the popup stays open.
        if (onMenuAction(v, (String) v.getTag())) {
            dismiss();
        }
    }

    public boolean onMenuAction(View view, String action) {
        // Without a listener, every action counts as not handled.
        return onMenuActionListener != null && onMenuActionListener.onMenuAction(view, action);
    }
}
