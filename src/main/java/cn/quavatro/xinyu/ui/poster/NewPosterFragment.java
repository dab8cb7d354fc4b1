/*
 * Offers background choices for a new drawing canvas, sorted into rows: recent album images,
 * colours, gradients, textures and background images. The canvas size comes from the "w" and "h"
 * arguments that SizeArguments writes. loadContent passes the width/height ratio to
 * BucketListLoader on an IO thread, and the fragment, as the Observer, fills the adapter on the
 * main thread. Picking an item turns its data into a BackgroundLayer, starts DrawingEditerActivity
 * through openEditor and then backs out of the host. The album placeholder asks for storage
 * permission and opens a document picker, whose Uri returns through onActivityResult(Uri).
 */
package cn.quavatro.xinyu.ui.poster;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.model.media.MediaEntity;
import app.media2.MediaStoreHelper;
import app.toast.Alerts;

import membership.MemberManager;

import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.RecyclerDataAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.resource.ResourceUriBean;
import cn.quavatro.xinyu.module.bean.resource.ResourceWrapBean;
import cn.quavatro.xinyu.module.bean.row.ColorBucketBean;
import cn.quavatro.xinyu.module.bean.row.ImageUriBucketBean;
import cn.quavatro.xinyu.module.bean.row.RowBucketBean;
import cn.quavatro.xinyu.module.bean.row.ShaderBucketBean;
import cn.quavatro.xinyu.module.bean.row.TextureBucketBean;
import cn.quavatro.xinyu.module.cell.row.RowColorItemCell;
import cn.quavatro.xinyu.module.cell.row.RowImageUriItemCell;
import cn.quavatro.xinyu.module.cell.row.RowItemCell;
import cn.quavatro.xinyu.module.cell.row.RowShaderItemCell;
import cn.quavatro.xinyu.module.cell.row.RowTextureItemCell;
import cn.quavatro.xinyu.ui.common.StatusRecyclerFragment;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.resources.AppContext;

import resource.ClickGuard;

import uriutil.UriUtils;


import config.ConfigReader;



import app.core.BundleArguments;
import app.manager.ServiceLocator;

import app.drawing.design.Design;

import app.attr.FillSource;

import app.text.BackgroundLayer;

public class NewPosterFragment extends StatusRecyclerFragment implements View.OnClickListener, ActivityResultCallback<Uri>, Observer<List> {
    /**
     * Filled only by onNext; the four row cells are registered in configureRecycler before the
     * adapter is attached.
     */
    public final GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler_view;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        TextView titleView=rootView.findViewById(R.id.title);
        titleView.setText(R.string.string_new_drawing);
        TextView emptyView=rootView.findViewById(R.id.right);
        emptyView.setText(R.string.string_empty_drawing);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(this);
        rootView.findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void configureRecycler(CustomRecyclerView recyclerView) {
        adapter.addCell(new RowColorItemCell());
        adapter.addCell(new RowShaderItemCell());
        adapter.addCell(new RowTextureItemCell());
        adapter.addCell(new RowImageUriItemCell());
        recyclerView.setLayoutManager(new CellLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Defaults to 1080x1080 and replaces any value below 1 with 1080, so w=0 and h=1280 gives
     * {1080, 1280}, and a missing bundle keeps both defaults.
     */
    public int[] getCanvasSize(){
        int[] sizes={1080,1080};
        BaseBundle bundle=getArguments();
        if(bundle!=null){
            sizes[0]=bundle.getInt("w",sizes[0]);
            sizes[1]=bundle.getInt("h",sizes[1]);
            if(sizes[0]<1){
                sizes[0]=1080;
            }
            if(sizes[1]<1){
                sizes[1]=1080;
            }
        }
        return sizes;
    }

    @Override
    public boolean restoreState(Bundle requestArguments, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public boolean saveState(Bundle outArguments, HashMap<String, Serializable> outData) {
        return false;
    }

    @Override
    public void onClick(View view) {
        // The guard lets a quick second tap be ignored before either button acts.
        if(ServiceLocator.get(ClickGuard.class).isBlocked(this)){
            return;
        }
        switch (view.getId()){
            case R.id.back:
                goBack();
                break;
            case R.id.right:
               openBlankEditor();
               break;
        }
    }

    public void openBlankEditor(){
        int[] size=getCanvasSize();
        openEditor(DrawingEditerActivity.Builder.create(getContext(),PosterSource.source_by_size(size[0],size[1])).build());
    }

    /**
     * Starts the editor when an intent is given, then sets "_cx" and "_cy" to 0 on the host
     * activity's own intent. It then calls onBackPressed, so this picker closes whether or not an
     * editor was started.
     */
    public void openEditor(Intent intent){
        if(intent!=null){
            startActivity(intent);
        }
        Activity activity=getActivity();
        intent=activity==null? null : activity.getIntent();
        if(intent!=null){
            intent.putExtra("_cx",0);
            intent.putExtra("_cy",0);
        }
        if(activity!=null){
            activity.onBackPressed();
        }
    }

    /**
     * Builds a Design of the canvas size and stretches the layer to cover it from (0,0) to (w,h).
     * The editor receives both the size-based source and this prepared drawing.
     */
    public void openEditorWithBackground(BackgroundLayer backgroundLayer){
        int[] size=getCanvasSize();
        Design source=new Design(null,size[0],size[1]);
        if(backgroundLayer!=null){
            backgroundLayer.resize(0,0,size[0],size[1]);
            source.setBackground(backgroundLayer);
        }
        openEditor(DrawingEditerActivity.Builder.create(getContext(),PosterSource.source_by_size(size[0],size[1])).setDrawing(source).build());
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        if(ServiceLocator.get(ClickGuard.class).isBlocked(this)){
            return;
        }
        if(viewHolder instanceof RowItemCell.Adapter.ViewHolder && recyclerView.getAdapter() instanceof RecyclerDataAdapter){
            Object data = ((RecyclerDataAdapter) recyclerView.getAdapter()).getItem(position);
            if(data==null){
                return;
            }
            if(data instanceof ResourceWrapBean){
                ResourceWrapBean bean=(ResourceWrapBean) data;
                // A VIP item that is not free stops here when requireMember returns false; free or
                // non-VIP items skip the membership check.
                if(bean.isVip() && !bean.isFree() && !MemberManager.getInstance().requireMember(getContext(),true)){
                    return;
                }
                // Null data marks the album placeholder that buildAlbumBucket puts first in its
                // row.
                if(bean.getData()==null){
                    // From API 33 (TIRAMISU) image access needs READ_MEDIA_IMAGES; older releases
                    // ask for the external storage read and write permissions.
                    String[] permissions=Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
                    PermissionRequester.request(getContext(), AppContext.getString(R.string.permission_tip_storage), false, (allGranted, granted, denied, deniedForever) -> {
                        if(allGranted){
                            // The picker is limited to these JPEG, PNG and WebP MIME types, and
                            // its result arrives in onActivityResult(Uri).
                            ActivityResultLauncher<String[]> launcher=documentLauncher;
                            if(launcher!=null){
                                launcher.launch(new String[]{
                                        "image/jpg",
                                        "image/jpeg",
                                        "image/png",
                                        "image/webp"
                                });
                            }
                        }else if(deniedForever){
                            // A denial that can still be asked again shows nothing.
                            Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
                        }
                    }, permissions);
                }else if(bean.getData() instanceof Integer){
                    // An Integer item is a colour taken from the built-in palette or from a
                    // configured colour row.
                    BackgroundLayer backgroundLayer=new BackgroundLayer();
                    backgroundLayer.setBackground((int) bean.getData());
                    openEditorWithBackground(backgroundLayer);
                }else if(bean.getData() instanceof ResourceUriBean){
                    BackgroundLayer backgroundLayer=new BackgroundLayer();
                    backgroundLayer.setUri(((ResourceUriBean) bean.getData()).getUri());
                    openEditorWithBackground(backgroundLayer);
                }else if(bean.getData() instanceof FillSource){
                    BackgroundLayer backgroundLayer=new BackgroundLayer();
                    backgroundLayer.setShader((FillSource) bean.getData());
                    openEditorWithBackground(backgroundLayer);
                }else if(bean.getData() instanceof String){
                    // A String item is tiled as a repeating bitmap shader rather than stretched.
                    BackgroundLayer backgroundLayer=new BackgroundLayer();
                    backgroundLayer.setShader(FillSource.bitmap((String) bean.getData(), Shader.TileMode.REPEAT));
                    openEditorWithBackground(backgroundLayer);
                }
            }
        }else if(!(viewHolder instanceof RowItemCell.ViewHolder)){
            super.onItemClick(recyclerView, view, viewHolder, position, x, y);
        }
    }

    /**
     * Writes the "w" and "h" keys that getCanvasSize reads.
     */
    public static class SizeArguments extends BundleArguments{
        public SizeArguments(int width,int height){
            put("w",width);
            put("h",height);
        }

    }

    public ActivityResultLauncher<String[]> documentLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because the Activity Result API requires launchers to be
        // registered before the fragment is started.
        documentLauncher=registerForActivityResult(new ActivityResultContracts.OpenDocument(), this);
    }

    @Override
    public void onDestroy() {
        // Cancels a bucket load still running so it cannot deliver into a destroyed fragment.
        if(disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
        }
        disposable=null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(Uri result) {
        // A null Uri, as when the picker is cancelled, does nothing; a Uri that UriUtils cannot
        // turn into a File falls back to a blank canvas.
        if(result!=null){
            File file=UriUtils.toFile(result);
            if(file!=null){
                BackgroundLayer backgroundLayer=new BackgroundLayer();
                backgroundLayer.setUri(Uri.fromFile(file).toString());
                openEditorWithBackground(backgroundLayer);
            }else {
                openBlankEditor();
            }
        }
    }

    /**
     * Set in onSubscribe and cleared on completion, on error and in onDestroy, so a non-null,
     * undisposed value means a load is in progress.
     */
    public Disposable disposable;
    @Override
    public void loadContent() {
        // Disposing the earlier load first means only the latest request can fill the adapter.
        if(disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
        }
        statusLayout.select("loading");
        int[] size=getCanvasSize();
        // The ratio is width over height, so a 1080x1920 canvas gives 0.5625; subscribeOn moves
        // the map work onto the IO thread.
        Observable.just((float) size[0]*1.0f/size[1])
                .subscribeOn(Schedulers.io())
                .map(new BucketListLoader())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    /**
     * Produces the row list in display order: album first, then colour, then gradient, texture and
     * background. Config rows are added only when they are present and valid.
     */
    public static class BucketListLoader implements Function<Float, List> {
        @Override
        public List apply(Float ratio) throws Exception {
            GuideResourceConfig guideResourceConfig = null;
            List list = new ArrayList();
            list.add(buildAlbumBucket(36).setRatio(ratio));
            ColorBucketBean colorBucketBean = buildColorBucket();
            try {
                // Any failure reading the "app_guideresource" config is swallowed, and the null
                // result sends the loader to the palette-only branch.
                guideResourceConfig = ConfigReader.read("app_guideresource", GuideResourceConfig.class);
            } catch (Exception e) {
            }
            if (guideResourceConfig != null) {
                RowBucketBean colorRow = guideResourceConfig.color;
                String title = AppContext.getString(R.string.string_color);
                // A missing or invalid configured colour row is replaced by the built-in palette,
                // and either way it gets the colour title.
                list.add(((colorRow == null || !colorRow.isValid()) ? colorBucketBean : guideResourceConfig.color).setRatio(ratio).setTitle(title));
                if (!(guideResourceConfig.shader == null || !guideResourceConfig.shader.isValid())) {
                    list.add(guideResourceConfig.shader.setRatio(ratio).setTitle(AppContext.getString(R.string.string_gradient)));
                }
                RowBucketBean rowBucketBean = guideResourceConfig.texture;
                title = AppContext.getString(R.string.string_texture);
                if (!(rowBucketBean == null || !guideResourceConfig.texture.isValid())) {
                    list.add(guideResourceConfig.texture.setRatio(ratio).setTitle(title));
                }
                if (!(guideResourceConfig.background == null || !guideResourceConfig.background.isValid())) {
                    list.add(guideResourceConfig.background.setRatio(ratio).setTitle(AppContext.getString(R.string.string_background)));
                }
            } else {
                // Without a config, only the album row and the untitled built-in palette are
                // returned.
                list.add(colorBucketBean.setRatio(ratio));
            }
            return list;
        }

        /**
         * Queries up to limit images, newest first by "_id desc" with offset 0, and places them
         * after the placeholder item that has null data. A limit of 36 gives at most 37 entries.
         */
        public final ImageUriBucketBean buildAlbumBucket(int limit) {
            ImageUriBucketBean imageUriBucketBean = new ImageUriBucketBean(AppContext.getString(R.string.string_album), new ArrayList());
            imageUriBucketBean.getDatas().add(new ResourceWrapBean(false, false, null));
            List<MediaEntity> files = new MediaStoreHelper().getImages(MediaStoreHelper.SelectionBuilder.imageSelection(null, 0L), "_id desc", limit, 0);
            for (MediaEntity mediaEntity : files) {
                imageUriBucketBean.getDatas().add(new ResourceWrapBean(false, false, new ResourceUriBean(mediaEntity.getUri(), mediaEntity.getPreviewUri())));
            }
            return imageUriBucketBean;
        }

        /**
         * One item per entry in R.array.common_colors; the row title is left empty.
         */
        public final ColorBucketBean buildColorBucket() {
            ColorBucketBean bucketBean = new ColorBucketBean("", new ArrayList<>());
            int[] colorArray = AppContext.getContext().getResources().getIntArray(R.array.common_colors);
            for (int color : colorArray) {
                bucketBean.getDatas().add(new ResourceWrapBean(color));
            }
            return bucketBean;
        }

        /**
         * The single-letter serialized names "t", "s", "c" and "b" map the config's keys onto the
         * texture, shader, colour and background rows.
         */
        public static class GuideResourceConfig implements Serializable {
            @SerializedName("t")
            public TextureBucketBean texture;
            @SerializedName("s")
            public ShaderBucketBean shader;
            @SerializedName("c")
            public ColorBucketBean color;
            @SerializedName("b")
            public ImageUriBucketBean background;
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable=d;
    }

    @Override
    public void onNext(List list) {
        // Leaves the "loading" status selected in loadContent before the rows are shown.
        statusLayout.select("");
        // Clears without notifying, so the one notifyDataSetChanged below refreshes the list once
        // for the whole swap.
        adapter.clear(false);
        adapter.getDatas().addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable e) {
        // A failed load shows no error page; it opens a blank canvas of the requested size.
        disposable=null;
        openBlankEditor();
    }

    @Override
    public void onComplete() {
        disposable=null;
    }
}
