/*
 * Base holder for resource tiles. The constructor finds the optional VIP mark, resolves the
 * container, asks the subclass for a content view, pads it and fills the container with it, then
 * stacks a hidden 16dp progress bar centered on top. Subclass hooks run in order: onInitArguments
 * first, then onCreateContentView, then onAttachContentView, so arguments are ready before the
 * view is made.
 */
package cn.quavatro.xinyu.module.cell.resource.holder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;

import selection.LoadingState;

import app.display.DisplayUtils;

public abstract class ResourceItemViewHolder<V extends View,C extends ViewGroup> extends ItemCell.ViewHolder implements LoadingState {

    public final static int PADDING=DisplayUtils.dp2px(3);
    public ImageView mark;
    public C container;
    public V view;
    public ProgressBar progress;

    public ResourceItemViewHolder(@NonNull ViewGroup parent, @IdRes int container){
        this(parent,container,null);
    }

    public ResourceItemViewHolder(@NonNull ViewGroup parent,@IdRes int container,Object arg){
        super(parent);
        onInitArguments(arg);
        mark=parent.findViewById(R.id.mark);
        // An id of 0 means the inflated parent itself is the container; the cast to C is
        // unchecked.
        this.container=(C) (container!=0?parent.findViewById(container):parent);
        view=onCreateContentView(this.container);
        view.setPadding(PADDING, PADDING, PADDING, PADDING);
        // Added before the progress bar, so the spinner is drawn above the content.
        this.container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        onAttachContentView(this.container,PADDING);
        //loading or state view
        progress=new ProgressBar(parent.getContext());
        progress.setVisibility(View.GONE);
        int size=DisplayUtils.dp2px(16);
        this.container.addView(progress,new FrameLayout.LayoutParams(size,size,Gravity.CENTER));
        if(null!=mark){
            mark.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isLoading() {
        // Loading is read back from the spinner's visibility rather than kept in a field.
        return null!=progress&&progress.getVisibility()==View.VISIBLE;
    }

    @Override
    public void setLoadingStatus(boolean loading, boolean withAnimation) {
        if(null!=progress){
            progress.setVisibility(loading?View.VISIBLE:View.GONE);
        }
    }

    public void onInitArguments(Object arg){}
    public abstract V onCreateContentView(ViewGroup container);
    public void onAttachContentView(ViewGroup container,int padding){}

    /**
     * The mark shows only for VIP items, using the free icon when free is also set; without a mark
     * view in the layout this does nothing.
     */
    public void setMarkStatus(boolean free,boolean vip) {
        if(null!=mark){
            if(vip){
                mark.setImageResource(free?R.mipmap.vip_mark_free:R.mipmap.vip_mark_icon);
                mark.setVisibility(View.VISIBLE);
            }else{
                mark.setVisibility(View.GONE);
            }
        }

    }
}
