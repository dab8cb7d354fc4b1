package cn.quavatro.core.widget.adapter.cell;

import android.view.View;
import android.view.ViewGroup;

/**
 * Fallback cell at index 0 of every adapter: items that no other cell claims get an empty,
 * zero-height row, so unknown models never break the list.
 */
public class DefaultCell extends ItemCell<Object, ItemCell.ViewHolder> {

    @Override
    public boolean isModelView(Object item) {
        return true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item, int position) {
    }
}
