/*
 * Popup listing the drawing board's layers for reordering, selecting, hiding, locking and opening
 * layer properties. DrawingLayerAdapter reads layers from the board on every call instead of
 * caching them. It shows them in reverse order, so the top layer, stored last, is the first row,
 * and the background layer appears separately as a fixed footer row. Drag drops, row clicks and
 * the lock, visible and property buttons all go back to the adapter, which changes the board and
 * then calls notifyDataSetChanged to redraw the rows and the footer. The board and the window are
 * held weakly, so once the board is gone the list is empty and clicks do nothing.
 */
package cn.quavatro.xinyu.ui.dilaog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.drawing.board.bean.layer.LayerBean;
import cn.quavatro.drawing.board.layer.LayerView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.dslv.DragSortListView;
import cn.quavatro.xinyu.ui.drawing.DrawingBoardActivity;

import java.lang.ref.WeakReference;

public class LayerManageWindow extends PopupWindow {
    private final DrawingLayerAdapter mDrawingLayerAdapter;

    public LayerManageWindow(Context context, DrawingBoard drawingBoard) {
        super(context);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Inflated with a null parent because the popup becomes its container through
        // setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layer_manage,null);
        DragSortListView listView = view.findViewById(R.id.list);
        // The adapter adds its footer row to the list inside its constructor, before setAdapter
        // below.
        mDrawingLayerAdapter = new DrawingLayerAdapter(this,drawingBoard,listView);
        // Dragging ends in drop and plain row clicks in onItemClick; both go to the same adapter.
        listView.setDragEnabled(true);
        listView.setAdapter(mDrawingLayerAdapter);
        listView.setDropListener(mDrawingLayerAdapter);
        listView.setOnItemClickListener(mDrawingLayerAdapter);
        // 设置弹框的布局
        this.setContentView(view);
        // Focusable and outside-touchable together let the popup take key events and close on a
        // touch outside it; the empty BitmapDrawable supplies the background these settings rely
        // on.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Shows below the anchor only when not already showing, but always refreshes rows and footer
     * so board changes made meanwhile appear.
     */
    public void show(View anchor){
        if(!isShowing()){
            super.showAsDropDown(anchor);
        }
        mDrawingLayerAdapter.notifyDataSetChanged();
    }


    /**
     * Maps list position p to board layer index size - p - 1; with 3 layers, row 0 is index 2 and
     * row 2 is index 0.
     */
    private static class DrawingLayerAdapter extends BaseAdapter
            implements DragSortListView.DropListener , AdapterView.OnItemClickListener , View.OnClickListener{
        public static class ViewHolder{
            View itemView;
            TextView name,lock,visible,property;
            public ViewHolder(View view){
                itemView = view;
                name = itemView.findViewById(R.id.name);
                lock = itemView.findViewById(R.id.lock);
                visible = itemView.findViewById(R.id.visible);
                property = itemView.findViewById(R.id.property);
            }
        }
        /**
         * Footer row bound to the background layer; its position tag of -1 sets it apart from
         * normal rows.
         */
        private final ViewHolder mFooterViewHolder;
        /**
         * Weak, so the adapter does not keep the board alive; every method treats a cleared
         * reference as an empty board.
         */
        private final WeakReference<DrawingBoard> mDrawingRef;

        private LayoutInflater mLayoutInflater;
        private final WeakReference<PopupWindow> mWindowRef;

        public DrawingLayerAdapter(PopupWindow window,DrawingBoard drawingBoard,ListView listView){
            mDrawingRef = drawingBoard==null?null:new WeakReference<>(drawingBoard);
            mWindowRef = window==null?null:new WeakReference<>(window);
            mFooterViewHolder = createViewHolder(listView);
            // Position -1 tells getOperationLayer to use the background layer for this row's
            // buttons.
            mFooterViewHolder.itemView.setTag(R.id.data,-1);
            mFooterViewHolder.itemView.setOnClickListener(this);
            // The footer's drag handle is disabled and drawn in the tip color.
            TextView textView = mFooterViewHolder.itemView.findViewById(R.id.drag_handle);
            textView.setEnabled(false);
            textView.setTextColor(listView.getResources().getColor(R.color.layer_menu_text_tip));
            listView.addFooterView(mFooterViewHolder.itemView);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            DrawingBoard drawingBoard = mDrawingRef==null?null:mDrawingRef.get();
            bindViewHolderData(mFooterViewHolder,
                    (drawingBoard!=null && drawingBoard.getBackgroundLayer()!=null)?drawingBoard.getBackgroundLayer().getData():null);
        }

        @Override
        public int getCount() {
            DrawingBoard drawingBoard = mDrawingRef==null?null:mDrawingRef.get();
            // Counts only the board's layers, since the background row is the footer; the count is
            // zero when the board is gone or not initialized.
            return (drawingBoard != null && drawingBoard.isInitDrawingBoard())?drawingBoard.getLayers().size():0;
        }

        @Override
        public LayerBean getItem(int position) {
            DrawingBoard drawingBoard = mDrawingRef==null?null:mDrawingRef.get();
            if(drawingBoard != null && drawingBoard.isInitDrawingBoard()){
                int size = drawingBoard.getLayers().size();
                // Positions at or past size, such as the footer's, yield null.
                if(position>=size){
                    return null;
                }
                //顶层图层位于数据源末尾，显示在列表第一位
                return ((LayerView) drawingBoard.getLayers().get(size-position-1)).getData();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so a row's id changes when rows are reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView != null){
                // Reused rows carry their ViewHolder as the view's plain tag, set in
                // createViewHolder.
                viewHolder = (ViewHolder) convertView.getTag();
            }else{
                viewHolder = createViewHolder(parent);
            }
            // Stores the current list position under R.id.data; the row's buttons read it back
            // through getOperationLayer.
            viewHolder.itemView.setTag(R.id.data,position);
            bindViewHolderData(viewHolder,getItem(position));
            return viewHolder.itemView;
        }

        public void bindViewHolderData(ViewHolder viewHolder,LayerBean layerBean){
            // A null holder or layer leaves the row showing its previous content.
            if(viewHolder==null || layerBean==null){
                return;
            }
            // Concatenating "" turns a null name into the text "null" instead of throwing.
            viewHolder.name.setText(layerBean.getName()+"");
            setVisibleStatus(viewHolder.visible,layerBean.isVisible());
            viewHolder.lock.setTextColor(viewHolder.lock.getResources().getColor(layerBean.isLock()?R.color.colorAccent:R.color.layer_menu_text_tip));
            viewHolder.itemView.setSelected(layerBean.isSelect());
        }

        public ViewHolder createViewHolder(ViewGroup parent){
            // Created lazily from the first parent's context and then reused for every row.
            if(mLayoutInflater==null){
                mLayoutInflater = LayoutInflater.from(parent.getContext());
            }
            ViewHolder viewHolder = new ViewHolder(mLayoutInflater.inflate(R.layout.item_list_layer_view,parent,false));
            viewHolder.itemView.setTag(viewHolder);
            // All three buttons share this adapter's onClick, which finds the row's layer from the
            // position tag.
            viewHolder.lock.setOnClickListener(this);
            viewHolder.visible.setOnClickListener(this);
            viewHolder.property.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void drop(int from, int to) {
            DrawingBoard drawingBoard = mDrawingRef==null?null:mDrawingRef.get();
            if(drawingBoard != null && drawingBoard.isInitDrawingBoard()){
                int size = drawingBoard.getLayers().size();
                if(from >= size || to >= size){
                    return;
                }
                drawingBoard.dropLayer(size - from-1 , size - to-1 );
                notifyDataSetChanged();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DrawingBoard drawingBoard = mDrawingRef==null?null:mDrawingRef.get();
            if(drawingBoard != null && drawingBoard.isInitDrawingBoard()){
                int size = drawingBoard.getLayers().size();
                if(position>=size){
                    return;
                }
                //顶层图层位于数据源末尾，显示在列表第一位
                drawingBoard.selectLayer((LayerView) drawingBoard.getLayers().get(size-position-1));
                notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View v) {
            DrawingBoard drawingBoard = mDrawingRef==null?null:mDrawingRef.get();
            if(drawingBoard != null && drawingBoard.isInitDrawingBoard()){
                // A click on a view whose id is item_list_layer_view selects the background layer;
                // the footer row is the only whole row given this listener.
                if(v.getId() == R.id.item_list_layer_view){
                   drawingBoard.selectLayer(drawingBoard.getBackgroundLayer());
                   notifyDataSetChanged();
                   return;
                }
                LayerView layerView = getOperationLayer(drawingBoard,v);
                if(layerView == null){
                    return;
                }
                if(v.getId() == R.id.visible){
                    // Toggles visibility and updates the button at once; hiding the selected layer
                    // also clears the board's selection.
                    boolean visible = !layerView.isVisible();
                    layerView.setVisible(visible);
                    setVisibleStatus((TextView) v,visible);
                    if(layerView.isSelected() && !visible){
                        drawingBoard.selectLayer(null);
                    }
                }else if(v.getId() == R.id.lock){
                    // Locking the selected layer likewise clears the selection.
                    boolean isLock = !layerView.isLockLayer();
                    layerView.setLockLayer(isLock);
                    ((TextView) v).setTextColor(v.getResources().getColor(isLock?R.color.colorAccent:R.color.layer_menu_text_tip));
                    if(layerView.isSelected() && isLock){
                        drawingBoard.selectLayer(null);
                    }
                }else if(v.getId() == R.id.property){
                    // Selection is cleared and the popup closed before the property menu opens;
                    // the menu opens only when the board's context is a DrawingBoardActivity.
                    drawingBoard.selectLayer(null);
                    PopupWindow popupWindow = mWindowRef==null?null:mWindowRef.get();
                    if(popupWindow!=null){
                        popupWindow.dismiss();
                    }
                    if(drawingBoard.getContext() instanceof DrawingBoardActivity){
                        ((DrawingBoardActivity) drawingBoard.getContext()).showLayerPropertyMenuFragment(layerView);
                    }
                }
            }
        }

        /**
         * Visible layers get the normal text color and the visible icon string; hidden ones get
         * the tip color and the gone icon string.
         */
        private void setVisibleStatus(TextView textView,boolean isVisible){
            if(textView == null){
                return;
            }
            textView.setTextColor(textView.getResources().getColor(isVisible?R.color.layer_menu_text:R.color.layer_menu_text_tip));
            textView.setText(textView.getResources().getString(isVisible?R.string.icon_visible:R.string.icon_gone));
        }

        /**
         * Finds the layer for a row button from the position tag on the button's parent, so the
         * button must sit directly inside the row view that carries the tag. Tag -1 gives the
         * background layer; an out-of-range position, a missing tag or any exception gives null,
         * and the caller then does nothing.
         */
        private LayerView getOperationLayer(DrawingBoard drawingBoard,View view){
            try {
                if(drawingBoard!=null && view!=null && view.getParent()!=null) {
                    View parent = (View) view.getParent();
                    int position = (int) parent.getTag(R.id.data);
                    if (position == -1) {
                        return drawingBoard.getBackgroundLayer();
                    }
                    if(position < drawingBoard.getLayers().size()){
                        return (LayerView) drawingBoard.getLayers().get(drawingBoard.getLayers().size() - position -1 );
                    }
                }
            }catch (Exception e){
                // ignore
            }
            return null;
        }

    }
}
