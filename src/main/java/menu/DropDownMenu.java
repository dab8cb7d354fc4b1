package menu;

import android.content.Context;
import android.view.View;

import popup.MenuPopup;

/**
 * Menu dropped down from a toolbar button: the entries in a column; a tapped entry's key goes to
 * the Listener and the menu closes.
 */
public class DropDownMenu extends MenuPopup {

    public interface Listener {
        boolean onToolSelected(View anchor, String value);
    }

    public static class Item extends PopupMenuItems.Item {
        public Item(int icon, int title, String key) {
            super(icon, title, key);
        }
    }

    public Listener listener;

    public DropDownMenu(Context context, int orientation, PopupMenuItems.Item[] items) {
        super(context, orientation, items);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public DropDownMenu setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onToolSelected(v, (String) v.getTag());
        }
    }
}
