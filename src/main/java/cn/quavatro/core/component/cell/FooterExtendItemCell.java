/*
 * Shows a list footer whose look follows the FooterBean status: 0 hides it, 1 shows only progress,
 * 2 shows the message, and 3 shows the message plus a reload button. Pressing reload sends a
 * "reload" child event to a listener held through a weak reference, so the cell does not keep that
 * listener alive. One cell instance acts as the click listener for every holder it creates.
 */
package cn.quavatro.core.component.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.core.R;
import cn.quavatro.xinyu.module.bean.other.FooterBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import java.lang.ref.WeakReference;

import app.menu.ViewSwitcher;

public class FooterExtendItemCell extends ItemCell<FooterBean, FooterExtendItemCell.ViewHolder> implements View.OnClickListener {


    public WeakReference<ViewSwitcher.ChildEventListener> listenerRef;

    public FooterExtendItemCell(ViewSwitcher.ChildEventListener listener){
        // A null listener leaves listenerRef null; onClick checks for that and for a referent that
        // has already been collected.
        this.listenerRef=listener==null?null:new WeakReference<>(listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, FooterBean item, int index) {

        // Status codes outside 0 to 3 change nothing, so a recycled holder keeps whatever
        // visibility it last had.
        if(item.getStatus()== 0){
            //隐藏
            holder.itemView.setVisibility(View.GONE);
        }else if(item.getStatus()== 1){
            //加载中
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.messageView.setVisibility(View.GONE);
            holder.reloadButton.setVisibility(View.GONE);
            // itemView is made visible again in every shown state because an earlier status 0 bind
            // may have hidden this recycled holder.
            holder.itemView.setVisibility(View.VISIBLE);
        }else if(item.getStatus()== 2){
            //显示消息
            holder.progressBar.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.VISIBLE);
            holder.reloadButton.setVisibility(View.GONE);
            holder.messageView.setText(item.getMsg());
            holder.itemView.setVisibility(View.VISIBLE);
        }else if(item.getStatus()== 3){
            //可以重新加载
            holder.progressBar.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.VISIBLE);
            holder.reloadButton.setVisibility(View.VISIBLE);
            holder.messageView.setText(item.getMsg());
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        ViewSwitcher.ChildEventListener listener=listenerRef==null?null:listenerRef.get();
        // The event carries a null view and an empty extra, so the name "reload" is the only thing
        // that identifies it.
        if(listener!=null)listener.onChildEvent(null, "reload","");
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewHolder holder=new ViewHolder(ItemCell.ViewHolder.inflate(parent, R.layout.cell_item_footer_extend_view));
        // The listener is attached once, when the holder is created, not on each bind.
        holder.reloadButton.setOnClickListener(this);
        return holder;
    }

    public  static class ViewHolder extends ItemCell.ViewHolder{
        public TextView messageView;
        public View reloadButton;
        public View progressBar;
        public ViewHolder(View view) {
            super(view);
            messageView =view.findViewById(R.id.text);
            reloadButton =view.findViewById(R.id.footer_reload);
            progressBar=view.findViewById(R.id.progressBar);
        }
        @Override
        public boolean isSpanFull(){
            return true;
        }
    }
}
