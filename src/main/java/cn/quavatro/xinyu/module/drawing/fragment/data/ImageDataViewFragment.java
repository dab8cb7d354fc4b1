/*
 * Lists downloadable images in a paged recycler and turns a tapped image into a drawing layer. A
 * tap records the image and its row's loading indicator, cancels any earlier download and
 * subscribes this fragment to a fresh image request observed on the main thread. When the image
 * arrives, onNext either swaps the source of the layer held through setItem, when that is an
 * ImageLayer, or launches the crop screen. onActivityResult then builds a new image layer from the
 * crop result and inserts it into the host activity's drawing view, while errors show an alert and
 * clear the selection.
 */
package cn.quavatro.xinyu.module.drawing.fragment.data;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.drawing.DrawingHost;
import app.drawing2.DrawingLayerHelper;
import app.drawing2.Layer;
import app.drawing2.ImageLayer;
import app.toast.Alerts;

import cache.ServiceRegistry;

import app.image.ImageRequest;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.dataview.ItemDataViewFragment;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.common.ImageDataBean;
import cn.quavatro.xinyu.module.drawing.cell.common.FooterItemCell;
import cn.quavatro.xinyu.ui.crop.ImageCropActivity;
import cn.quavatro.xinyu.ui.crop.ImageCropView;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import app.manager.ServiceLocator;

import pagehost.ResourcePageHost;

import selection.ItemAccessor;
import selection.LoadingState;

import resource.ClickGuard;

import app.display.DisplayUtils;




import app.presenter.DataPresenter;

import app.drawing.model.CropParams;

public class ImageDataViewFragment extends ItemDataViewFragment implements ItemAccessor, Observer<Object> {

    /**
     * Page host whose recycler gets 12dp side padding and half that vertically, with clipping to
     * padding off so items scroll through the padded area; if 12dp is 36px, the vertical padding
     * is 18px.
     */
    public static class ImageDataRecyclerView extends ResourcePageHost {

        public ImageDataRecyclerView(DataViewBean dataViewBean, StatusRefreshLayout statusRefreshLayout, DataPresenter dataPresenter, ItemCell ... cells) {
            super(dataViewBean, statusRefreshLayout, dataPresenter, cells);
        }

        @Override
        public RecyclerView createRecyclerView(ViewGroup parent, DataViewBean dataViewBean, ItemCell ... cells) {
            RecyclerView recyclerView = super.createRecyclerView(parent, dataViewBean, cells);
            int padding = DisplayUtils.dpToPx(12.0F);
            recyclerView.setPadding(padding, padding/2, padding, padding/2);
            recyclerView.setClipToPadding(false);
            return recyclerView;
        }

        @Override
        public void configureAdapter(GodCellRecyclerAdapter adapter) {
            adapter.addCellByIndex(100000);
            adapter.addCell(new FooterItemCell(this));
        }
    }

    /**
     * Current image request, captured in onSubscribe so disposeRequest can cancel it before a new
     * tap or once the request ends.
     */
    public Disposable disposable;
    public ImageDataBean selectedImage;
    /**
     * Weak references so a recycled row or a removed layer is not kept alive by this fragment.
     */
    public WeakReference<LoadingState> loadingViewRef;
    public WeakReference<Layer> dataViewRef;

    @Override
    public ResourcePageHost createDataView(DataViewBean dataViewBean, StatusRefreshLayout statusRefreshLayout) {
        return new ImageDataRecyclerView(dataViewBean, statusRefreshLayout, getDataPresenter());
    }

    public void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void disposeRequest(){
        if(disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
        }
        disposable = null;
    }

    /**
     * Cropping starts only when the host activity is a DrawingHost whose layer manager reports a
     * size; the stored ratio is scaled down by 100, so a ratio of 150 is passed as 1.5.
     */
    public void startCrop(@NonNull ImageDataBean data, @NonNull Object result){
        FragmentActivity activity = getActivity();
        DrawingView drawingView = activity!=null && activity instanceof DrawingHost? ((DrawingHost) activity).getDrawingView(): null;
        if(drawingView!=null && drawingView.getLayerManager().hasSize() && data!=null){
            ImageCropView.CropResult cropResult = new ImageCropView.CropResult(data.getUrl(), data.getRatio() / 100.0f, false);
            ImageCropActivity.launchCropFromFragment(this, "", cropResult);
        }
    }

    public void setLoadingStatus(boolean refresh, boolean error){
        LoadingState loadingState = loadingViewRef==null? null: loadingViewRef.get();
        if(loadingState!=null){
            loadingState.setLoadingStatus(refresh, error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Serializable result = data!=null? data.getSerializableExtra("data"): null;
        // Results for other request codes are ignored; a successful result without a CropResult
        // extra or without a drawing view shows a warning instead.
        if(requestCode == 3245){
            if(resultCode==Activity.RESULT_OK && data!=null){
                FragmentActivity activity = getActivity();
                DrawingView drawingView = activity!=null && activity instanceof DrawingHost? ((DrawingHost) activity).getDrawingView(): null;
                if(drawingView!=null && result!=null && result instanceof ImageCropView.CropResult){
                    ImageCropView.CropResult cropResult = (ImageCropView.CropResult) result;
                    // The new layer is sized to the layer manager's width and height and carries
                    // the crop rectangle and rotation from the result.
                    app.text.ImageLayer imageElement = app.text.ImageLayer.create(drawingView.getLayerManager().getWidth(), drawingView.getLayerManager().getHeight(),
                        cropResult.uri, cropResult.ratio, new CropParams(cropResult.left,cropResult.top,cropResult.right,cropResult.bottom, cropResult.rotate), 0.5f);
                    drawingView.getLayerManager().insertLayers(-1, DrawingLayerHelper.wrap(imageElement));
                }else{
                    Alerts.showWarning(getActivity(), R.string.string_msg_error_resource_picker, 0);
                }
            }
        }
    }

    @Override
    public void setItem(Layer dataViewContent) {
        // The old reference is cleared before it is replaced; passing null leaves no item, so
        // later downloads take the crop path in onNext.
        if(dataViewRef!=null){
            dataViewRef.clear();
        }
        dataViewRef = null;
        if(dataViewContent!=null){
            dataViewRef = new WeakReference<>(dataViewContent);
        }
    }

    @Override
    public void onComplete() {
        setLoadingStatus(false, true);
        disposeRequest();
    }

    @Override
    public void onError(@NonNull Throwable e) {
        Alerts.showErrorRes(getActivity(), R.string.string_msg_error_resource_download, 0);
        // Clearing the selection and the request leaves the fragment ready for another tap.
        selectedImage = null;
        setLoadingStatus(false, false);
        disposeRequest();
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        Serializable item = getDataView().getAdapter().getItem(position);
        if(item==null){
            return;
        }
        if(ServiceLocator.get(ClickGuard.class).isBlocked()){
            return;
        }
        // Resets the indicator of the previously tapped row before tracking the new one from this
        // holder.
        setLoadingStatus(false, false);
        LoadingState loadingState = holder instanceof LoadingState? (LoadingState) holder: null;
        loadingViewRef = loadingState==null? null: new WeakReference<>(loadingState);
        if(item instanceof ImageDataBean){
            selectedImage = ((ImageDataBean) item);
            loadingState.setLoadingStatus(true, false);
            // Disposing the earlier request keeps a slow earlier download from reaching onNext
            // after a newer tap has replaced selectedImage.
            disposeRequest();
            // fetch the image first, then apply it in onNext
            ServiceRegistry.get(ImageRequest.class).load(selectedImage.getUrl())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
        }
    }

    @Override
    public void onNext(@NonNull Object o) {
        Layer item = getItem();
        // An existing image layer is updated in place rather than cropped and inserted as a new
        // layer.
        if(item != null && selectedImage != null && item instanceof ImageLayer){
            ((ImageLayer) item).setSource(selectedImage.getUrl(), null);
        }else if(selectedImage != null){
            startCrop(selectedImage, o);
        }
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
    }

    @Override
    public Layer getItem(){
        // Returns null when no layer was set or the layer has been collected.
        return (dataViewRef==null? null: dataViewRef.get());
    }
}
