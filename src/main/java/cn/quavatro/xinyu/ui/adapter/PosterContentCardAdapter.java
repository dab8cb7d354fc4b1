/*
 * Recycler adapter for PosterContentBean items. It inflates a card layout that holds a DrawingView
 * and keeps a touch listener and a list of Scene objects on the adapter.
 */
package cn.quavatro.xinyu.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.poster.PosterContentBean;

import java.util.ArrayList;
import java.util.List;

import app.drawing2.LayerListener;
import app.scene.Scene;

public class PosterContentCardAdapter extends SimpleRecyclerAdapter<PosterContentBean, PosterContentCardAdapter.ViewHolder> {
    public LayerListener touchListener;
    /**
     * Created empty in the constructor and final, so the same list lives as long as the adapter.
     */
    public final List<Scene> drawingConfigs;

    public PosterContentCardAdapter() {
        this.drawingConfigs = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater(parent).inflate(R.layout.pager_item_hearty_card_view,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PosterContentBean p = getItem(position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // holder.drawingView is dereferenced without a null check, so the card layout must contain
        // a view with the id drawing.
        drawingConfigs.remove(holder.drawingView.getLayerManager());
    }

    @Override
    public void destroy() {
        // The listener is cleared before the base teardown runs.
        this.touchListener=null;
        for(Scene scene:drawingConfigs){
        }
        super.destroy();
    }

    public void setTouchListener(LayerListener touchListener) {
        this.touchListener = touchListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public DrawingView drawingView;
        public ViewHolder(View itemView) {
            super(itemView);
            // Looked up by the id drawing in the inflated card; onViewRecycled relies on it being
            // present.
            this.drawingView =itemView.findViewById(R.id.drawing);
        }
    }

}
