/*
 * Shows a horizontally scrolling strip of menu entries inside a single list cell. Each holder
 * builds its own nested CustomRecyclerView with a MenuAdapter and a linear horizontal layout
 * manager in its constructor. Binding only swaps the adapter's data for the header bean's menu
 * list. This cell is the nested list's click listener: a tap looks up the CellItemMenuBean at that
 * position and hands its cmd and param to the PosterActionHandler fetched from ServiceLocator. A
 * scroll-bar helper listens to the strip only between the holder's attach and detach.
 */
package cn.quavatro.xinyu.module.cell.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.common.HeaderItemMenuBean;
import cn.quavatro.xinyu.module.bean.menu.CellItemMenuBean;
import cn.quavatro.xinyu.module.widget.ScrollBarView;

import app.manager.ServiceLocator;

import app.export2.PosterActionHandler;

public class HeaderItemMenuItemCell extends ItemCell<HeaderItemMenuBean, HeaderItemMenuItemCell.ViewHolder> implements CustomRecyclerView.OnLoadListener {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewHolder holder = new ViewHolder(inflate(parent, R.layout.cell_item_header_item_menu_view));
        // One cell instance serves as the click listener for every holder it creates.
        holder.recycler.setOnItemClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, HeaderItemMenuBean item, int position) {
        // The cast holds because the holder's constructor installs a MenuAdapter and nothing shown
        // replaces it.
        MenuAdapter adapter = (MenuAdapter) holder.recycler.getAdapter();
        adapter.setDatas(item.getMenus());
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int position, float event_x, float event_y) {
        // Looks the item up through the adapter of the list that was tapped. A null item is
        // ignored.
        CellItemMenuBean item = ((MenuAdapter) parent.getAdapter()).getItem(position);
        if (item != null) {
            ServiceLocator.get(PosterActionHandler.class).handleMenuCmd(parent.getContext(), parent, item.getCmd(), item.getParam(), itemView);
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int position, float event_x, float event_y) {
        // Returns false so long presses are not consumed.
        return false;
    }

    public static class ViewHolder extends ItemCell.ViewHolder {
        CustomRecyclerView recycler;
        ScrollBarView scroll;
        ScrollBarView.Helper scroll_helper;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            recycler = itemView.findViewById(R.id.recycler);
            scroll = itemView.findViewById(R.id.scroll);

            // Lets the strip skip re-measuring its own size when its data changes.
            recycler.setHasFixedSize(true);
            recycler.setLayoutManager(new CellLinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            recycler.setAdapter(new MenuAdapter());

            scroll_helper = new ScrollBarView.Helper(scroll, null);
        }

        @Override
        public void attached() {
            if (recycler != null) {
                recycler.addOnScrollListener(scroll_helper);
            }
        }

        @Override
        public void detached() {
            if (recycler != null) {
                recycler.removeOnScrollListener(scroll_helper);
            }
        }
    }

    public static class MenuAdapter extends SimpleRecyclerAdapter<CellItemMenuBean, MenuAdapter.ViewHolder>  {
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CellItemMenuBean item = getItem(position);
            // A null icon or text is shown as an empty string rather than passed to setText.
            holder.icon.setText((item.getIcon() == null ? "" : item.getIcon()));
            holder.text.setText(item.getText() != null ? item.getText() : "");
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false, so RecyclerView adds the view itself.
            return new ViewHolder(getLayoutInflater(parent).inflate(R.layout.cell_item_menu_font_icon_ex_view, parent, false));
        }

        public static class ViewHolder extends ItemCell.ViewHolder {
            final TextView text;
            final TextView icon;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.text);
                icon = itemView.findViewById(R.id.icon);
            }
        }
    }
}
