/*
 * Renders a NoDataBean as a small text row on a transparent background, using the content title
 * layout. It shows the bean's title, or a fixed fallback text when the title is null.
 */
package cn.quavatro.base.core.adapter.recycler.cell;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.base.R;
import cn.quavatro.base.bean.common.NoDataBean;
import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;

public class NoDataItemCell extends BaseGodRecyclerItemCell<NoDataBean, NoDataItemCell.ViewHolder> {


    @Override
    public GodRecyclerAdapter.ViewHolder onCreateViewHolder(GodRecyclerAdapter adapter, Context context, Object holder, LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.cell_item_content_title, parent, false);
        return new NoDataItemCell.ViewHolder(view);
    }

    @Override
    protected void getModelView(GodRecyclerAdapter adapter, Context context, Object holder, ViewHolder cellHolder, NoDataBean noDataBean, int i, View view) {
        // Only a null title uses the fallback; an empty title is shown as empty text.
        cellHolder.title.setText(noDataBean.getTitle()==null?"别扯了，我也是有底线的":noDataBean.getTitle());
    }

    public static class ViewHolder extends GodRecyclerAdapter.ViewHolder {

        TextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The transparent background and the 10sp text size are set once per holder, so every
            // bind reuses them.
            itemView.setBackgroundColor(Color.TRANSPARENT);
            title=itemView.findViewById(R.id.title);
            title.setTextSize(10);
        }
    }
}
