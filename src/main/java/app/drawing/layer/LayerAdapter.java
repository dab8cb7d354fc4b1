/*
 * Feeds a RecyclerView with the layers of a bound DrawingView and lists them in reverse, so the
 * last layer in the layer manager's list is the top row. It keeps two kinds of selection: one
 * highlighted layer in normal mode, and a list of checked layers in selection mode. Changing the
 * mode clears both. Wherever the adapter reads, moves, removes or notifies rows, it turns a row
 * position into a list index as size minus one minus position. Rows appear only after bindDrawing,
 * and destroy drops the bound view.
 */
package app.drawing.layer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.widget.LayerPreView;

import java.util.ArrayList;
import java.util.List;

import app.toast.Alerts;

import app.drawing2.Layer;

public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.LayerViewHolder> {
    public final LayoutInflater inflater;
    public DrawingView drawingView;
    /**
     * Highlighted layer in normal mode, or null when none is highlighted.
     */
    public Layer selectedLayer;
    public boolean selectionMode;
    /**
     * Layers checked in selection mode, in the order they were checked. getSelectedLayers returns
     * this same list, so callers see later changes.
     */
    public final List<Layer> selectedLayers = new ArrayList<>();

    public LayerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * In selection mode, releases every checked layer and refreshes all rows, or warns when none
     * is checked. Otherwise it releases the highlighted layer and removes only its row.
     */
    public void deleteSelected(){
        if(isSelectionMode()){
            if(selectedLayers.size()<1){
                Alerts.showWarning(null, R.string.string_msg_error_select_layer, 0);
            }else {
                for (Layer layer : selectedLayers) {
                    layer.release();
                }
                selectedLayers.clear();
                notifyDataSetChanged();
            }
        }else if (drawingView != null && selectedLayer != null) {
            // The index and count are read before release, so the removed row is computed from the
            // list as it was: with 5 layers and the layer at index 1, row 5-1-1 = 3 is removed.
            int position = drawingView.getLayerManager().indexOfLayer(selectedLayer);
            int oldCount = getItemCount();
            selectedLayer.release();
            selectedLayer = null;
            if (position >= 0) {
                notifyItemRemoved(oldCount - 1 - position);
            }
        }
    }

    public Layer getSelectedLayer() {
        return selectedLayer;
    }


    public DrawingView getDrawingView() {
        return drawingView;
    }

    public void destroy() {
        this.drawingView=null;
        this.selectedLayer=null;
        this.selectedLayers.clear();
    }

    /**
     * Returns null when unbound or when position is past the end. With 5 layers, position 0 gives
     * index 4 and position 4 gives index 0.
     */
    public Layer getLayerAt(int position){
        List<Layer> layers=drawingView==null?null:drawingView.getLayerManager().getLayers3();
        if(layers==null || position>=layers.size())return null;
        return layers.get(layers.size()-position-1);
    }

    @NonNull
    public List<Layer> getSelectedLayers() {
        return selectedLayers;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public int getItemCount() {
        return drawingView==null?0:drawingView.getLayerManager().getLayers3().size();
    }

    /**
     * Swaps the two layers in the manager and tells the list the row moved only if that swap
     * succeeds. With 5 rows, moving row 0 to row 1 swaps indexes 4 and 3.
     */
    public final void moveLayer(int oldPosition, int newPosition) {
        int lastIndex=getItemCount()-1;
        if (drawingView != null && drawingView.getLayerManager().swapLayers(lastIndex-oldPosition, lastIndex-newPosition)) {
            super.notifyItemMoved(oldPosition, newPosition);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LayerViewHolder holder, int position) {
        Layer layer=getLayerAt(position);
        if(layer==null)return;
        holder.preview.setLayer(layer);
        // Selection mode shows the check marker and marks checked layers through the row's
        // selected state. Otherwise the highlighted layer takes precedence over locked, and locked
        // over hidden.
        if(selectionMode){
            holder.optionView.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.VISIBLE);
            holder.itemView.setSelected(selectedLayers.contains(layer));
        } else if (selectedLayer == layer) {
            holder.setState(2);
        } else if(layer.getProperties().isLock()){
            holder.setState(1);
        }else if(!layer.getProperties().isVisible()){
            holder.setState(3);
        }else {
            holder.setState(0);
        }
    }

    @NonNull
    @Override
    public LayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LayerViewHolder(inflater.inflate(R.layout.drawing_cell_item_manger_layer_item,parent,false));
    }



    /**
     * Redraws the previously highlighted row so it loses its highlight; the new layer's row is not
     * notified here. Returns the new layer's list index, not its row, or -1 when unbound or layer
     * is null.
     */
    public int selectLayer(Layer layer) {
        if(drawingView!=null && selectedLayer!=null) {
            int position = drawingView.getLayerManager().indexOfLayer(this.selectedLayer);
            this.selectedLayer = layer;
            if (position >= 0) {
                notifyItemChanged(getItemCount() - 1 - position);
            }
        }else{
            this.selectedLayer = layer;
        }
        return drawingView!=null && layer!=null? drawingView.getLayerManager().indexOfLayer(layer):-1;
    }

    /**
     * Rebinds every row to the drawing and returns the selected layer's list index or -1. Callers
     * turn that index into a row to scroll to.
     */
    public int bindDrawing(DrawingView drawingView, Layer selectedLayer) {
        this.drawingView = drawingView;
        this.selectedLayer = selectedLayer;
        notifyDataSetChanged();
        return drawingView!=null && selectedLayer!=null?drawingView.getLayerManager().indexOfLayer(selectedLayer):-1;
    }

    public void setSelectionMode(boolean selectionMode) {
        if(this.selectionMode==selectionMode)return;
        this.selectionMode = selectionMode;
        this.selectedLayer =null;
        this.selectedLayers.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns true when the layer is now checked, and false when it was unchecked or is null. Rows
     * are not notified.
     */
    public boolean toggleSelection(Layer layer){
        if(layer==null)return false;
        if(selectedLayers.contains(layer)){
            selectedLayers.remove(layer);
            return false;
        }
        selectedLayers.add(layer);
        return true;
    }


    public static class LayerViewHolder extends RecyclerView.ViewHolder {
        public LayerPreView preview;
        public ImageView optionView;
        public ImageView selectView;
        public LayerViewHolder(@NonNull View itemView) {
            super(itemView);
            preview=itemView.findViewById(R.id.layer);
            optionView=itemView.findViewById(R.id.option);
            selectView=itemView.findViewById(R.id.select);
        }

        /**
         * State 1 shows the lock icon, 2 shows the more icon with the row selected, 3 shows the
         * visible icon, and any other value hides the icon. The tag on optionView records which
         * icon is shown.
         */
        public void setState(int state) {
            selectView.setVisibility(View.GONE);
            switch (state){
                case 1:
                    this.optionView.setTag("lock");
                    this.optionView.setImageResource(R.mipmap.ic_layer_lock);
                    this.optionView.setVisibility(View.VISIBLE);
                    this.itemView.setSelected(false);
                    break;
                case 2:
                    this.optionView.setTag("more");
                    this.optionView.setImageResource(R.mipmap.ic_layer_more);
                    this.optionView.setVisibility(View.VISIBLE);
                    this.itemView.setSelected(true);
                    break;
                case 3:
                    this.optionView.setTag("visible");
                    this.optionView.setImageResource(R.mipmap.ic_layer_visible);
                    this.optionView.setVisibility(View.VISIBLE);
                    this.itemView.setSelected(false);
                    break;
                case 0:
                default:
                    this.optionView.setTag("");
                    this.optionView.setVisibility(View.GONE);
                    this.itemView.setSelected(false);
                    break;
            }
        }
    }
}
