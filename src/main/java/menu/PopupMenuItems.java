package menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Menu entries shown as an icon (an icon-font string) over a title, and the binder that makes
 * their views.
 */
public final class PopupMenuItems {

    private PopupMenuItems() {
    }

    /**
     * An entry: its icon and title string resources and the key it reports.
     */
    public static class Item {
        public final int icon;
        public final int title;
        public final String key;

        public Item(int icon, int title, String key) {
            this.icon = icon;
            this.title = title;
            this.key = key;
        }
    }

    /**
     * Makes entry views from a layout holding R.id.icon and R.id.text; a view's tag is its key.
     */
    public static class Binder {

        public View createView(LayoutInflater inflater, int layoutId, ViewGroup parent, Item item, View.OnClickListener listener) {
            View view = inflater.inflate(layoutId, parent, false);
            View icon = view.findViewById(cn.quavatro.xinyu.R.id.icon);
            if (icon instanceof TextView && item.icon != 0) {
                ((TextView) icon).setText(item.icon);
            }
            View text = view.findViewById(cn.quavatro.xinyu.R.id.text);
            if (text instanceof TextView && item.title != 0) {
                ((TextView) text).setText(item.title);
            }
            view.setTag(item.key);
            view.setOnClickListener(listener);
            return view;
        }
    }
}
