/*
 * Abstract base for list screens that select items, built around a PosterHeaderView presenter
 * created in initViews after the parent data view is set up. Clicks, long clicks, item taps and
 * the back key go to the presenter first. Only the events it does not consume reach the subclass
 * hooks onCellButtonClick and onCellItemClick. Data load callbacks enable or disable the
 * presenter's edit and select controls. The content view is wrapped for a circular reveal when
 * created and animated again in onDestroyView.
 */
package cn.quavatro.xinyu.ui.common.select;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;
import cn.quavatro.xinyu.module.dataview.SelectItemDataViewFragment;
import cn.quavatro.xinyu.common.widget.ImageTextView;

import app.data.source.SelectDataView;

import event.DataViewListener;

import app.works.PosterHeaderView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import app.menu.ViewPage;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.toast.CircularReveal;

import app.display.DisplayUtils;

public abstract class SelectViewFragment extends SelectItemDataViewFragment implements View.OnClickListener, View.OnKeyListener, PosterHeaderView.Listener,DataViewListener {
    public PosterHeaderView presenter;
    public boolean selectMode=false;

    /**
     * A null or empty cmd defaults to "works", so getCmdArgument returns a value for bundles built
     * here; initViews reads the back flag to show or hide the back button.
     */
    public static Bundle createArguments(String cmd,boolean back){
        Bundle bundle=new Bundle();
        bundle.putString("cmd",cmd==null||cmd.isEmpty()?"works":cmd);
        bundle.putBoolean("back",back);
        return bundle;
    }

    @Override
    public void onPageReady() {
        // Once the page is ready, the presenter leaves selection mode.
        super.onPageReady();
        if(presenter!=null && getDataView()!=null){
            presenter.setSelecting(getDataView().getAdapter(),false);
        }
    }

    @Override
    public boolean onRestoreState(Bundle arguments, HashMap<String, Serializable> datas) {
        SelectCellRecyclerAdapter adapter=getDataView()==null?null:getDataView().getAdapter();
        // selectMode takes the parent's result, and that same value is returned; the adapter is
        // fetched before the parent restore runs.
        selectMode= super.onRestoreState(arguments, datas);
        if(adapter !=null && presenter!=null){presenter.restoreState(adapter,arguments);}
        return selectMode;
    }

    @Override
    public boolean onSaveState(Bundle arguments, HashMap<String, Serializable> datas) {
        // The presenter writes its state into arguments before the parent saves.
        if(presenter!=null){presenter.saveState(arguments);}
        return super.onSaveState(arguments, datas);
    }

    @Override
    public void onClick(View v) {
        SelectCellRecyclerAdapter adapter=getDataView()==null?null:getDataView().getAdapter();
        // A null adapter or presenter drops the click, including back. A true result from the
        // presenter's handleClick also consumes it before the back or cell-button branches.
        if(adapter==null || ServiceLocator.get(ClickGuard.class).isFastClick() || presenter==null || presenter.handleClick(adapter,v)){return;}
        if(v.getId()==R.id.back){
            Activity activity=getActivity();
            if(activity!=null){activity.onBackPressed();}
        } else {
            onCellButtonClick(adapter,v);
        }
    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder vh, int position, float x, float y) {
        SelectCellRecyclerAdapter adapter=getDataView()==null?null:getDataView().getAdapter();
        // This returns false when there is no presenter; the adapter is passed on even when it is
        // null.
        return presenter!=null && presenter.handleLongClick(adapter,recyclerView,view,vh,position,x,y);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder vh, int position, float x, float y) {
        if(ServiceLocator.get(ClickGuard.class).isFastClick()){return;}
        SelectCellRecyclerAdapter adapter=getDataView()==null?null:getDataView().getAdapter();
        // When the presenter's handleItemClick returns true, the tap is consumed and the subclass
        // never sees it.
        if(adapter==null || presenter==null ||presenter.handleItemClick(adapter,recyclerView,view,vh,position,x,y)){return;}
        Object data= adapter.getItem(position);
        // Null items are skipped, so onCellItemClick is called only for positions with data.
        if(data==null){return;}
        onCellItemClick(adapter,recyclerView,view,vh,position,x,y);
    }

    public abstract void onCellButtonClick(@NonNull SelectCellRecyclerAdapter adapter, @NonNull View button);

    public abstract void onCellItemClick(SelectCellRecyclerAdapter adapter, RecyclerView recyclerView, View view, RecyclerView.ViewHolder vh, int position, float x, float y);

    /**
     * An empty hook, called at the end of initViews once the presenter and the data listener are
     * set.
     */
    public void onViewBound(String key, PosterHeaderView presenter, SelectDataView dataView) {

    }

    @Override
    public void onDestroyView() {
        View view=getView();
        // The reveal animation uses the view before it is torn down. The presenter is then
        // refreshed and set to null, so later callbacks that check for it return early.
        CircularReveal.playViewRevealAnimation(view,getArguments());
        if(view!=null){view.setOnKeyListener(null);}
        if(presenter!=null){presenter.refresh();}
        presenter=null;
        super.onDestroyView();
    }

    /**
     * Subclasses add their own controls to the presenter's header and footer here; either may be
     * null.
     */
    public abstract void initViews(@Nullable String key, @Nullable ViewGroup header, @Nullable ViewGroup footer);

    @Override
    public void onSelectionChanged(SelectCellRecyclerAdapter selectCellRecyclerAdapter, List<Integer> list) {

    }

    @Override
    public void onDataLoaded(String key, boolean success, boolean empty, List empties, List errors) {
        // Only a successful load enables the controls. onDataLoadStart disables them only on
        // reload, and onDataLoadError only when end is set.
        if(success && presenter!=null){presenter.setEditEnabled(true);presenter.setSelectEnabled(true);}
    }

    @Override
    public void onDataLoadStart(String key, boolean reload) {
        if(reload && presenter!=null){presenter.setEditEnabled(false);presenter.setSelectEnabled(false);}
    }

    @Override
    public void onDataLoadError(String key, boolean end, int code, String reason) {
        if(end && presenter!=null){presenter.setEditEnabled(false);presenter.setSelectEnabled(false);}
    }

    @Override
    public boolean onViewPageEvent(ViewPage viewPage, String event, String value) {
        return false;
    }

    public View createTextButton(ViewGroup parent, String cmd, String font, @StringRes int text, View.OnClickListener listener){
        ImageTextView view=new ImageTextView(parent.getContext());
        view.setTag(cmd);
        view.setTextSize(13.f);
        view.setFont(font);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(getResources().getColor(R.color.colorPrimary));
        view.setBackgroundResource(R.drawable.ic_accent_button_background);
        // With d3 equal to 3dp, elevation is 3dp and padding is 21dp horizontally and 12dp
        // vertically.
        int d3= DisplayUtils.dp2px(3.f);
        view.setElevation(d3);
        view.setPadding(7*d3,4*d3,7*d3,4*d3);
        view.setOnClickListener(listener);
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_select_view;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view=super.createContentView(inflater,container);
        // The view is made focusable and given focus so that onKey receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);
        return CircularReveal.prepareViewReveal(view,getArguments());
    }


    public boolean getSelectMode(){
        return selectMode;
    }

    public String getCmdArgument(){
        Bundle bundle = getArguments();
        if(bundle==null){bundle=new Bundle();}
        // This returns null when there are no arguments or no "cmd" key.
        return bundle.getString("cmd");
    }

    public void setSelectMode(boolean mode){
        selectMode=mode;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        DataViewBean bean=getDataViewBean();
        // Without a bean, the presenter stays null, and every handler that checks it returns
        // early.
        if(bean==null){return;}
        presenter = new PosterHeaderView(view,this);
        presenter.setTitle(bean.getName());
        if(getArguments()!=null){
            presenter.setBackVisible(getArguments().getBoolean("back"));
        }
        presenter.setListener(this);
        initViews(bean.getKey(), (ViewGroup) presenter.getHeaderView(), (ViewGroup) presenter.getFooterView());
        // selectMode is reset after the subclass initViews runs, so a value set there with
        // setSelectMode is overwritten.
        selectMode=false;
        getDataView().setDataViewListener(this);
        onViewBound(bean.getKey(),presenter, getDataView());
    }

    // back key leaves the selection state first
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the up event of the back key is handled; the down event and other keys return
        // false.
        if(event.getAction()!= KeyEvent.ACTION_UP || keyCode!=KeyEvent.KEYCODE_BACK){return false;}
        SelectCellRecyclerAdapter adapter=getDataView()==null?null:getDataView().getAdapter();
        // In selection mode, back leaves the selection and consumes the key; otherwise the
        // activity handles back normally.
        if(adapter!=null && adapter.isSelectMode() && presenter!=null){
            presenter.setSelecting(adapter,false);return true;
        }
        return false;
    }
}
