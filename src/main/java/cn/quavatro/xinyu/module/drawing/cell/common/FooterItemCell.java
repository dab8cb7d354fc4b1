/*
 * Binds a list footer that shows a loading, message or message-with-reload state from the footer
 * bean's status, and forwards reload taps to a weakly held child event listener. The cell itself
 * is the click listener for every holder's reload button, so a tap carries no position and always
 * sends the same reload event.
 */
package cn.quavatro.xinyu.module.drawing.cell.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.xinyu.module.bean.other.FooterBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;

import java.lang.ref.WeakReference;

import app.menu.ViewSwitcher;

public class FooterItemCell extends ItemCell<FooterBean, FooterItemCell.ViewHolder> implements View.OnClickListener {

    /**
     * Held weakly so the cell does not keep the listener alive; once the listener is collected,
     * clicks are silently dropped.
     */
    public WeakReference<ViewSwitcher.ChildEventListener> listener;

    public FooterItemCell(ViewSwitcher.ChildEventListener listener) {
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    @Override
    public void onBindViewHolder(FooterItemCell.ViewHolder vh, FooterBean data, int position) {

        // Status 0 hides the whole footer, 1 shows only the spinner, 2 shows the message text, and
        // 3 shows the message and the reload button; any other status leaves the holder as it was
        // last bound.
        if(data.getStatus() == 0){
            // Only the root is hidden here, so the children keep the visibility from the previous
            // binding until a later status resets them.
            vh.itemView.setVisibility(View.GONE);
        }else if(data.getStatus() == 1){
            vh.progressBar.setVisibility(View.VISIBLE);
            vh.textView.setVisibility(View.GONE);
            vh.reloadButton.setVisibility(View.GONE);
            vh.itemView.setVisibility(View.VISIBLE);
        }else if(data.getStatus() == 2){
            vh.progressBar.setVisibility(View.GONE);
            vh.textView.setVisibility(View.VISIBLE);
            vh.reloadButton.setVisibility(View.GONE);
            vh.textView.setText(data.getMsg());
            vh.itemView.setVisibility(View.VISIBLE);
        }else if(data.getStatus() == 3){
            vh.progressBar.setVisibility(View.GONE);
            vh.textView.setVisibility(View.VISIBLE);
            vh.reloadButton.setVisibility(View.VISIBLE);
            vh.textView.setText(data.getMsg());
            vh.itemView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public FooterItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        FooterItemCell.ViewHolder holder = new FooterItemCell.ViewHolder(ViewHolder.inflate(parent, R.layout.drawing_cell_item_footer_view));
        holder.reloadButton.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onClick(View v) {
        ViewSwitcher.ChildEventListener listener = this.listener == null ? null: this.listener.get();
        if(listener != null){
            // The event has a null child, the key reload and an empty value.
            listener.onChildEvent(null, "reload", "");
        }
    }

    public static class ViewHolder extends ItemCell.ViewHolder  {

        public TextView textView;
        public View reloadButton;
        public View progressBar;

        public ViewHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.text);
            this.reloadButton = view.findViewById(R.id.footer_reload);
            this.progressBar = view.findViewById(R.id.progressBar);
        }

        @Override
        public boolean isSpanFull() {
            return true;
        }

    }
}
