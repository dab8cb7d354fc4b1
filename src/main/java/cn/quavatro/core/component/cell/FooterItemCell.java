/*
 * Shows the same status-driven footer as the extended variant but without click handling. Status 3
 * makes the reload button visible, yet nothing here attaches a listener to it. The holder inflates
 * its layout and reports a full span.
 */
package cn.quavatro.core.component.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.R;
import cn.quavatro.xinyu.module.bean.other.FooterBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

public class FooterItemCell extends ItemCell<FooterBean, FooterItemCell.ViewHolder> {

    @Override
    public void onBindViewHolder(ViewHolder holder, FooterBean item, int index) {

        // 0 hides the footer, 1 shows progress, 2 shows the message, and 3 adds the reload button.
        // Any other code leaves the recycled holder's views as they were.
        if(item.getStatus()== 0){
            //隐藏
            holder.itemView.setVisibility(View.GONE);
        }else if(item.getStatus()== 1){
            //加载中
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.messageView.setVisibility(View.GONE);
            holder.reloadButton.setVisibility(View.GONE);
            // Visibility is restored explicitly because an earlier status 0 bind may have hidden
            // this holder.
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
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(parent, R.layout.cell_item_footer_view);
    }

    public  static class ViewHolder extends ItemCell.ViewHolder{
        public TextView messageView;
        public View reloadButton;
        public View progressBar;
        public ViewHolder(@NonNull ViewGroup root, int layoutId) {
            super(inflate(root,layoutId));
            messageView =itemView.findViewById(R.id.text);
            reloadButton =itemView.findViewById(R.id.footer_reload);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
        @Override
        public boolean isSpanFull(){
            return true;
        }
    }
}
