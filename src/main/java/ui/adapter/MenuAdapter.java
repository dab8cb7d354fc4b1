package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavatro.xinyu.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ui.item.CheckableMenuItem;
import ui.item.IconMenuItem;
import ui.item.MenuItem;

/**
 * Grid adapter of menu entries: an IconMenuItem shows its drawable, other entries their icon-font
 * string, each over its title (the string title, else the title resource). A checked
 * CheckableMenuItem shows as selected.
 */
public class MenuAdapter extends BaseAdapter {

    public final List<MenuItem> items = new ArrayList<>();

    public static MenuAdapter of(MenuItem... items) {
        MenuAdapter adapter = new MenuAdapter();
        adapter.items.addAll(Arrays.asList(items));
        return adapter;
    }

    /**
     * The live list; callers that change it call notifyDataSetChanged.
     */
    public List<MenuItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_menu_view, parent, false);
        MenuItem item = getItem(position);
        ImageView image = view.findViewById(R.id.image);
        TextView icon = view.findViewById(R.id.icon);
        TextView text = view.findViewById(R.id.text);
        boolean drawable = item instanceof IconMenuItem;
        image.setVisibility(drawable ? View.VISIBLE : View.GONE);
        icon.setVisibility(drawable ? View.GONE : View.VISIBLE);
        if (drawable) {
            image.setImageResource(item.getIconResId());
        } else if (item.getIconResId() != 0) {
            icon.setText(item.getIconResId());
        }
        if (item.getTitle() != null) {
            text.setText(item.getTitle());
        } else if (item.getTitleResId() != 0) {
            text.setText(item.getTitleResId());
        }
        view.setSelected(item instanceof CheckableMenuItem && ((CheckableMenuItem) item).checked);
        return view;
    }

    /**
     * Checks or unchecks the CheckableMenuItem whose description is the key; the checked entry
     * shows as selected, which is its badge.
     */
    public void updateBadge(String key, boolean on) {
        for (MenuItem item : items) {
            if (item instanceof CheckableMenuItem && key != null && key.equals(item.getDescription())) {
                ((CheckableMenuItem) item).checked = on;
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Drops the entries, for an adapter that is no longer shown.
     */
    public void release() {
        items.clear();
        notifyDataSetChanged();
    }
}
