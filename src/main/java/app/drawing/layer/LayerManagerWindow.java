/*
 * Shows a popup listing the layers of a DrawingView, with buttons to delete, lock, hide, group and
 * ungroup layers. Its back button switches batch selection on and off. show binds the adapter and
 * stores the listener; row clicks, button clicks and drags then act on the adapter's selection and
 * report the highlighted layer to the listener. Each button's tag stores its current action, and
 * updateButtons rebuilds the buttons after changes. dismiss first leaves batch mode when rows
 * exist; otherwise it clears the listener, unbinds the adapter and closes the popup.
 */
package app.drawing.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.ImageTextView;

import java.util.List;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.drawing2.GroupLayer;
import app.drawing2.GroupLayer2;
import app.drawing2.Layer;

import app.toast.Alerts;

public class LayerManagerWindow extends PopupWindow implements CustomRecyclerView.OnLoadListener, View.OnClickListener {
    public final LayerAdapter adapter;
    /**
     * Set by show and cleared on dismiss. It receives the layer the drawing should work on, or
     * null.
     */
    public LayerActionListener listener;
    public ImageTextView deleteButton;
    public ImageTextView backButton;
    public ImageTextView lockButton;
    public ImageTextView visibleButton;
    public ImageTextView groupButton;

    public interface LayerActionListener{
        void onLayerSelected(Layer layer);
        void onLayerClick(Layer layer,boolean dismiss);
    }

    public LayerManagerWindow(Context context) {
        super(context);
        setAnimationStyle(R.style.LayerManagerWindowAnimation);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater=LayoutInflater.from(context);
        View view= inflater.inflate(R.layout.drawing_layer_manage_window,null);
        CustomRecyclerView recyclerView=view.findViewById(cn.quavatro.ui.R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        this.adapter=new LayerAdapter(inflater);
        recyclerView.setAdapter(this.adapter);
        // Long-press dragging reorders layers through the adapter.
        ItemTouchHelper helper=new ItemTouchHelper(new LayerTouchCallback(this.adapter));
        helper.attachToRecyclerView(recyclerView);
        recyclerView.setOnItemClickListener(this);
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable(null,(Bitmap) null));
        this.deleteButton=view.findViewById(R.id.id_btn_delete);
        this.backButton=view.findViewById(R.id.bottom_menu_back);
        this.lockButton=view.findViewById(R.id.id_btn_lock);
        this.visibleButton=view.findViewById(R.id.id_btn_visible);
        this.groupButton=view.findViewById(R.id.id_btn_group);
        this.deleteButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.lockButton.setOnClickListener(this);
        this.visibleButton.setOnClickListener(this);
        this.groupButton.setOnClickListener(this);
        // Clicks on the root view reach onClick, which closes the popup when the view's id is the
        // root id.
        view.setOnClickListener(this);
    }

    /**
     * Lays out the buttons for the current mode. In batch mode, group appears for two or more
     * checked layers, and delete, lock and hide appear for one or more. For null or a GroupLayer2,
     * every action button is hidden. A locked layer shows only the unlock action. An unlocked
     * layer shows delete, lock and hide, plus ungroup for a GroupLayer.
     */
    public final void updateButtons(Layer layer){
        if(adapter.isSelectionMode()){
            final int count=adapter.getSelectedLayers().size();
            this.backButton.setTextColor(AppContext.getColor(cn.quavatro.ui.R.color.colorAccent));
            // The tag "true" marks the back button as showing active batch mode; outside batch
            // mode the tag is reset to null.
            this.backButton.setTag("true");
            if(count>1){
                this.groupButton.setVisibility(View.VISIBLE);
                updateGroupButton(true);
            }else{
                this.groupButton.setVisibility(View.GONE);
            }
            if(count>0){
                this.deleteButton.setVisibility(View.VISIBLE);
                this.lockButton.setVisibility(View.VISIBLE);
                this.visibleButton.setVisibility(View.VISIBLE);
                // Keeps each button's last action. Any lock tag other than unlock, including null,
                // becomes lock. Hide stays on the visible action only if it already was; otherwise
                // it becomes gone.
                updateLockButton(!"unlock".equals(this.lockButton.getTag()));
                updateVisibleButton("visible".equals(this.visibleButton.getTag()));
            }else{
                this.deleteButton.setVisibility(View.GONE);
                this.lockButton.setVisibility(View.GONE);
                this.visibleButton.setVisibility(View.GONE);
            }
        }else if(layer==null || layer instanceof GroupLayer2){
            this.backButton.setTextColor(AppContext.getColor(R.color.layer_menu_icon));
            this.backButton.setTag(null);
            this.groupButton.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.GONE);
            this.visibleButton.setVisibility(View.GONE);
            this.lockButton.setVisibility(View.GONE);
        }else {
            this.backButton.setTextColor(AppContext.getColor(R.color.layer_menu_icon));
            this.backButton.setTag(null);
            if(layer.getProperties().isLock()){
                this.groupButton.setVisibility(View.GONE);
                this.deleteButton.setVisibility(View.GONE);
                this.visibleButton.setVisibility(View.GONE);
                this.lockButton.setVisibility(View.VISIBLE);
                updateLockButton(false);
            }else{
                this.deleteButton.setVisibility(View.VISIBLE);
                this.groupButton.setVisibility(layer instanceof GroupLayer?View.VISIBLE:View.GONE);
                updateGroupButton(false);
                this.visibleButton.setVisibility(View.VISIBLE);
                this.lockButton.setVisibility(View.VISIBLE);
                updateLockButton(true);
                // A visible layer gets the gone action and a hidden layer gets the visible action,
                // so the tag always names the change a press would make.
                updateVisibleButton(!layer.getProperties().isVisible());
            }
        }
    }

    public final void updateGroupButton(boolean show){
        if(show){
            this.groupButton.setText(R.string.icon_group);
            this.groupButton.setTag("group");
        }else{
            this.groupButton.setText(R.string.icon_ungroup);
            this.groupButton.setTag("dissolve");
        }
    }

    /**
     * True sets the lock action and false sets the unlock action. onClick reads this tag to decide
     * what a batch press applies.
     */
    public final void updateLockButton(boolean show){
        if(show){
            this.lockButton.setText(R.string.icon_lock_1);
            this.lockButton.setTag("lock");
        }else{
            this.lockButton.setText(R.string.icon_unlock_1);
            this.lockButton.setTag("unlock");
        }
    }

    /**
     * True sets the visible action and false sets the gone action. The batch branch of onClick
     * applies the tag's value to each checked layer.
     */
    public final void updateVisibleButton(boolean show){
        if(show){
            this.visibleButton.setText(R.string.icon_layer_visible_2);
            this.visibleButton.setTag("visible");
        }else{
            this.visibleButton.setText(R.string.icon_layer_gone_2_2);
            this.visibleButton.setTag("gone");
        }
    }

    @Override
    public void dismiss() {
        // With batch mode on and rows present, a dismiss request only leaves batch mode and
        // restores the buttons. Back or outside taps therefore end batch selection before they
        // close the popup.
        if(this.adapter.isSelectionMode()&& this.adapter.getItemCount()>0){
            this.adapter.setSelectionMode(false);
            updateButtons(null);
        }else {
            // A hidden highlighted layer is withdrawn from the listener before the popup closes.
            if(this.adapter.getSelectedLayer()!=null &&  !this.adapter.getSelectedLayer().getProperties().isVisible()){
                if(this.listener!=null) this.listener.onLayerSelected(null);
            }
            this.listener = null;
            this.adapter.destroy();
            super.dismiss();
        }
    }

    /**
     * Does nothing for a null view, and shows a toast instead of the popup when there are no
     * layers. The popup is placed at the top right of the drawing view's parent only if it is not
     * already showing, but every call rebinds the adapter and the listener.
     */
    public void show(DrawingView drawingView, Layer layer, LayerActionListener listener) {
        if(drawingView==null)return;
        if(drawingView.getLayerManager().getLayerCount()<1){
            Alerts.toastRes(R.string.string_msg_layer_empty);
            return;
        }
        if(!isShowing()){
            super.showAtLocation((View) drawingView.getParent(), Gravity.TOP | Gravity.RIGHT,0,0);
        }
        this.listener = listener;
        int position=this.adapter.bindDrawing(drawingView, layer);
        this.updateButtons(layer);
        // Turns the returned list index into a row the same reversed way: with 5 layers, index 1
        // scrolls to row 3, and the max keeps the row at least 0.
        if(position>=0) ((CustomRecyclerView)getContentView().findViewById(cn.quavatro.ui.R.id.recycler)).scrollToPosition(Math.max(0,drawingView.getLayerManager().getLayerCount()-1-position));
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // Quick repeated clicks are dropped by the ClickGuard check.
        if(ServiceLocator.get(ClickGuard.class).isFastClick())return;
        Layer layer=this.adapter==null?null:this.adapter.getLayerAt(position);
        // Clicks are ignored while no listener is set, which is the state after dismiss.
        if(layer==null || !(holder instanceof LayerAdapter.LayerViewHolder) || this.listener==null)return;
        if(this.adapter.isSelectionMode()){
            holder.itemView.setSelected(this.adapter.toggleSelection(layer));
            updateButtons(null);
        }else if(layer==this.adapter.getSelectedLayer()){
            this.listener.onLayerClick(layer,true);
            dismiss();
        }else {
            this.adapter.selectLayer(layer);
            ((LayerAdapter.LayerViewHolder)holder).setState(2);
            this.updateButtons(layer);
            this.listener.onLayerSelected(layer.getProperties().isLock()?null:layer);
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    @Override
    public void onClick(View v) {
        if(ServiceLocator.get(ClickGuard.class).isFastClick())return;
        switch (v.getId()){
            case R.id.bottom_menu_back:
                //批量选择
                this.adapter.setSelectionMode(!this.adapter.isSelectionMode());
                // Entering batch mode clears the adapter's highlight, so the listener is told that
                // no layer is selected.
                if(this.adapter.isSelectionMode() && listener!=null) listener.onLayerSelected(null);
                updateButtons(null);
                break;
            case R.id.id_btn_delete:
                this.adapter.deleteSelected();
                updateButtons(null);
                break;
            case R.id.id_btn_group:
               if(this.adapter.isSelectionMode()){
                   //组合图层
                   List<Layer> layers=this.adapter.getSelectedLayers();
                   if(layers.size()<2){
                       Alerts.toastRes(R.string.string_msg_error_select_layer_group);
                   }else if(this.adapter.getDrawingView()!=null){
                       // The layer manager builds a group from the checked layers. Batch mode ends
                       // whether or not a group comes back, and a new group becomes the
                       // highlighted layer.
                       GroupLayer groupLayer=this.adapter.getDrawingView().getLayerManager().obtainLayer(layers.toArray(new Layer[layers.size()]));
                       this.adapter.setSelectionMode(false);
                       if(groupLayer!=null){
                           if(listener!=null) listener.onLayerSelected(groupLayer);
                           this.adapter.selectLayer(groupLayer);
                           updateButtons(groupLayer);
                       }
                   }
               }else if(this.adapter.getSelectedLayer()!=null && this.adapter.getSelectedLayer() instanceof GroupLayer){
                   //解散组合
                   ((GroupLayer)this.adapter.getSelectedLayer()).removeFromParent();
                   // After the group is dissolved, the highlight is cleared and all rows are
                   // rebound because the list has changed.
                   this.adapter.selectLayer(null);
                   this.adapter.notifyDataSetChanged();
                   if (listener != null) {
                       listener.onLayerSelected(null);
                   }
                   updateButtons(null);
               }
            break;
            case R.id.id_btn_lock:
                if(this.adapter.isSelectionMode()){
                    //批量锁定或解锁图层
                    List<Layer> layers=this.adapter.getSelectedLayers();
                    if(layers.size()<1){
                        Alerts.toastRes(R.string.string_msg_error_select_layer);
                    }else if(this.lockButton!=null){
                        // The tag gives the action to apply to every checked layer. The button is
                        // then flipped to the opposite action, and batch mode ends.
                        boolean lock="lock".equals(this.lockButton.getTag());
                        updateLockButton(!lock);
                        for (Layer layer:layers){
                            layer.getProperties().setLock(lock);
                        }
                        this.adapter.notifyDataSetChanged();
                        this.adapter.setSelectionMode(false);
                        updateButtons(null);
                    }
                }else if(this.adapter.getSelectedLayer()!=null){
                    // Toggles the highlighted layer's lock. After unlocking, the layer is handed
                    // back to the listener, since locked layers are reported as null.
                    this.adapter.getSelectedLayer().setLocked(!this.adapter.getSelectedLayer().getProperties().isLock());
                    if (listener != null && !this.adapter.getSelectedLayer().getProperties().isLock()){
                        listener.onLayerSelected(this.adapter.getSelectedLayer());
                    }
                    updateButtons(this.adapter.getSelectedLayer());
                }
                break;
            case R.id.id_btn_visible:
                if(this.adapter.isSelectionMode()){
                    //批量显示或隐藏图层
                    List<Layer> layers=this.adapter.getSelectedLayers();
                    if(layers.size()<1){
                        Alerts.toastRes(R.string.string_msg_error_select_layer);
                    }else if(this.visibleButton!=null){
                        // Applies the tag's action to every checked layer and flips the button.
                        // Unlike batch lock, it keeps batch mode on.
                        boolean visible="visible".equals(this.visibleButton.getTag());
                        updateVisibleButton(!visible);
                        for (Layer layer:layers){
                            layer.setVisible(visible);
                        }
                        this.adapter.notifyDataSetChanged();
                    }
                }else if(this.adapter.getSelectedLayer()!=null){
                    // Toggles visibility, then sets the button to the opposite of the new state.
                    this.adapter.getSelectedLayer().setVisible(!this.adapter.getSelectedLayer().getProperties().isVisible());
                    updateVisibleButton(!this.adapter.getSelectedLayer().getProperties().isVisible());
                }
                break;
            case cn.quavatro.ui.R.id.root:
                dismiss();
                break;
        }
    }
}
