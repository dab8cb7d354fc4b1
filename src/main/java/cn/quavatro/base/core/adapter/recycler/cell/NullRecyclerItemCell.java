/*
 * Placeholder cell that matches any BaseBean, including subclasses, and shows a bare View with
 * nothing to bind. onCreateViewHolder takes its Context from the parent first, then from the
 * inflater, then from ContextHolder, so it still builds a holder when both parent and inflater are
 * null.
 */
package cn.quavatro.base.core.adapter.recycler.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;

/**
 * 空视图
 *
 *
 */
public class NullRecyclerItemCell extends BaseGodRecyclerItemCell<BaseBean, NullRecyclerItemCell.ViewHolder> {

    @Override
    public GodRecyclerAdapter.ViewHolder onCreateViewHolder(GodRecyclerAdapter adapter, Context context, Object holder, LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        if(parent!=null) {
            View view = new View(parent.getContext());
            return new NullRecyclerItemCell.ViewHolder(view);
        }
        if(layoutInflater!=null){
            View view = new View(layoutInflater.getContext());
            return new NullRecyclerItemCell.ViewHolder(view);
        }
        // Reached only when both parent and layoutInflater are null.
        View view=new View(ContextHolder.getContext());
        return new NullRecyclerItemCell.ViewHolder(view);
    }

    /**
     * There is nothing to bind; the bare view holds no content.
     */
    @Override
    protected void getModelView(GodRecyclerAdapter adapter, Context context, Object holder, ViewHolder cellHolder, BaseBean baseBean, int i, View view) {

    }

    public static  class ViewHolder extends GodRecyclerAdapter.ViewHolder{


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
