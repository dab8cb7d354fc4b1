/*
 * Lists the host DrawingView's layers of one type, "text" or "image", in a horizontal
 * RecyclerView. loadLayers puts the type string first, as an add cell, and then the matching
 * layers found by collectLayers, which walks into groups. Tapping a text layer opens an edit
 * dialog that writes back through updateTextLayer. Tapping an image layer opens a resource picker;
 * its result goes to ImageCropActivity, and the crop result either inserts a new image layer or
 * replaces the image of the tapped layer. The tapped row's position travels through both
 * activities as a string extra; a missing or non-numeric value means a new image.
 */
package cn.quavatro.xinyu.module.drawing.fragment.common.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.module.drawing.widget.LayerPreView;
import cn.quavatro.xinyu.ui.crop.ImageCropActivity;
import cn.quavatro.xinyu.ui.crop.ImageCropView;
import cn.quavatro.xinyu.ui.picker.PickerDataActivity;

import app.drawing.DrawingHost;
import app.drawing2.DrawableLayer;
import app.drawing2.DrawingLayerHelper;
import app.drawing2.DrawingLabel;
import app.drawing2.GroupLayer;
import app.drawing2.ImageLayer;
import app.drawing2.Layer;
import app.text.TextElement;

import app.toast.Alerts;

import app.drawing.model.CropParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.display.DisplayUtils;

public class LayerEditPagerFragment extends Fragment implements CustomRecyclerView.OnLoadListener{

    /**
     * Final and created with the fragment; loadLayers edits its items list directly.
     */
    public final LayerListAdapter adapter = new LayerListAdapter();
    public static final int REQUEST_RESOURCE=1001;

    /**
     * While false, collectLayers skips locked layers. The pager adapter sets this before
     * onCreateView loads the list.
     */
    public boolean showLocked=false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        FragmentActivity activity = getActivity();
        DrawingView drawingView = null;
        if (activity != null && activity instanceof DrawingHost) {
            drawingView = ((DrawingHost) activity).getDrawingView();
        }
        // Without a DrawingView, every result is dropped with a warning.
        if(drawingView==null){
            Alerts.showWarning(getActivity(), R.string.string_msg_error_resource_picker, 0);
            return;
        }

        // Read once, before branching, since both branches use the same "data" extra.
        Serializable res = data==null?null: data.getSerializableExtra("data");

        if(requestCode==REQUEST_RESOURCE && resultCode==Activity.RESULT_OK && data!=null){
            //添加图片
            if(res!=null && res instanceof ResourceBean){
                String uri = ((ResourceBean)res).getResourceUri();
                String param = data.getStringExtra("param");
                // An empty param also matches [0-9]*, so it takes the numeric path; parseInt then
                // throws and the catch shows the warning.
                if(param==null || !Pattern.compile("[0-9]*").matcher(param).matches()){
                    // If no ratio extra is supplied, the default is -1.
                    float ratio = data.getFloatExtra("ratio",-1);
                    ImageCropActivity.launchCropFromFragment(this, param, new ImageCropView.CropResult(uri,ratio,false));
                }else{
                    try {
                        // The param is an index into adapter.items, so "3" selects items.get(3);
                        // an index out of range throws and is caught.
                        Object layer = adapter.items.get(Integer.parseInt(param));
                        if(layer instanceof ImageLayer){
                            // The crop uses the existing layer's width-to-height ratio and applies
                            // the layer's shade as a mask.
                            ImageCropActivity.launchCropFromFragment(this, param, new ImageCropView.CropResult(uri,((Layer) layer).getData().getW()/ ((Layer) layer).getData().getH(),true).masking(((ImageLayer)layer).getData().getShade()));
                        }
                    } catch (Exception ignored) {
                        Alerts.showWarning(getActivity(), R.string.string_msg_error_resource_picker, 0);
                    }
                }
            }else{
                Alerts.showWarning(getActivity(), R.string.string_msg_error_resource_picker, 0);
            }
        }else if(requestCode==3245 && resultCode==Activity.RESULT_OK && data!=null){

            if(res!=null && res instanceof ImageCropView.CropResult) {
                ImageCropView.CropResult result = (ImageCropView.CropResult)res;
                String param = data.getStringExtra("flag");
                if(param==null || !Pattern.compile("[0-9]*").matcher(param).matches()){
                    // Builds a new image element sized against the canvas width and height,
                    // passing the crop rectangle and rotation, and then inserts its layers.
                    app.text.ImageLayer element = app.text.ImageLayer.create(drawingView.getLayerManager().getCanvasWidth(), drawingView.getLayerManager().getHeight(), result.uri, result.ratio, new CropParams(result.left, result.top, result.right, result.bottom, result.rotate), 0.6f);
                    drawingView.getLayerManager().insertLayers(-1, DrawingLayerHelper.createLayers(element));
                }else{
                    try {
                        Object layer = adapter.items.get(Integer.parseInt(param));
                        if(layer instanceof ImageLayer){
                            ((ImageLayer) layer).setOnChangedListener((changedLayer, changed) -> onCropFinished(param,changedLayer,changed));
                            ((ImageLayer) layer).setImage(result.uri, new CropParams(result.left, result.top , result.right, result.bottom, result.rotate));
                        }
                    } catch (Exception ignored) {
                        Alerts.showWarning(getActivity(), R.string.string_msg_error_resource_picker, 0);
                    }

                }
            }else{
                Alerts.showWarning(getActivity(), R.string.string_msg_error_resource_picker, 0);
            }

        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The param was already checked as numeric. The listener is removed afterwards, so later
     * changes to the layer no longer touch this row; the update flag is not read.
     */
    public final void onCropFinished(String param,Layer layer,boolean update){
        adapter.notifyItemChanged(Integer.parseInt(param));
        layer.setOnChangedListener(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle==null){
            bundle = new Bundle();
        }
        // Padding is 6dp vertically and 18dp horizontally. Because clipToPadding is off, items
        // scroll under the padding.
        int padding = DisplayUtils.dp2px(6.0f);
        CustomRecyclerView recyclerView = new CustomRecyclerView(getContext());
        recyclerView.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new CellLinearLayoutManager(getContext(),RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setPadding(padding * 3, padding, padding * 3, padding);
        recyclerView.setClipToPadding(false);

        // Loads before the adapter is attached, and again each time the view is recreated.
        loadLayers(bundle.getString("type","text"));

        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * The position is the one captured when the row was tapped, so only that row is rebound.
     */
    public final void updateTextLayer(Object label,int position,String text){
        ((DrawingLabel)label).setText(text);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        Object o = adapter.items.get(position);
        // Null entries and taps that come too fast in a row are ignored.
        if (o != null && !ServiceLocator.get(ClickGuard.class).isFastClick()) {
            if(o instanceof Layer){
                // a tap on the eye icon toggles the layer's visibility
                if(ServiceLocator.get(ClickGuard.class).isInside(viewHolder.itemView.findViewById(R.id.close_view),x,y)){
                    if(o instanceof Layer){
                        TextView textView = viewHolder.itemView.findViewById(R.id.close);
                        Layer layer = (Layer)o;
                        // Flips visibility on the layer and updates the icon text in place,
                        // without notifying the adapter.
                        boolean visibility = !layer.getData().isVisible();
                        layer.setVisible(visibility);
                        textView.setText(visibility?R.string.icon_visible: R.string.icon_gone);
                    }
                }else{
                    // DrawingLabel is tested before ImageLayer, so text layers open the text
                    // editor.
                    if(o instanceof DrawingLabel){
                        new EditTextBottomDilaogFragment().showEditDialog(
                                getFragmentManager(),
                                "编辑文本",
                                ((DrawingLabel)o).getData().getVal(),
                                "请输入文字内容",
                                true,
                                text -> updateTextLayer(o,position,text)
                        );
                    }else if(o instanceof ImageLayer){
                        // The row position goes to the picker as a string, so the result can be
                        // matched back to the tapped layer.
                        PickerDataActivity.launchFromFragmentForResult(this,"resource_image","" + position, REQUEST_RESOURCE);
                    }
                }
            }else if(o instanceof String){
                // Position 0 is the add cell; tapping it passes its type to the host's setTitle.
                if("text".equals(o)){
                    FragmentActivity activity=getActivity();
                    if(activity!=null && activity instanceof DrawingHost){
                        ((DrawingHost)activity).setTitle("text");
                    }
                }else if("image".equals(o)){
                    FragmentActivity activity=getActivity();
                    if(activity!=null && activity instanceof DrawingHost){
                        ((DrawingHost)activity).setTitle("image");
                    }
                }
            }
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        return false;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.clearItems();
        }
        super.onDestroy();
    }

    /**
     * The lock check runs before the type check, so while showLocked is false a locked group hides
     * all of its children, even unlocked ones. Groups are entered only when the group itself does
     * not match the current type; for example, a group holding two DrawingLabels adds both to the
     * "text" list.
     */
    public void collectLayers(List<Object> list, String currentType, Layer layer){
        if(!showLocked && layer.getData().isLock()){
            return;
        }
        if("image".equals(currentType) && (layer instanceof ImageLayer)){
            list.add(layer);
        }else if("text".equals(currentType) && (layer instanceof DrawingLabel)){
            list.add(layer);
        }else if(layer instanceof GroupLayer){
            List<Layer> layers = ((GroupLayer)layer).getChildren();
            int size = layers.size();
            for(int i=0;i< size;i++){
                collectLayers(list,currentType,layers.get(i));
            }
        }
    }

    /**
     * If the host has no DrawingView, the getLayerManager call throws. The catch then leaves items
     * holding only the type cell, and the adapter is not notified.
     */
    public final void loadLayers(String type) {
        try{
            FragmentActivity activity = getActivity();
            DrawingView drawingView = null;
            if (activity != null && activity instanceof DrawingHost) {
                drawingView = ((DrawingHost) activity).getDrawingView();
            }
            adapter.items.clear();
            // The type string always sits at position 0, so layer rows start at 1.
            adapter.items.add(type);
            List<Layer> layers = drawingView.getLayerManager().getLayers2(true);
            int size = layers.size();
            for(int i=0;i < size;i++){
                collectLayers(adapter.items,type,layers.get(i));
            }
            adapter.notifyDataSetChanged();
        }catch (Exception ignore){

        }
    }

    public void setShowLocked(boolean showLocked) {
        this.showLocked = showLocked;
        // This only rebinds the rows; the list itself is rebuilt with the new setting the next
        // time loadLayers runs.
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds a mixed list of String and layer items. View type 1 is a String, 2 a DrawingLabel, 9
     * any other Layer and 0 anything else.
     */
    public static class LayerListAdapter extends RecyclerView.Adapter {

        public LayoutInflater inflater;
        public final List<Object> items = new ArrayList<>();

        public void clearItems(){
            items.clear();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object o = items.get(position);
            if (o != null){
                if (o instanceof String){
                    return 1;
                }else if(o instanceof DrawingLabel){
                    return 2;
                }else if(o instanceof Layer){
                    return 9;
                }
            }
            return  0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            Object o = items.get(position);
            if (o == null) {
                return;
            }
            // Each case requires both the holder class and the item class to match; otherwise the
            // row is left unbound.
            if(viewHolder instanceof TextLayerHolder && o instanceof DrawingLabel){
                TextElement element = ((DrawingLabel) o).getData();
                ((TextLayerHolder)viewHolder).bindText(((DrawingLabel) o).getDisplayText(element.getVal()));
                ((TextLayerHolder)viewHolder).closeText.setText(((Layer) o).getData().isVisible()?R.string.icon_visible: R.string.icon_gone);
            }else if(viewHolder instanceof LayerPreviewHolder && o instanceof Layer){
                ((LayerPreviewHolder)viewHolder).preview.setLayer((Layer)o);
                ((LayerPreviewHolder)viewHolder).closeText.setText(((Layer) o).getData().isVisible()?R.string.icon_visible: R.string.icon_gone);
                // markText is null when the layout has no mark view. DrawableLayer rows are
                // labelled as background.
                if(((LayerPreviewHolder)viewHolder).markText !=null){
                    if(o instanceof DrawableLayer){
                        ((LayerPreviewHolder)viewHolder).markText.setText(R.string.string_background);
                        ((LayerPreviewHolder)viewHolder).markText.setVisibility(View.VISIBLE);
                    }else{
                        ((LayerPreviewHolder)viewHolder).markText.setVisibility(View.GONE);
                    }
                }
            }else if(viewHolder instanceof AddLayerHolder && o instanceof String){
                if("text".equals(o)){
                    ((AddLayerHolder)viewHolder).iconView.setText(R.string.icon_layer_text);
                    ((AddLayerHolder)viewHolder).nameView.setText(R.string.string_layer_add_text_tit);
                }else if("image".equals(o)){
                    ((AddLayerHolder)viewHolder).iconView.setText(R.string.icon_layer_image);
                    ((AddLayerHolder)viewHolder).nameView.setText(R.string.string_layer_add_image_tit);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The inflater is taken from the first parent's context and reused for later rows.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            if (viewType == 9){
                return new LayerPreviewHolder(inflater.inflate(R.layout.drawing_cell_item_layer_preview_view, parent, false));
            }else if(viewType == 2){
                return new TextLayerHolder(inflater.inflate(R.layout.drawing_cell_item_layer_preview_text_view, parent, false));
            }else {
                // View types 0 and 1 both use the add cell layout.
                return new AddLayerHolder(inflater.inflate(R.layout.drawing_cell_item_layer_add, parent, false));
            }
        }

        public static class LayerPreviewHolder extends RecyclerView.ViewHolder{

            public LayerPreView preview;
            public TextView closeText;
            public TextView markText;

            public LayerPreviewHolder(@NonNull View itemView) {
                super(itemView);
                preview = itemView.findViewById(R.id.preview);
                closeText = itemView.findViewById(R.id.close);
                markText = itemView.findViewById(R.id.mark);
            }
        }

        public static class TextLayerHolder extends RecyclerView.ViewHolder{

            public TextView textView;
            public TextView closeText;

            public TextLayerHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text);
                closeText = itemView.findViewById(R.id.close);
            }
            /**
             * Removes newlines and collapses runs of spaces; for example, "a\n  b" becomes "a b",
             * and null becomes "". setText is skipped when the text is unchanged.
             */
            public void bindText(String text) {
                if (text != null) {
                    text = text.replace("\n", "");
                    text = text.replaceAll(" +", " ");
                } else {
                    text = "";
                }
                if (!TextUtils.equals(textView.getText(), text)){
                    textView.setText(text);
                }
            }
        }

        public static class AddLayerHolder extends RecyclerView.ViewHolder{

            public TextView iconView;
            public TextView nameView;

            public AddLayerHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.icon);
                nameView = itemView.findViewById(R.id.name);
            }
        }
    }
}
