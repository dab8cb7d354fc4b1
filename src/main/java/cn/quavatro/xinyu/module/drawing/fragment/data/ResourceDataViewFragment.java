/*
 * Turns a tap on a resource cell into a download and then a change to the drawing. onItemClick
 * stores the tapped bean in resource and starts a load through ProducerApi for layer beans or
 * ImageRequest for all others, with this fragment as the observer. onSubscribe keeps the
 * Disposable. onNext either edits the layer returned by getItem or hands the result to
 * applyResource. onError and onComplete clear the tapped cell's loading state and dispose the
 * subscription. Image beans outside the sticker source go through the crop screen, and the cropped
 * result arrives in onActivityResult.
 */
package cn.quavatro.xinyu.module.drawing.fragment.data;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.drawing.DrawingHost;
import app.drawing2.DrawingLayerHelper;
import app.drawing2.FixedLayer;
import app.drawing2.Layer;
import app.editor.group.DrawingLayer;
import app.text.ImageLayer;
import app.text.ShapeElement;
import app.toast.Alerts;

import pagehost.ResourcePageHost;
import app.image.ImageRequest;
import app.producer.ProducerApi;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.dataview.ItemDataViewFragment;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceLayerBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceMaskingBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceSVGBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceTextureBean;
import cn.quavatro.xinyu.module.drawing.cell.common.FooterItemCell;
import cn.quavatro.xinyu.ui.crop.ImageCropActivity;
import cn.quavatro.xinyu.ui.crop.ImageCropView;

import app.drawing.model.CropParams;
import app.attr.FillSource;

import app.icon.PathIcon;

import membership.MemberManager;

import resource.ClickGuard;

import app.display.DisplayUtils;

import decode.DecoderRegistry;

import app.manager.ServiceLocator;

import cache.ServiceRegistry;


import selection.ItemAccessor;
import selection.LoadingState;

import textlayout.SvgDecoder;


import app.presenter.DataPresenter;


import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Lists resources and applies the tapped one. With a selected layer (getItem), the resource
 * replaces that layer's image, mask, SVG or fill. Without one, it is added to the drawing as a new
 * layer. This fragment also subscribes to the download started by a tap.
 */
public class ResourceDataViewFragment extends ItemDataViewFragment implements ItemAccessor, Observer<Object> {

    /**
     * Page host for the resource list; it only adds list padding and a footer cell on top of
     * ResourcePageHost.
     */
    public static class ResourceDataViewAdapter extends ResourcePageHost {
        public ResourceDataViewAdapter(DataViewBean model, StatusRefreshLayout statusLayout, DataPresenter presenter, ItemCell... tail) {
            super(model, statusLayout, presenter, tail);
        }

        @Override
        public RecyclerView createRecyclerView(ViewGroup parent, DataViewBean dataViewBean, ItemCell... cells) {
            RecyclerView recyclerView = super.createRecyclerView(parent, dataViewBean, cells);
            // paddingV is half of paddingH by integer division, so a horizontal padding of 36 px
            // gives 18 px and 35 px gives 17 px; turning off clip-to-padding lets items scroll
            // through the padded area instead of being cut at it.
            int paddingH=DisplayUtils.dp2px(12.0F);
            int paddingV=paddingH/2;
            recyclerView.setPadding(paddingH,paddingV,paddingH,paddingV);
            recyclerView.setClipToPadding(false);
            return recyclerView;
        }

        @Override
        public void initAdapter(GodCellRecyclerAdapter adapter) {
            adapter.addCellByIndex(100000);
            // The footer cell is given this host so it can reach the page it belongs to.
            adapter.addCell(new FooterItemCell(this));
        }
    }

    /**
     * Bean of the last accepted tap; onNext reads it to decide what to apply, and onError clears
     * it.
     */
    public ResourceBean resource;
    /**
     * Subscription of the download in flight, set by onSubscribe and released by
     * disposeSubscription.
     */
    public Disposable disposable;
    /**
     * Selected layer, held weakly so the fragment does not keep a layer alive after the drawing
     * drops it; null means nothing is selected.
     */
    public WeakReference<Layer> layerRef;
    /**
     * Tapped cell, kept only when its holder implements LoadingState, and held weakly because
     * holders are recycled.
     */
    public WeakReference<LoadingState> viewHolderRef;

    @Override
    public ResourcePageHost createPageHost(DataViewBean model, StatusRefreshLayout statusLayout) {
        // No extra cells are passed, so the tail varargs arrive empty.
        return new ResourceDataViewAdapter(model,statusLayout, getDataPresenter());
    }

    public void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Safe to call repeatedly: the field is nulled in every case, so a second call finds nothing
     * to dispose.
     */
    public void disposeSubscription() {
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        this.disposable = null;
    }



    /**
     * Runs only when the host activity is a DrawingHost whose layer manager reports hasSize;
     * otherwise the download result is dropped. Each bean type takes its own branch, and other
     * types do nothing.
     */
    public void applyResource(@NonNull ResourceBean bean,@NonNull Object result){
        FragmentActivity activity=getActivity();
        DrawingView drawingView=activity != null && activity instanceof DrawingHost ? ((DrawingHost) activity).getDrawingView() : null;
        if(drawingView!=null && drawingView.getLayerManager().hasSize()){
            if(bean instanceof ResourceImageBean){
                // Sticker source inserts the image directly. A ratio below 1 becomes 100, so the
                // scale is 1.0f; a ratio of 150 gives 1.5f.
                if(getArguments()!=null&&"sticker".equals(getArguments().getString("source"))){
                    ResourceImageBean imageBean= (ResourceImageBean) bean;
                    int ratio=imageBean.getRatio();
                    if(ratio<1){
                        ratio=100;
                    }
                    ImageLayer layer= ImageLayer.create(drawingView.getLayerManager().getCanvasWidth(),
                            drawingView.getLayerManager().getHeight(),
                            bean.getResourceUri(),
                            ratio/100f,
                            new CropParams(0,0,1,1,0),
                            0.3f
                    );
                    //如果指定了自定比例
                    if(imageBean.getRatio()>0){
                        layer.setLockScale(true);
                    }
                    drawingView.getLayerManager().insertLayers(-1, DrawingLayerHelper.createLayer(layer));
                }else {
                    //启动裁剪页面
                    ImageCropActivity.launchCropFromFragment(this,
                            "",
                            new ImageCropView.CropResult(bean.getResourceUri(), drawingView.getLayerManager().getWidth()*1f/drawingView.getLayerManager().getHeight(),false)
                    );
                }
            }else if(bean instanceof ResourceTextureBean){
                // A texture does not become a layer: it replaces the background fill, tiled in the
                // bean's mode.
                FillSource source=FillSource.bitmap(bean.getResourceUri(), FillSource.tile(((ResourceTextureBean) bean).getMode()));
                drawingView.getLayerManager().getBackground2().setFill(source);
            }else if(bean instanceof ResourceSVGBean){
                ResourceSVGBean svgBean= (ResourceSVGBean) bean;
                // An unset ratio is derived from the downloaded result: either a PathIcon or a
                // decoded SVG Uri. A 300 by 150 icon gives 300*100/150 = 200, passed on as 2.0f.
                // Decode errors are only printed, and the ratio stays as it was.
                if(svgBean.getRatio()<1){
                    if(result!=null && result instanceof PathIcon){
                        PathIcon pathIcon= (PathIcon) result;
                        svgBean.setRatio((int) (pathIcon.getWidth()*100f/pathIcon.getHeight()));
                    }else if(result!=null && result instanceof Uri){
                        try {
                            SvgDecoder decoder = DecoderRegistry.get(SvgDecoder.class);
                            PathIcon svgIcon = decoder.decode(getContext(), (Uri) result);
                            if(svgIcon!=null && svgIcon.isValid()){
                                ((ResourceSVGBean) bean).setRatio((int) (svgIcon.getWidth()*100f/svgIcon.getHeight()));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                DrawingLayer element= ShapeElement.create(drawingView.getLayerManager().getCanvasWidth(),
                        drawingView.getLayerManager().getHeight(),
                        bean.getResourceUri(),
                        svgBean.getRatio()/100f,
                        0.3f);
                // SVG shapes always have their scale locked, unlike the sticker path, which locks
                // scale only for beans with a preset ratio.
                element.setLockScale(true);
                drawingView.getLayerManager().insertLayers(-1,  DrawingLayerHelper.createLayer(element));
            }else if(bean instanceof ResourceLayerBean){
                // Layer beans act only when the result is a DrawingLayer; any other result leaves
                // the drawing unchanged.
                if(result!=null && result instanceof DrawingLayer){
                    DrawingLayer layer= (DrawingLayer) result;
                    // Caps the width at 30% of the view: with a 1000 px view the limit is 300, so
                    // a 600 px wide layer scales by 0.5 on both axes and keeps its aspect.
                    float limit=drawingView.getMeasuredWidth()*0.3F;
                    if(layer.getW()>limit){
                        float ratio=limit/layer.getW();
                        layer.scale(ratio,ratio);
                    }
                    // Centering uses the already scaled size, so the scale step must come first.
                    layer.setX((drawingView.getMeasuredWidth()-layer.getW())/2);
                    layer.setY((drawingView.getMeasuredHeight()-layer.getH())/2);
                    drawingView.getLayerManager().insertLayers(-1, DrawingLayerHelper.createLayer(layer));
                }
            }
        }
    }

    /**
     * Does nothing when no loading cell was recorded or the holder has been collected.
     */
    public void setLoading(boolean loading,boolean root) {
        LoadingState loadingState=this.viewHolderRef==null?null:this.viewHolderRef.get();
        if(loadingState!=null){
            loadingState.setLoadingStatus(loading,root);
        }
    }

    /**
     * Passing null clears the selection, so later downloads go to applyResource instead of editing
     * a layer.
     */
    @Override
    public void setItem(Layer item) {
        if(this.layerRef!=null){
            this.layerRef.clear();
        }
        this.layerRef = null;
        if(item!=null){
            this.layerRef=new WeakReference<>(item);
        }
    }

    @Override
    public Layer getItem() {
        return this.layerRef==null?null:this.layerRef.get();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The extra is read before the checks, but it is used only for a successful result of
        // request 3245 that carries data.
        Serializable result = data != null ? data.getSerializableExtra("data") : null;
        if (requestCode==3245 && resultCode == Activity.RESULT_OK && data != null){
            FragmentActivity activity=getActivity();
            DrawingView drawingView=activity!=null && activity instanceof DrawingHost? ((DrawingHost) activity).getDrawingView() : null;
            if(drawingView!=null && result!=null && result instanceof ImageCropView.CropResult){
                ImageCropView.CropResult cropResult= (ImageCropView.CropResult) result;
                // The crop rectangle and rotation from the crop screen go into CropParams, whereas
                // the sticker path uses the full 0,0,1,1 rectangle with no rotation.
                ImageLayer layer= ImageLayer.create(drawingView.getLayerManager().getCanvasWidth(),
                        drawingView.getLayerManager().getHeight(),
                        cropResult.uri,
                        cropResult.ratio,
                        new CropParams(cropResult.left,cropResult.top,cropResult.right,cropResult.bottom,cropResult.rotate),
                        0.5f);
                drawingView.getLayerManager().insertLayers(-1, DrawingLayerHelper.createLayer(layer));
            }else {
                // Also reached when the activity is not a DrawingHost, or when the payload is not
                // a CropResult.
                Alerts.showWarning(getActivity(),R.string.string_msg_error_resource_picker,0);
            }
        }
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // Kept so that the next tap, an error or completion can cancel this download.
        this.disposable=d;
    }

    @Override
    public void onNext(@NonNull Object o) {
        // With a selected layer, the branch order decides the result. The masking source is
        // checked first, so an image or SVG bean on an image layer becomes its mask instead of
        // replacing its image. A texture applies to any layer type. Pairs that match no branch
        // change nothing.
        Layer item=this.getItem();
        if(item!=null && resource!=null){
            if(getArguments() != null && "masking".equals(getArguments().getString("source")) && item instanceof app.drawing2.ImageLayer && ( resource instanceof ResourceImageBean || resource instanceof ResourceSVGBean )){
                ((app.drawing2.ImageLayer)item).setMaskUri( resource.getResourceUri());
            }else if(resource instanceof ResourceImageBean && item instanceof app.drawing2.ImageLayer){
                ((app.drawing2.ImageLayer)item).setImageUri(resource.getResourceUri(),null);
            }else if(resource instanceof ResourceSVGBean && item instanceof FixedLayer){
                ((FixedLayer)item).setSvgUri(resource.getResourceUri());
            }else if(resource instanceof ResourceTextureBean){
                // Same tiled bitmap fill as the background path in applyResource, applied here to
                // the selected layer only.
                item.setFill(FillSource.bitmap(resource.getResourceUri(),FillSource.tile(((ResourceTextureBean)resource).getMode())));
            }else if(resource instanceof ResourceMaskingBean && item instanceof app.drawing2.ImageLayer){
                ((app.drawing2.ImageLayer)item).setMaskUri( resource.getResourceUri());
            }else if(resource instanceof ResourceLayerBean && o instanceof DrawingLayer){
                // A downloaded layer is inserted next to the selection instead of replacing it.
                DrawingLayer layer= (DrawingLayer) o;
                FragmentActivity activity=getActivity();
                DrawingView drawingView=activity!=null && activity instanceof DrawingHost? ((DrawingHost) activity).getDrawingView() : null;
                if(drawingView!=null){
                    // A negative index fails the empty-layer test below, so the new layer is then
                    // centered on the view.
                    int index=drawingView.getLayerManager().indexOfLayer(item);
                    //判断选中的图层是否为空，
                    if(index>=0 && drawingView.getLayerManager().isEmptyLayer(item)){
                        //选中空图层，沿用其属性并居中显示到该图层位置
                        layer=DrawingLayerHelper.applyAttributes(layer,null,
                                DrawingLayerHelper.extractAttributes(item.getDrawingLayer(),new HashMap<>()));
                        // Fits to 30% of the view width, as in applyResource, before the layer is
                        // centered on the empty layer it takes over.
                        float limit=drawingView.getMeasuredWidth()*0.3F;
                        if(layer.getW()>limit){
                            float ratio=limit/layer.getW();
                            layer.scale(ratio,ratio);
                        }
                        DrawingLayer select=item.getDrawingLayer();
                        // Centers over the selection: with x 100 and width 400 its middle is 300,
                        // so a 200 px wide layer gets x = 300 - 100 = 200.
                        layer.setX(select.getX()+select.getW()/2-layer.getW()/2);
                        layer.setY(select.getY()+select.getH()/2-layer.getH()/2);
                    }else {
                        //没有选中图层或选中的图层不是空图层，居中显示到画板
                        float limit=drawingView.getMeasuredWidth()*0.3F;
                        if(layer.getW()>limit){
                            float ratio=limit/layer.getW();
                            layer.scale(ratio,ratio);
                        }
                        layer.setX((drawingView.getMeasuredWidth()-layer.getW())/2);
                        layer.setY((drawingView.getMeasuredHeight()-layer.getH())/2);
                    }
                    // The selection's index is passed in both branches, including when it is
                    // negative.
                    drawingView.getLayerManager().insertLayers(index, DrawingLayerHelper.createLayer(layer));
                }
            }
        }else if(resource!=null){
            applyResource(resource,o);
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // Clearing resource means a late onNext from this download applies nothing. The loading
        // flag is turned off with root false, whereas onComplete passes true.
        Alerts.showErrorRes(getActivity(),R.string.string_msg_error_resource_download,0);
        resource=null;
        this.setLoading(false,false);
        this.disposeSubscription();
    }

    @Override
    public void onComplete() {
        this.setLoading(false,true);
        // Released after each finished download, so the next tap starts with no subscription.
        this.disposeSubscription();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder viewHolder, int pos, float fx, float fy) {
        Serializable object=getPageHost().getAdapter().getItem(pos);
        // Taps rejected by ClickGuard are ignored completely, with no change to the loading state
        // or the stored bean.
        if(object!=null && !ServiceLocator.get(ClickGuard.class).isFastClick()) {
            // Clears the spinner of the previously tapped cell before viewHolderRef is replaced
            // and that cell can no longer be reached.
            this.setLoading(false,false);
            LoadingState loadingState=viewHolder instanceof LoadingState ? (LoadingState) viewHolder : null;
            this.viewHolderRef=loadingState!=null?new WeakReference<LoadingState>(loadingState):null;
            if(object instanceof ResourceBean){
                resource= (ResourceBean) object;
                // VIP beans stop here unless requireMember returns true, so no download starts.
                if(resource.isVip() && !MemberManager.getInstance().requireMember(getContext(),true)){
                    return;
                }
                this.setLoading(true,false);
                // Must run before subscribe: subscribing calls onSubscribe, which overwrites
                // disposable, so disposing afterwards would cancel the new download instead of the
                // old one.
                this.disposeSubscription();
                // Layer beans load through ProducerApi and all others through ImageRequest.
                // Results are moved to the main thread because onNext changes views and layers.
                ServiceRegistry.get(resource instanceof ResourceLayerBean ? ProducerApi.class : ImageRequest.class)
                        .load(resource.getResourceUri()).observeOn(AndroidSchedulers.mainThread()).subscribe(this);
            }
        }
    }
}
