/*
 * Base cell for selectable options: a container layout holds an optional option icon, a name and a
 * slot where the subclass puts its own view. onCreateViewHolder inflates the layout, asks
 * createOptionView for the subclass view and installs it in the slot. onBindViewHolder fills the
 * shared parts and then hands that view to bindOptionView. Each shared view is found by id and may
 * be absent, so every use is null-checked.
 */
package cn.quavatro.xinyu.module.drawing.cell.option;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.option.OptionSelectBean;

public abstract class OptionSelectItemCell<T extends OptionSelectBean,V extends View> extends ItemCell<T,OptionSelectItemCell.ViewHolder> {

    /**
     * Subclasses may return another layout; any of the ids the ViewHolder looks up that it lacks
     * simply leaves that part unbound.
     */
    public int getLayoutResId(){
        return R.layout.drawing_cell_item_option_container_view;
    }

    @Override
    public void onBindViewHolder(OptionSelectItemCell.ViewHolder holder, T data, int position) {
        // 选项图标
        if(holder.optionIcon!=null){
            // The icon shows only for a selected item with a nonzero drawable id; otherwise it is
            // GONE and takes no space.
            if(data.getOption()!=0 && data.isSelect()){
                holder.optionIcon.setVisibility(View.VISIBLE);
                holder.optionIcon.setImageResource(data.getOption());
            }else{
                holder.optionIcon.setVisibility(View.GONE);
            }
        }
        if(holder.nameText!=null){
            // A null name is shown as empty text.
            holder.nameText.setText(data.getName()==null?"":data.getName());
        }
        if(holder.optionView!=null){
            // The cast holds because the view was made by this cell's createOptionView; a null
            // from that method skips this call.
            bindOptionView((V)holder.optionView,data,position);
        }
        holder.itemView.setSelected(data.isSelect());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewHolder holder=new ViewHolder(ViewHolder.inflate(parent,getLayoutResId()));
        // The container is handed over so the subclass can inflate against it; setOptionView then
        // attaches the result itself.
        holder.setOptionView(createOptionView(holder.optionContainer));
        return holder;
    }

    /**
     * Called once per holder, while bindOptionView runs on every bind.
     */
    public abstract V createOptionView(ViewGroup optionContainer);
    public abstract void bindOptionView(V optionView,T data,int position);

    public static class ViewHolder extends ItemCell.ViewHolder{

        public ImageView optionIcon;
        public TextView nameText;
        public ViewGroup optionContainer;
        public View optionView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            optionIcon=itemView.findViewById(R.id.option);
            nameText=itemView.findViewById(R.id.name);
            optionContainer=itemView.findViewById(R.id.id_option_view_container);
        }

        public void setOptionView(View optionView){
            this.optionView=optionView;
            if(optionContainer!=null && optionView!=null){
                // Clearing first keeps exactly one option view in the container, even if the view
                // was already attached there.
                optionContainer.removeAllViews();
                // The option view is stretched to fill the container in both directions.
                optionContainer.addView(optionView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

    }

}
