/*
 * Hosts a background layer and an ordered list of layer views inside a FrameLayout, keeps at most
 * one selected layer, and reports selection, add, remove, click and reorder events to two optional
 * listeners. Loading goes through posted work (load, loadEmpty, changeSize) so that it runs after
 * layout. initBoardSize then fixes the logical board size, fits the view into the parent's padded
 * area at the board's aspect ratio, and returns the logical-to-screen scale that every layer
 * receives. addLayer, save and export read mBoardSize, so the board must be initialised first.
 * save turns the layers back into beans at the same scale.
 */
package cn.quavatro.drawing.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.drawing.board.bean.Drawing;
import cn.quavatro.drawing.board.bean.common.Size;
import cn.quavatro.drawing.board.bean.layer.LayerBean;
import cn.quavatro.drawing.board.bean.layer.impl.BackgroundLayerBean;
import cn.quavatro.drawing.board.layer.LayerView;
import cn.quavatro.drawing.board.layer.impl.BackgroundLayer;
import cn.quavatro.drawing.board.listener.LayerChangeListener;
import cn.quavatro.drawing.board.widget.drawable.AlphaBackgroundDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrawingBoard extends FrameLayout implements LayerChangeListener {

    private AlphaBackgroundDrawable mAlphaBackgroundDrawable;
    private LayerControlListener mLayerControlListener;
    private LayerListener mLayerListener;
    /**
     * Stacking order from bottom to top, index 0 lowest; the background layer is held separately
     * and is never in this list.
     */
    private final List<LayerView> mLayers = new ArrayList<>();
    /**
     * Maps a layer type name to the last number used for it, stored as a string; it is saved with
     * the drawing and merged back in on load.
     */
    private final HashMap<String, String> mLayerCount = new HashMap<>();
    /**
     * Logical board size in drawing units; null until initBoardSize runs, and isInitDrawingBoard
     * checks it.
     */
    private Size mBoardSize = null;
    private LayerView mSelectLayer = null;
    private BackgroundLayer mBackgroundLayer = null;
    public DrawingBoard(Context context)
    {
        super(context);
        init(context,null);
    }

    public DrawingBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DrawingBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    public DrawingBoard(Context context, AttributeSet attrs,  int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    public interface LayerListener{
        void onSelectLayer(LayerView layer);

        void onRemoveLayer(LayerView layer);

        void onAddLayer(LayerView layer);
        void onLayerClick(LayerView layer);
        void onLayerChange(LayerView layer);
        void onLayerIndexChanged(int fromIndex, int toIndex);
    }

    public interface LayerControlListener{
        void onLayerSizeChange(LayerView layer,int width,int height,float transX,float transY,boolean sizeChange,boolean tranChange);
        void onSelectLayer(DrawingBoard board, LayerView layer);
    }


    /**
     * Installs the alpha background drawable; setBackground exists only from API 16, so older
     * devices use the deprecated setter.
     */
    private void init(Context context, AttributeSet attrs){
        mAlphaBackgroundDrawable = new AlphaBackgroundDrawable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(mAlphaBackgroundDrawable);
        } else {
            setBackgroundDrawable(mAlphaBackgroundDrawable);
        }

    }

    public LayerView getSelectLayer() {
        return mSelectLayer;
    }
    public BackgroundLayer getBackgroundLayer(){
        return mBackgroundLayer;
    }

    public boolean isSelectLayer() {
        return mSelectLayer!=null;
    }

    public List<LayerView> getLayers() {
        return mLayers;
    }

    public LayerListener getLayerListener() {
        return mLayerListener;
    }

    public void setLayerListener(LayerListener layerListener) {
        this.mLayerListener = layerListener;
    }

    public LayerControlListener getLayerControlListener() {
        return mLayerControlListener;
    }

    public void setLayerControlListener(LayerControlListener layerControlListener) {
        this.mLayerControlListener = layerControlListener;
    }

    /**
     * Walks the real child views, so the background layer can be chosen too; a null, foreign or
     * locked view leaves nothing selected, and listeners hear only about an actual change.
     */
    public void selectLayer(LayerView view){
        ELog.w("selectLayer:"+view);
        LayerView oldLayer = mSelectLayer;
        mSelectLayer = null;
        int count = getChildCount();
        for (int index = 0; index < count; index ++) {
            View child = getChildAt(index);
            if(child == null || !(child instanceof LayerView)){
                continue;
            }
            LayerView childLayer = (LayerView) child;
            boolean selected = (childLayer==view && !childLayer.isLockLayer());
            childLayer.setSelected(selected);
            if (selected) {
                mSelectLayer = childLayer;//获取当前选中图层
            }
        }
        if(oldLayer!=mSelectLayer) {
            if (mLayerListener != null) {
                mLayerListener.onSelectLayer(mSelectLayer);
            }
            if (mLayerControlListener != null) {
                mLayerControlListener.onSelectLayer(this, mSelectLayer);
            }
        }
    }
    /**
     * Scans from the topmost layer down to the background (index -1). Only the first unlocked
     * layer reporting a pending action-down is selected, and every later one is deselected because
     * mSelectLayer is no longer null. Example: if the top two of three layers both report a press,
     * the top one wins. Returns true only when the selection changed.
     */
    public boolean updateLayerClickSelectStatus(){
        ELog.w("updateLayerClickSelectStatus:");
        LayerView oldLayer = mSelectLayer;
        mSelectLayer = null;
        for (int index = mLayers.size() - 1; index >= -1; index --) {
            LayerView childLayer;
            if(index>=0){
                childLayer = mLayers.get(index);
            }
            else{
                childLayer = mBackgroundLayer;
            }
            if(childLayer==null){
                continue;
            }
            boolean selected = (mSelectLayer==null && childLayer.isActionDown() && !childLayer.isLockLayer());
            childLayer.setSelected(selected);
            if (selected) {
                mSelectLayer = childLayer;//获取当前选中图层
            }
        }
        if(oldLayer!=mSelectLayer) {
            if (mLayerListener != null) {
                mLayerListener.onSelectLayer(mSelectLayer);
            }
            if (mLayerControlListener != null) {
                mLayerControlListener.onSelectLayer(this, mSelectLayer);
            }
            return true;
        }
        return false;
    }
    /**
     * Same top-down scan as above, but hit-tests the window point x,y against each layer's rotated
     * bounds; the board's own X scale is passed so layer sizes are compared in scaled pixels.
     */
    public boolean updateLayerClickSelectStatus(float x,float y){
        ELog.w("updateLayerClickSelectStatus:");
        LayerView oldLayer = mSelectLayer;
        mSelectLayer = null;
        float boardScale = getScaleX();
        for (int index = mLayers.size() - 1; index >= -1; index --) {
            LayerView childLayer;
            if(index>=0){
                childLayer = mLayers.get(index);
            }
            else{
                childLayer = mBackgroundLayer;
            }
            if(childLayer==null){
                continue;
            }
            boolean selected = (mSelectLayer==null && !childLayer.isLockLayer() && isTouchPointInView(childLayer,x,y,boardScale));
            childLayer.setSelected(selected);
            if (selected) {
                mSelectLayer = childLayer;//获取当前选中图层
            }
        }
        if(oldLayer!=mSelectLayer) {
            if (mLayerListener != null) {
                mLayerListener.onSelectLayer(mSelectLayer);
            }
            if (mLayerControlListener != null) {
                mLayerControlListener.onSelectLayer(this, mSelectLayer);
            }
            return true;
        }
        return false;
    }

    /**
     * 添加图层
     * @param bean 图层数据
     */
    public void addLayer(LayerBean bean){
        // Skipped until the board has a size. The add is posted so the view width is laid out; the
        // scale is view width over logical width, e.g. 540 px for a 1080-wide board gives 0.5.
        if(!isInitDrawingBoard()){
            return;
        }
        post(()->{
            addLayer(bean,true,getWidth() * 1.0f / mBoardSize.width());
        });
    }
    /**
     * Builds the view through LayerFactory and drops beans it cannot map. New layers stack above
     * all others, and with select true they become the only selection. During load select is
     * false, so no add or select callbacks fire here.
     */
    private void addLayer(LayerBean bean, boolean select, float boardScale) {
        if (bean == null) {
            return;
        }
        LayerView layer = LayerFactory.get(getContext(), bean);
        if(layer==null){
            return;
        }
        // Unnamed beans get the type name plus the next counter value, e.g. type "Text" with
        // counter "2" becomes "Text3".
        if(TextUtils.isEmpty(bean.getSubname())){
            bean.setSubname(getLayerCount(bean.getTypeName()));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Z is the sum of all existing depth sizes plus one, so the new layer draws above
            // everything already added.
            layer.setZ(getAddLayerDepth());
        }
        mLayers.add(layer);
        layer.addToBoard(this,boardScale,mBoardSize.width(),mBoardSize.height());
        if (select) {
            // Passes false so listeners do not see a brief null selection before the new layer is
            // reported.
            clearLayersSelect(false);
            layer.setSelected(true);
            mSelectLayer = layer;
            if (mLayerListener != null) {
                mLayerListener.onAddLayer(layer);
                mLayerListener.onSelectLayer(layer);
            }
            if (mLayerControlListener != null) {
                mLayerControlListener.onSelectLayer(this, layer);
            }
        }
        // Restores a saved selection during load; loadDrawing reports mSelectLayer once all layers
        // are added.
        if(bean.isSelect()){
            mSelectLayer = layer;
        }
    }

    /**
     * 移除图层
     * @param layer
     */
    public void removeLayer(LayerView layer){
        if(layer == null){
            return;
        }
        ELog.w("removeLayer:"+layer.isSelected());
        mLayers.remove(layer);
        removeView(layer);
        if (layer==mSelectLayer) {
            mSelectLayer = null;
        }
        if (mLayerListener != null) {
            mLayerListener.onRemoveLayer(layer);
            if (layer.isSelected() && mSelectLayer==null) {
                mLayerListener.onSelectLayer(null);
            }
        }
        if (mLayerControlListener != null) {
            if (layer.isSelected() && mSelectLayer==null) {
                mLayerControlListener.onSelectLayer(this,null);
            }
        }
    }
    /**
     * 清除所有图层的选择状态
     */
    public void clearLayersSelect(){
        clearLayersSelect(true);
    }
    /**
     * With desSelect false no callbacks fire, yet mSelectLayer is still cleared.
     */
    public void clearLayersSelect(boolean desSelect) {
        ELog.w("clearLayersSelect:");
        int count = getChildCount();
        for (int index = 0; index < count; index ++) {
            View child = getChildAt(index);
            if(child == null || !(child instanceof LayerView)){
                continue;
            }
            child.setSelected(false);
        }
        if(mSelectLayer!=null && desSelect) {
            if (mLayerListener != null) {
                mLayerListener.onSelectLayer(null);
            }
            if (mLayerControlListener != null) {
                mLayerControlListener.onSelectLayer(this,null);
            }
        }
        mSelectLayer = null;
    }

    /**
     * 图层排序
     * @param from 从
     * @param to 到
     */
    public void dropLayer(int from,int to){
        mLayers.add(to,mLayers.remove(from));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int depth = 0;
            for (LayerView layer : mLayers) {
                depth += layer.getDepthSize();
                layer.setZ(depth);
            }
        }
        else{
            removeAllViews();
            addView(mBackgroundLayer);
            for (LayerView layer : mLayers) {
                addView(layer);
            }
        }
        if(mLayerListener!=null){
            mLayerListener.onLayerIndexChanged(from,to);
        }
    }
    /**
     * 保存到模型文件
     */
    public Drawing save(){
        float boardScale = (getWidth() * 1.0f / mBoardSize.width());
        Drawing drawing = new Drawing();
        drawing.setWidth(mBoardSize.width());
        drawing.setHeight(mBoardSize.height());
        drawing.setCounts(mLayerCount);
        drawing.setBackground(mBackgroundLayer!=null?mBackgroundLayer.measureLayerData(boardScale):null);
        ArrayList<LayerBean> layers = new ArrayList();
        for (LayerView layer : mLayers) {
            layers.add(layer.measureLayerData(boardScale));
        }
        drawing.setLayers(layers);
        return drawing;
    }
    public Bitmap export(Bitmap.Config config){
        return export(config,mBoardSize.width());
    }
    /**
     * Returns null for a non-positive width, an unlaid view or a zero board size. Height keeps the
     * aspect ratio with integer division: a 1080x1920 board exported 540 wide gives 960 high, and
     * a 270 px view gives scale 2.0. dispatchDraw draws only the children, so the board's own
     * background drawable is not in the image.
     */
    public Bitmap export(Bitmap.Config config, int width){
        int boardWidth = getWidth();
        if(width<1 || boardWidth<1 || mBoardSize.width()+mBoardSize.height()<1){
            return null;
        }
        //------------准备导出
        int height = (mBoardSize.height() * width / mBoardSize.width());
        float scale = (width * 1.0f / boardWidth);

        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha channel, so a fixed grey is painted first under any transparent
        // areas.
        if(config == Bitmap.Config.RGB_565){ //jpg格式填充固定背景
            canvas.drawColor(Color.rgb(237,237,237));
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale,scale);
        canvas.setMatrix(matrix);
        dispatchDraw(canvas);

        return bitmap;
    }

    /**
     * 清除所有元素
     */
    public boolean clear(){
        // Reloads an empty board at the current size; returns false if the board was never sized.
        if(!isInitDrawingBoard()){
            return false;
        }
        loadEmpty(mBoardSize.width(),mBoardSize.height());
        return true;
    }

    /**
     * 加载文档模型数据
     * @param drawing
     */
    public void load(Drawing drawing){
        // Rejects null drawings and those whose width plus height is below 1; the real load is
        // posted to run after layout.
        if (drawing==null || drawing.getHeight() + drawing.getWidth() < 1) {
            return;
        }
        post(()->{
            loadDrawing(drawing);
        });
    }
    public void loadEmpty(int width, int height){
        // Layers are cleared at once, but the size and new background are applied later by the
        // posted changeSize.
        clearAllLayer();
        changeSize(width,height,new BackgroundLayerBean());
    }
    public void changeSize(int width, int height, BackgroundLayerBean bean){
        post(()->{
            initBoardSize(width,height,bean);
        });
    }
    public boolean isInitDrawingBoard(){
        return mBoardSize!=null && mBoardSize.width() + mBoardSize.height() > 0;
    }
    /**
     * Empty means unsized, or no layers together with a background of colour 0 whose config is
     * missing or invalid.
     */
    public boolean isEmpty(){
        if(!isInitDrawingBoard()){
            return true;
        }
        BackgroundLayerBean backgroundData = mBackgroundLayer==null ? null : mBackgroundLayer.getData();
        if(mLayers.size()<1 && (backgroundData==null || (backgroundData.getColor()==0 && (backgroundData.getConfig()==null  || !backgroundData.getConfig().isValid())))){
            return true;
        }
        return false;
    }

    /**
     * Tries format1 to format998 and returns the first unused name; for example "Layer" with
     * "Layer1" taken gives "Layer2". If all are taken, the bare format is returned.
     */
    public String genLayerName(String format){
        String name = null;
        for (int i = 1; i < 999; i ++){
            if(!existLayerName(format+i)){
                name = format+i;
                break;
            }
        }
        return name==null?format:name;
    }
    public boolean existLayerName(String name){
        // Empty names are reported as absent; only layers in mLayers are checked, never the
        // background.
        if(TextUtils.isEmpty(name)){
            return false;
        }
        boolean exist = false;
        for (LayerView layer:mLayers){
            if(name.equals(layer.getName())){
                exist = true;
                break;
            }
        }
        return exist;
    }
    /**
     * The order matters. Views are cleared first, then sizing gives the scale every layer needs,
     * then layers are added unselected, and the selection from the bean flags is reported once at
     * the end, possibly null.
     */
    private void loadDrawing(Drawing drawing) {
        clearAllLayer();
        float boardScale = initBoardSize(drawing.getWidth(),drawing.getHeight(),drawing.getBackground());
        if (drawing.getLayers() != null) {
            for (LayerBean bean : drawing.getLayers()) {
                addLayer(bean, false, boardScale);
            }
        }
        if(drawing.getCounts()!=null){
            // Saved counters are merged over the current ones, so names generated after load
            // continue from the saved numbers.
            mLayerCount.putAll(drawing.getCounts());
        }
        if (mLayerListener != null) {
            mLayerListener.onSelectLayer(mSelectLayer);
        }
        if (mLayerControlListener != null) {
            mLayerControlListener.onSelectLayer(this,mSelectLayer);
        }

    }
    // 初始化画板尺寸
    private float initBoardSize(int width,int height,BackgroundLayerBean backgroundData) {
        View parent = (View) getParent();
        if(parent==null){
            return 0;
        }
        height = height<1?getHeight():height;
        width = width<1?getWidth():width;

        mBoardSize = new Size(width,height);
        int maxWidth = parent.getWidth()-parent.getPaddingLeft()-parent.getPaddingRight();
        int maxHeight = parent.getHeight()-parent.getPaddingTop()-parent.getPaddingBottom();

        ViewGroup.LayoutParams params = getLayoutParams();
        if(maxWidth *1.0f/maxHeight > width *1.0f/height){
            params.width = (int) (maxHeight * (width *1.0f/height));
            params.height = maxHeight;
        }
        else{
            params.width = maxWidth;
            params.height = (int) (maxWidth * 1.0f / (width *1.0f/height));
        }
        setLayoutParams(params);
        float boardScale = (params.width*1.0f / width);
        if(backgroundData!=null) {
            backgroundData.setSelect(false);
            if(mBackgroundLayer!=null){
                removeView(mBackgroundLayer);
            }
            mBackgroundLayer = new BackgroundLayer(getContext(), backgroundData);
            mBackgroundLayer.addToBoard(this, boardScale, width, height);
        }
        return upadteLayerDrawingBoardScale(boardScale, width, height);
    }
    // 调整画板缩放
    private float upadteLayerDrawingBoardScale(float boardScale, int boardWidth, int boardHeight) {
        for (LayerView layer : mLayers) {
            layer.updateDrawingBoardScale(boardScale, boardWidth, boardHeight);
        }
        if(mBackgroundLayer!=null){
            mBackgroundLayer.updateDrawingBoardScale(boardScale,boardWidth,boardHeight);
        }
        return boardScale;
    }

    @Override
    public void onLayerChange(LayerView layer,int width,int height, float transX, float transY,boolean sizeChange,boolean tranChange) {
        if(mLayerControlListener!=null){
            mLayerControlListener.onLayerSizeChange(layer,width,height, transX, transY,sizeChange,tranChange);
        }
    }

    public void onLayerChange(LayerView layer) {
        if(mLayerListener!=null){
            mLayerListener.onLayerChange(layer);
        }
    }

    public void performLayerClick(LayerView layer) {
        if(mLayerListener!=null && layer!=null){
            mLayerListener.onLayerClick(layer);
        }
    }

    // 获取新增元素层叠深度
    private int getAddLayerDepth() {
        int initDepth = 1;
        for (LayerView layer : mLayers) {
            initDepth += layer.getDepthSize();
        }
        return initDepth;
    }

    /**
     * Increments the stored counter for a type, or starts at 1. A stored value that does not parse
     * also falls back to 1. Example: "Text" stored as "4" returns "Text5" and stores "5".
     */
    private String getLayerCount(String name){
        int count = 1;
        if (mLayerCount.containsKey(name)){
            try {
                count = Integer.parseInt(mLayerCount.get(name)) + 1;
            }catch (Exception e){
            }
        }
        mLayerCount.put(name, "" + count);
        mLayerCount.put(name, "" + count);
        return name + count;
    }

    /**
     * 清空画板上的所有图层元素
     */
    private void clearAllLayer() {
        mSelectLayer = null;
        mBackgroundLayer = null;
        mLayers.clear();
        removeAllViews();
    }
    /**
     * Rotates the touch offset from the view's window top-left corner by minus the view rotation,
     * using the degrees-to-radians factor, then checks strict bounds scaled by boardScale.
     * Example: rotation 0, corner (100,200), touch (150,260) gives (50,60), inside a 100x100 layer
     * at scale 1.
     */
    private boolean isTouchPointInView(View view, float x, float y,float boardScale) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2] ;
        view.getLocationInWindow(location);
        float degree = -view.getRotation();
        //将点击点相对图层左上角的坐标反向旋转到图层未旋转时的坐标系
        float xw = x - location[0];
        float yh = y - location[1];
        float xx = (float) ((Math.cos(degree * 0.017453292519943295) * xw) - (Math.sin(degree * 0.017453292519943295) * yh));
        float yy = (float) ((Math.sin(degree * 0.017453292519943295) * xw) + (Math.cos(degree * 0.017453292519943295) * yh));
        return (xx > 0 && yy > 0 && xx < view.getWidth()*boardScale && yy < view.getHeight()*boardScale);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mSelectLayer = null;
        mLayerListener = null;
        mLayerControlListener = null;
        mBackgroundLayer = null;
        mLayers.clear();
        mLayerCount.clear();
    }
}
