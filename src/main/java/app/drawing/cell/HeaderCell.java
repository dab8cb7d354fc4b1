/*
 * Adapter cell that shows a header view handed in up front: onCreateViewHolder wraps that same
 * view, and binding does nothing because the content already lives in the view.
 */
package app.drawing.cell;

import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.module.bean.drawing.HeaderBean;

public class HeaderCell extends ItemCell<HeaderBean, ItemCell.ViewHolder> {

    public View headerView;

    public HeaderCell(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Drops the held view; a view holder created after this call gets null.
     */
    public void releaseView() {
        this.headerView = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ItemCell.ViewHolder(headerView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, HeaderBean headerBean, int position) {

    }
}
