/*
 * Renders the list footer from a FooterBean status code. getModelView switches visibility among a
 * progress view, a message text and a reload button. In the reload state it wires the button to
 * the adapter's host when the host implements LoadingLayout.OnReloadListener. Clicks go through
 * ReloadListener, which holds the host only weakly, so the listener does not keep the host
 * reachable.
 */
package cn.quavatro.xinyu.module.cell.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.adapter.recycler.cell.BaseGodRecyclerItemCell;
import cn.quavatro.base.widget.loading.LoadingLayout;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.other.FooterBean;

import java.lang.ref.WeakReference;

public class FooterItemCell extends BaseGodRecyclerItemCell<FooterBean, FooterItemCell.ViewHolder> {

    @Override
    protected void getModelView(GodRecyclerAdapter adapter, Context context, Object host, FooterItemCell.ViewHolder viewHolder, FooterBean model, int position, View itemView) {

        // status: 0 hidden, 1 loading, 2 message, 3 message with reload
        if (model.getStatus() == 0) {
            // Only itemView is hidden; statuses 1 to 3 each set every child's visibility before
            // showing itemView again.
            viewHolder.itemView.setVisibility(View.GONE);
        } else if (model.getStatus() == 1) {
            viewHolder.progress.setVisibility(View.VISIBLE);
            viewHolder.text.setVisibility(View.GONE);
            viewHolder.reload.setVisibility(View.GONE);
            viewHolder.itemView.setVisibility(View.VISIBLE);
        } else if (model.getStatus() == 2) {
            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.reload.setVisibility(View.GONE);
            viewHolder.text.setText(model.getMsg());
            viewHolder.itemView.setVisibility(View.VISIBLE);
        } else if (model.getStatus() == 3) {
            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.reload.setVisibility(View.VISIBLE);
            viewHolder.text.setText(model.getMsg());

            // The listener is replaced on each status-3 bind and cleared to null when the host is
            // not a reload listener, so a recycled holder never calls an earlier host.
            viewHolder.reload.setOnClickListener(host instanceof LoadingLayout.OnReloadListener ?
                    new ReloadListener((LoadingLayout.OnReloadListener) host) : null);
            viewHolder.itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public GodRecyclerAdapter.ViewHolder onCreateViewHolder(GodRecyclerAdapter adapter, Context context, Object host, LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.cell_item_footer_view, parent, false));
    }

    public static class ViewHolder extends GodRecyclerAdapter.ViewHolder {
        TextView text;
        View reload;
        View progress;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            reload = itemView.findViewById(R.id.reload);
            progress = itemView.findViewById(R.id.progressBar);
        }
    }

    static class ReloadListener implements View.OnClickListener {

        private final WeakReference<LoadingLayout.OnReloadListener> reference;

        public ReloadListener(LoadingLayout.OnReloadListener onReloadListener) {
            reference = new WeakReference<>(onReloadListener);
        }

        @Override
        public void onClick(View v) {
            if (reference == null) return;
            // get() returns null once the host has been garbage collected, and the click then does
            // nothing.
            LoadingLayout.OnReloadListener onReloadListener = reference.get();
            if (onReloadListener == null) return;
            // The reload is requested with a null argument, so the host's onReload has to accept
            // null.
            onReloadListener.onReload(null);

        }
    }
}
