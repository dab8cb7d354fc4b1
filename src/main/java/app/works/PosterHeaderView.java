package app.works;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;

/**
 * The title bar of a selectable list page: back, a left icon, the title, a batch button the page
 * may show outside selecting, an edit button that starts selecting, a select-all button and, on a
 * page that picks items, a done button that confirms the selection. While selecting, the header container (the page's
 * batch buttons) shows and the title counts the selected items. Every button clicks to the
 * page's listener, which hands the click back through handleClick first.
 */
public class PosterHeaderView {

    /**
     * Told whenever the selection changes.
     */
    public interface Listener {
        void onSelectionChanged(SelectCellRecyclerAdapter adapter, List<Integer> selected);

        /**
         * The done button was pressed; only pages that show it (setConfirmVisible) take the
         * selection.
         */
        default void onSelectConfirm(SelectCellRecyclerAdapter adapter, List<Integer> selected) {
        }
    }

    public final View back;
    public final ImageView left;
    public final TextView title;
    public final TextView edit;
    public final TextView selectAll;
    public final TextView batch;
    public final TextView done;
    public final ViewGroup header;
    public final ViewGroup footer;
    public Listener listener;
    public CharSequence titleText;
    public boolean selecting;
    public boolean editEnabled;
    public boolean selectEnabled;
    public boolean batchVisible;
    public boolean confirmVisible;

    public PosterHeaderView(View root, View.OnClickListener clickListener) {
        back = root.findViewById(R.id.back);
        left = root.findViewById(R.id.left);
        title = root.findViewById(R.id.title);
        edit = root.findViewById(R.id.edit);
        selectAll = root.findViewById(R.id.select_all);
        batch = root.findViewById(R.id.batch);
        done = root.findViewById(R.id.done);
        header = root.findViewById(R.id.header);
        footer = root.findViewById(R.id.footer);
        back.setOnClickListener(clickListener);
        left.setOnClickListener(clickListener);
        edit.setOnClickListener(clickListener);
        selectAll.setOnClickListener(clickListener);
        batch.setOnClickListener(clickListener);
        done.setOnClickListener(clickListener);
        refresh();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence text) {
        titleText = text;
        refresh();
    }

    public TextView getTitleView() {
        return title;
    }

    public void setBatchText(CharSequence text) {
        batch.setText(text);
    }

    /**
     * The batch button shows only while not selecting.
     */
    public void setBatchVisible(boolean visible) {
        batchVisible = visible;
        refresh();
    }

    /**
     * The done button shows only while selecting.
     */
    public void setConfirmVisible(boolean visible) {
        confirmVisible = visible;
        refresh();
    }

    public void setBackVisible(boolean visible) {
        back.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getHeaderView() {
        return header;
    }

    public View getFooterView() {
        return footer;
    }

    public ImageView getLeftIcon() {
        return left;
    }

    public void setEditEnabled(boolean enabled) {
        editEnabled = enabled;
        refresh();
    }

    public void setSelectEnabled(boolean enabled) {
        selectEnabled = enabled;
        refresh();
    }

    public void setSelecting(SelectCellRecyclerAdapter adapter, boolean select) {
        setSelectMode(adapter, select);
    }

    /**
     * Turns the adapter's select mode on or off and shows the header to match.
     */
    public void setSelectMode(SelectCellRecyclerAdapter adapter, boolean select) {
        selecting = select;
        if (adapter != null) {
            adapter.setSelectMode(select);
        }
        refresh();
        notifySelection(adapter);
    }

    /**
     * Shows the buttons and the title for the current state: the edit button reads cancel while
     * selecting, and the title counts the selected items.
     */
    public void refresh() {
        edit.setVisibility(editEnabled || selecting ? View.VISIBLE : View.GONE);
        edit.setText(selecting ? R.string.string_cancel : R.string.string_edit);
        selectAll.setVisibility(selecting && selectEnabled ? View.VISIBLE : View.GONE);
        batch.setVisibility(batchVisible && !selecting ? View.VISIBLE : View.GONE);
        done.setVisibility(confirmVisible && selecting ? View.VISIBLE : View.GONE);
        header.setVisibility(selecting ? View.VISIBLE : View.GONE);
        footer.setVisibility(selecting ? View.GONE : View.VISIBLE);
        left.setVisibility(selecting ? View.GONE : View.VISIBLE);
        if (!selecting) {
            title.setText(titleText);
        }
    }

    /**
     * True when the click was one of the header's own buttons.
     */
    public boolean handleClick(SelectCellRecyclerAdapter adapter, View view) {
        if (view == edit) {
            setSelectMode(adapter, !selecting);
            return true;
        }
        if (view == done) {
            if (listener != null) {
                listener.onSelectConfirm(adapter, adapter.getSelectedIndexes());
            }
            return true;
        }
        if (view == selectAll) {
            if (adapter.getSelectedCount() == adapter.getItemCount()) {
                adapter.clearSelection();
            } else {
                adapter.selectAll();
            }
            notifySelection(adapter);
            return true;
        }
        return false;
    }

    /**
     * While selecting a tap toggles the item and is taken.
     */
    public boolean handleItemClick(SelectCellRecyclerAdapter adapter, RecyclerView recyclerView, View view, RecyclerView.ViewHolder vh, int position, float x, float y) {
        if (!selecting) {
            return false;
        }
        adapter.setItemSelectedAndNotify(position, !adapter.isItemSelected(position), true);
        notifySelection(adapter);
        return true;
    }

    /**
     * A long press starts selecting with the pressed item, when editing is enabled.
     */
    public boolean handleLongClick(SelectCellRecyclerAdapter adapter, RecyclerView recyclerView, View view, RecyclerView.ViewHolder vh, int position, float x, float y) {
        if (adapter == null || selecting || !editEnabled) {
            return false;
        }
        setSelectMode(adapter, true);
        adapter.setItemSelectedAndNotify(position, true, true);
        notifySelection(adapter);
        return true;
    }

    public void saveState(Bundle state) {
        state.putBoolean("header_selecting", selecting);
    }

    /**
     * The adapter restores its own selection; the header only follows it.
     */
    public void restoreState(SelectCellRecyclerAdapter adapter, Bundle state) {
        selecting = state != null && state.getBoolean("header_selecting") && adapter.isSelectMode();
        refresh();
        notifySelection(adapter);
    }

    public void notifySelection(SelectCellRecyclerAdapter adapter) {
        if (adapter == null || !selecting) {
            return;
        }
        List<Integer> selected = adapter.getSelectedIndexes();
        title.setText(title.getResources().getString(R.string.string_selected_count, selected.size()));
        if (listener != null) {
            listener.onSelectionChanged(adapter, selected);
        }
    }
}
