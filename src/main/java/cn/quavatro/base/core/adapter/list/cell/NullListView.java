package cn.quavatro.base.core.adapter.list.cell;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.base.core.adapter.list.GodListAdapter;

/**
 * Type-0 fallback: items that no other cell claims are shown as an empty View.
 */
public class NullListView extends BaseGodListView<Object, NullListView.ViewHolder> {

    public NullListView(Activity ui) {
        super(ui);
    }

    public static class ViewHolder extends GodListAdapter.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public GodListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // A new holder and View on every call, because a View can stand in only one row at once.
        return new ViewHolder(new View(mUI));
    }

    @Override
    protected void getModelView(ViewHolder viewHolder, Object model, int position,View view) {

    }
}
