/*
 * Shows one category of the user's saved resources in a recycler list and lets the user add, edit
 * or delete entries. The category comes from the "type" argument and defaults to "sticker".
 * initViews sets the type, the cells and the status pages; initData then maps the type to a list
 * on an io thread and delivers it to onNext on the main thread. Adding goes through a storage
 * permission request to openResourcePicker, which launches either a document picker or the poster
 * editor. Both results come back to onActivityResult and end in insertResource. Item menus call
 * back into onItemAction, and editIndex carries the item being edited from that call to
 * insertResource.
 */
package cn.quavatro.xinyu.ui.spaces;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import membership.MemberManager;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.core.widget.adapter.recycler.manager.CellStaggeredGridLayoutManager;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import cn.quavatro.xinyu.ui.spaces.cell.SpaceResourceFontItemCell;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.resources.AppContext;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import app.toast.Alerts;

import resource.ClickGuard;



import mapper.TypeMapper;

import resource.ResourceFactory;

import app.config2.UserDataHelper;

import statusviews.StatusViewFactory;

import app.menu.ViewSwitcher;
import app.menu.ViewPage;

import app.observer.ReferenceObserver;

import cn.quavatro.xinyu.module.cell.resource.ResourceImageItemCell;
import cn.quavatro.xinyu.module.cell.resource.ResourceThumbItemCell;
import cn.quavatro.xinyu.module.cell.resource.ResourceLayerItemCell;
import cn.quavatro.xinyu.module.cell.resource.ResourceMaskingItemCell;
import cn.quavatro.core.widget.adapter.cell.DefaultItemCell;

/**
 * The fragment is itself the Observer of the load stream started in initData, so onSubscribe,
 * onNext, onError and onComplete only serve that stream; picked-file results use
 * ResourceBeanSubscriber instead.
 */
public class SpacesResourceDataFragment extends BaseFragment implements
        CustomRecyclerView.OnLoadListener,
        Observer<ArrayList>, View.OnClickListener, ActivityResultCallback<Uri>
        , ViewSwitcher.ChildEventListener
{
    /**
     * Cells are added to this adapter in createLayoutManager, so that method must run only once
     * per fragment.
     */
    public final GodSimpleCellRecyclerAdapter adapter=new GodSimpleCellRecyclerAdapter();
    public ViewSwitcher statusView;
    public View addButton;
    /**
     * Every branch compares this with equals; a value matching none of the named categories,
     * including the "sticker" default, takes the generic image branch in each switch.
     */
    public String type=null;

    /**
     * -1 means nothing is being edited; onItemAction sets a position only for a "layer" edit, and
     * insertResource uses it to copy the old item's md5 and to replace it.
     */
    public int editIndex=-1;
@Override
public int getLayoutId() {
    return R.layout.fragment_spaces_resource_data;
}

    @Override
    public boolean onSaveState(Bundle bundle, HashMap<String, Serializable> saveData) {
        return false;
    }

    @Override
    public boolean onRestoreState(Bundle bundle, HashMap<String, Serializable> restoreData) {
        return false;
    }

    @Override
    public void initViews(View view) {
        Bundle bundle=getArguments();
        // Missing arguments and an empty string both become "sticker", which uses the generic
        // grid, image and default cells, and the picker that also allows svg.
        type=bundle==null?null:bundle.getString("type");
        if(TextUtils.isEmpty(type)) type="sticker";

        CustomRecyclerView recyclerView= view.findViewById(R.id.recycler);
        this.statusView= view.findViewById(R.id.status);
        this.addButton=  view.findViewById(R.id.add);
        // Stays hidden until onNext receives items or insertResource adds one.
        this.addButton.setVisibility(View.GONE);

        // Must come after statusView and type are assigned, because createLayoutManager picks
        // cells by type and adds the "empty" page to statusView.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);//添加单击事件

        this.statusView.addPage("loading",
                StatusViewFactory.createLoading(R.layout.status_min_common_loading_view_page,0,0,null,"Loading...")
        );
        // Button events from the status pages, such as the "resource_add" event of the empty page,
        // arrive in onChildEvent.
        this.statusView.setEventListener(this);

        this.addButton.setOnClickListener(this);

    }



    public ActivityResultLauncher<PosterSource> posterEditorLauncher;
    public ActivityResultLauncher<String[]> filePicker;
    /**
     * Holds the subscription of the current load stream so that a reload or view destruction can
     * cancel it.
     */
    public Disposable disposable;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both launchers pass this as the callback, so picked documents and editor results both
        // arrive in onActivityResult as a Uri; registering in onCreate keeps the registration
        // before the fragment starts, as AndroidX requires.
        filePicker = registerForActivityResult(new ActivityResultContracts.OpenDocument(),this);
        posterEditorLauncher = registerForActivityResult(new DrawingEditerActivity.ResultContact(),this);
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending load so its onNext cannot touch the views being torn down.
        if(this.disposable!=null&&!this.disposable.isDisposed()){
            this.disposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void initData() {
        // Drops any earlier load so that two lists cannot both arrive and overwrite each other.
        if(this.disposable!=null&&!this.disposable.isDisposed()){
            this.disposable.dispose();
        }
        this.statusView.select("loading");
        // The type is mapped to an ArrayList by TypeMapper on an io thread, and the result is
        // handled here on the main thread; onSubscribe keeps the Disposable.
        Observable.just(type).subscribeOn(Schedulers.io())
                .map(new TypeMapper())
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this);
    }

    @Override
    public void onItemClick(RecyclerView view, View item, RecyclerView.ViewHolder cell,
                                int position, float x, float y) {
        ClickGuard guard=ServiceLocator.get(ClickGuard.class);
        // While the guard reports blocked, taps do nothing.
        if(guard.isBlocked()) return;


            Serializable data= adapter.getItem(position);
            if(data!=null&&data instanceof ResourceBean){
                List<ItemMenuDialogFragment.MenuItem> menu=new ArrayList<>();

                // Only "layer" items get an edit entry, and every category gets delete; so a layer
                // tap shows [edit, delete] and a font tap shows [delete].
                if("layer".equals(type)){
                    menu.add(new ItemMenuDialogFragment.MenuItem("edit",getString(R.string.string_edit)));
                } else if ("font".equals(type)) {
                }else if("color".equals(type)){

                }
                menu.add(new ItemMenuDialogFragment.MenuItem("delete",getString(R.string.string_delete)));
                ItemMenuDialogFragment dialog= DialogManager.getInstance().getDialog(
                        this.getClass().getName()
                        , ItemMenuDialogFragment.class);
                // The listener keeps the position from this tap, and onItemAction checks the item
                // at that position again when the choice arrives.
                ItemMenuDialogFragment.show(getChildFragmentManager(),menu, new MenuItemClickListener(
                        this,position
                ));
            }

    }

    @Override
    public boolean onLongClick(RecyclerView view, View item, RecyclerView.ViewHolder cell, int position, float x, float y) {
                // A long press opens the same menu, and returning true consumes the event.
                this.onItemClick(view,item,cell,position,x,y);
        return true;
    }

    @Override
    public void onClick(View v) {
        ClickGuard guard=ServiceLocator.get(ClickGuard.class);
        if(guard.isBlocked()) return;
        if(v.getId()==R.id.add){
            // On API 33 and later only READ_MEDIA_IMAGES is asked for; older versions ask for both
            // external storage permissions.
            String[] required_permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{
                    android.Manifest.permission.READ_MEDIA_IMAGES,
            } : new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
            };
            // Only a full grant opens the picker; a denial marked do-not-ask-again shows a toast,
            // and any other denial does nothing.
            PermissionRequester.request(getContext(), AppContext.getString(R.string.permission_tip_storage), false, (allGranted, grantedList, deniedList, doNotAskAgain) -> {
                    if(allGranted){
                        openResourcePicker();
                    }else if(doNotAskAgain){
                        Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
                    }
            },required_permissions);


        }
    }

    public final void openResourcePicker(){
        // The stored count is capped by the max history value: members get a warning, and
        // non-members get a dialog whose confirm button uses MemberManager's pay listener.
        if(this.adapter.getItemCount()>= UserDataHelper.getInstance().getMaxHistory()){
            if(MemberManager.getInstance().isMember()){
                Alerts.showWarning(getActivity(), R.string.string_msg_spaces_overflows, 0);
            }else{
                new ConfirmDialogFragment().showWithListener(getChildFragmentManager(), -1, R.string.string_msg_vip_max_join_space, R.string.string_member_add, R.string.string_cancel, new MemberManager.MemberPayClickListener());
            }
        }else{
            // Resetting here makes insertResource treat the picked file as a new entry instead of
            // replacing an edited one.
            editIndex=-1;
            String[] types=null;
            // MIME filters by category: background and texture take jpg, jpeg, png and webp;
            // masking takes png, webp and svg; font takes ttf; the default takes the raster types
            // plus svg.
            if("background".equals(type)){
                types=new String[]{"image/jpg","image/jpeg","image/png","image/webp",};
            }else if("layer".equals(type)){
                //分层素材
                this.posterEditorLauncher.launch(PosterSource.source_by_size(1080,1080));
                return;
            }else if("masking".equals(type)){
                types=new String[]{"image/png","image/webp","image/svg+xml",};
            }else if("texture".equals(type)){
                types=new String[]{"image/jpg","image/jpeg","image/png","image/webp",};
            }else if("font".equals(type)){
                types=new String[]{"font/ttf",};
            }else {
                types=new String[]{"image/jpg","image/jpeg","image/png","image/webp","image/svg+xml"};
            }

            if (types != null&&types.length>0) {
                this.filePicker.launch(types);
            }
        }
    }

    /**
     * The position can be stale by the time the menu answers, so the item is fetched again and
     * must still be a ResourceBean.
     */
    public final void onItemAction(String name,int position){
        Serializable data= adapter.getItem(position);
        if(data==null||!(data instanceof ResourceBean)) return;
        editIndex=-1;
        if("delete".equals(name)){
            // The row is removed from the adapter before the stored copy is deleted, and the user
            // gets the success message right away.
            adapter.removeItem(position,true);
            Alerts.showInfo(getActivity(), R.string.string_remove_success, Toast.LENGTH_SHORT);
            UserDataHelper.getInstance().deleteResourceSpace(type, (ResourceBean) data);
            // Once the last item is gone, the empty page is shown, and its own add action takes
            // the place of the hidden button.
            if(adapter.getItemCount()<1){
                this.addButton.setVisibility(View.GONE);
                this.statusView.select("empty");
            }
        }else if("edit".equals(name)){
            // editIndex is set only here, just before the editor opens, so the edited layer that
            // comes back through onActivityResult replaces this row.
            if("layer".equals(type)){
                editIndex=position;
             this.posterEditorLauncher.launch(PosterSource.element_data_by_uri(((ResourceBean) data).getResourceUri()));
            }
        }
    }

    /**
     * Background, texture, layer and masking each get a three-column vertical staggered grid with
     * their own cell; font gets a linear list; any other type gets the grid with both an image
     * cell and a default cell.
     */
    public final RecyclerView.LayoutManager createLayoutManager(){
        RecyclerView.LayoutManager layoutManager=null;
        if("background".equals(type)){
            layoutManager=new CellStaggeredGridLayoutManager(3,RecyclerView.VERTICAL);
            adapter.addCell(new ResourceImageItemCell());
        }else if("texture".equals(type)){
            layoutManager=new CellStaggeredGridLayoutManager(3,RecyclerView.VERTICAL);
            adapter.addCell(new ResourceThumbItemCell());
        }else if("layer".equals(type)){
            layoutManager=new CellStaggeredGridLayoutManager(3,RecyclerView.VERTICAL);
            adapter.addCell(new ResourceLayerItemCell());
        }else if("masking".equals(type)){
            layoutManager=new CellStaggeredGridLayoutManager(3,RecyclerView.VERTICAL);
            adapter.addCell(new ResourceMaskingItemCell());
        }else if("font".equals(type)){
            layoutManager=new CellLinearLayoutManager(getContext());
            adapter.addCell(new SpaceResourceFontItemCell());
        }else{
            layoutManager=new CellStaggeredGridLayoutManager(3, CellStaggeredGridLayoutManager.VERTICAL);
            adapter.addCell(new ResourceImageItemCell());
            adapter.addCell(new DefaultItemCell());
        }
        //添加
        String tab_title=this.getDisplayTitle();
        this.statusView.addPage("empty", StatusViewFactory.createEmpty(R.layout.status_common_view_page,0,R.drawable.ic_status_empty,
                String.format(this.getString(R.string.string_status_title_not_spaces_resource),tab_title)
              , String.format(this.getString(R.string.string_status_text_not_spaces_resource),tab_title)
                ,this.getString(R.string.string_layer_add),"resource_add"));
        return layoutManager;
    }
    /**
     * If editIndex is 2 and the row at 2 has md5 M, the new bean gets M and row 2 is removed. If a
     * row with the same resource URI exists, for example at 4, that row is removed instead. The
     * bean is then inserted at the top and saved under the current type.
     */
    public final void insertResource(@NonNull ResourceBean bean){
        int index=this.editIndex;
        // The bounds check covers an editIndex that no longer fits the list, for example after
        // deletions.
        Serializable oldItem=(this.editIndex<0||this.editIndex>= this.adapter.getItemCount())? null : this.adapter.getItem(this.editIndex);
        if(oldItem!=null&&oldItem instanceof ResourceBean){
            bean.setMd5(((ResourceBean) oldItem).getMd5());
        }
        String newItemUri=bean.getResourceUri();
        Object item=null;
        List files=this.adapter.getDatas();
        // The first row whose URI matches the new bean sets the index, so picking a file that is
        // already listed moves it to the top and does not duplicate it.
        for (int i=0,len=files.size();i<len;i++){
            item=files.get(i);
            if(item!=null&&item instanceof ResourceBean){
                if(newItemUri.equals(((ResourceBean)item).getResourceUri())){
                    index=i;
                    break;
                }
            }
        }
        // The removal happens before the insert at 0, so that the index still points at the row
        // meant.
        if(index>=0) this.adapter.removeItem(index,true);//移除旧数据
       this.adapter.insert(0,bean);
        statusView.select("");
        addButton.setVisibility(View.VISIBLE);
        UserDataHelper.getInstance().saveResourceSpace(type, bean, 0);
    }

    @Override
    public void onActivityResult(Uri uri) {
        // OpenDocument returns null when the user cancels the picker.
        if(uri==null) return;
        // The Uri is turned into a ResourceBean for the current type on an io thread; this
        // subscription is not kept in disposable, so reloads and onDestroyView do not cancel it.
        Observable.just(uri).subscribeOn(Schedulers.io())
                .map(new ResourceFactory.UriToResource(type))
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ResourceBeanSubscriber(this));
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // Any earlier subscription is released before the new one is stored, so only one load is
        // tracked.
        if(this.disposable!=null&&!this.disposable.isDisposed()){
            this.disposable.dispose();
        }
        this.disposable=d;
    }

    @Override
    public void onNext(@NonNull ArrayList data) {
        // An empty result shows the empty page and hides the add button.
        if(data.size()<1){
            addButton.setVisibility(View.GONE);
            this.statusView.select("empty");
        }else{
            addButton.setVisibility(View.VISIBLE);
            // The rows are replaced in place, followed by a single full refresh, without per-item
            // notifications.
            this.adapter.clear(false);
            this.adapter.getDatas().addAll(data);
            this.adapter.notifyDataSetChanged();
            statusView.select("");
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // Clearing the field after an error or completion makes the later isDisposed checks skip a
        // finished stream.
        this.disposable=null;
        addButton.setVisibility(View.GONE);
        this.statusView.select("empty");
        Alerts.showError(getActivity(),e.getLocalizedMessage(),null);
    }

    @Override
    public void onComplete() {
        this.disposable=null;
    }
    /**
     * The event name and arguments are not checked, so any child page event starts the same
     * permission flow as the add button, but without the ClickGuard check.
     */
    @Override
    public void onChildEvent(ViewPage viewPage, String event, String args) {
        String[] required_permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{
                android.Manifest.permission.READ_MEDIA_IMAGES,
        } : new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        PermissionRequester.request(getContext(), AppContext.getString(R.string.permission_tip_storage), false, (allGranted, grantedList, deniedList, doNotAskAgain) -> {
            if(allGranted){
                openResourcePicker();
            }else if(doNotAskAgain){
                Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
            }
        },required_permissions);
    }

    /**
     * A static nested class, so it holds no implicit reference to the fragment; successes go to
     * insertResource and errors go to an alert on the fragment's activity.
     */
    public static class ResourceBeanSubscriber extends ReferenceObserver<SpacesResourceDataFragment, ResourceBean>{
        public ResourceBeanSubscriber(SpacesResourceDataFragment referent) {
            super(referent);
        }

        @Override
        public void onReferenceNext(SpacesResourceDataFragment referent, ResourceBean resource) {
            dispatchAddResource(referent,resource);
        }

        @Override
        public void onReferenceError(SpacesResourceDataFragment referent, Throwable throwable) {
            Alerts.showError(referent.getActivity(),throwable.getLocalizedMessage(),null);
        }
    }
    public static void dispatchAddResource(SpacesResourceDataFragment owner,ResourceBean bean){
        owner.insertResource(bean);
    }
    /**
     * Keeps only a WeakReference to the fragment, so an open menu does not hold a fragment that
     * has gone away; in that case the user sees a page error instead.
     */
    public static class MenuItemClickListener implements ItemMenuDialogFragment.OnMenuActionListener{
        public final WeakReference<SpacesResourceDataFragment> fragmentRef;
        public final int position;
        public MenuItemClickListener(SpacesResourceDataFragment fragment, int position) {
            this.fragmentRef = fragment==null? null : new WeakReference<>(fragment);
            this.position = position;
        }

        @Override
        public void onMenuAction(View item, boolean cancel, String name) {
            if(!cancel){
                SpacesResourceDataFragment fragment=this.fragmentRef==null?null:this.fragmentRef.get();
                if(fragment==null){
                    Alerts.showErrorRes(null,R.string.string_msg_page_ui_error,0);
                    return;
                }else{
                    dispatchItemAction(fragment,name,position);
                }
            }
            // The reference is cleared after every answer, cancel included, so any later callback
            // finds no fragment.
            if(this.fragmentRef!=null) this.fragmentRef.clear();
        }
    }
    public static void dispatchItemAction(SpacesResourceDataFragment owner,String name,int position){
        owner.onItemAction(name,position);
    }

}
