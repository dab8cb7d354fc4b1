/*
 * Lists poster elements for review, with the query chosen by a command key, and lets the reviewer
 * change the storage status of several selected items in one request. getDataViewBean builds the
 * list configuration once from the command argument and falls back to the "element_storage_10"
 * key. For that key only, initViews adds a button tagged "status_yourself". Clicking it collects
 * the ids of the selected ElementBean rows, posts a batch update on an IO thread and hands the
 * result, with the selected positions, to DeleteResultObserver on the main thread. A result for
 * REQUEST_CODE whose status is 12 removes the matching row.
 */
package cn.quavatro.xinyu.ui.poster;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ElementApi;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.ElementBean;
import cn.quavatro.xinyu.module.cell.poster.ElementSelectItemCell;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;
import cn.quavatro.xinyu.ui.common.select.SelectViewFragment;

import com.google.gson.Gson;

import app.api.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.poster2.DeleteResultObserver;

import statusviews.StatusViewFactory;

import app.menu.ViewSwitcher;

import app.toast.Alerts;

public class ElementManageFragment extends SelectViewFragment implements View.OnClickListener, View.OnKeyListener {

    public final static int REQUEST_CODE=1001;

    /**
     * Registers an "empty" and an "error" page for the three keys it knows; each error page
     * carries the "reload" action, and any other key gets the parent's pages.
     */
    @Override
    public void setStatusViews(@NonNull ViewSwitcher viewSwitcher) {
        String cmd = getDataViewBean().getKey();
        if("recycle".equals(cmd)){
            viewSwitcher.addPage("empty", StatusViewFactory.createPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_empty, R.string.string_status_title_not_recycle, R.string.string_status_text_not_recycle, 0, ""));
            viewSwitcher.addPage("error", StatusViewFactory.createPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_error, R.string.string_status_title_load_recycle_error, R.string.string_status_text_empty, R.string.string_reload,"reload"));
        }else if("works".equals(cmd)){
            viewSwitcher.addPage("empty",StatusViewFactory.createPage(R.layout.status_common_view_page,0, R.drawable.ic_status_empty, R.string.string_status_title_not_design,R.string.string_status_text_not_design,R.string.string_start_design,"create_poster"));
            viewSwitcher.addPage("error",StatusViewFactory.createPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_error, R.string.string_status_title_load_design_error, R.string.string_status_text_empty, R.string.string_reload,"reload"));
        }else if("drafts".equals(cmd)){
            viewSwitcher.addPage("empty",StatusViewFactory.createPage(R.layout.status_common_view_page,0,R.drawable.ic_status_empty,R.string.string_status_title_not_drafts,R.string.string_status_text_not_drafts,0,""));
            viewSwitcher.addPage("error", StatusViewFactory.createPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_error, R.string.string_status_title_load_drafts_error, R.string.string_status_text_empty, R.string.string_reload,"reload"));
        }else {
            super.setStatusViews(viewSwitcher);
        }
    }

    @Override
    public void initViews(@Nullable String key, @Nullable ViewGroup statusView, @Nullable ViewGroup topView) {
        // Clears the status container on every call, so the button cannot be added twice; keys
        // other than "element_storage_10" are left with an empty container.
        if(statusView!=null && key!=null){
            statusView.removeAllViews();
            if("element_storage_10".equals(key)){
                statusView.addView(this.createTextButton(statusView, "status_yourself", "iconfont", R.string.string_icon_reject, this));
            }
        }
    }

    @Override
    public void onCellItemClick(SelectCellRecyclerAdapter adapter, RecyclerView recyclerView, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        if(holder instanceof ElementSelectItemCell.ViewHolder){
            ElementBean postBean = (ElementBean) adapter.getItem(position);
        }
    }

    @Override
    public void onCellButtonClick(@NonNull SelectCellRecyclerAdapter adapter, @NonNull View view) {
        // Only the button added in initViews carries this tag.
        if("status_yourself".equals(view.getTag())){
            List<Integer> selectedIndexes=adapter.getSelectedIndexes();
            Long[] ids=getSelectedIds(adapter,selectedIndexes);
            if(ids==null || ids.length<1){
                Alerts.showWarning(null, R.string.string_ids_empty,Toast.LENGTH_SHORT);
            }else {
                // Both this loading alert and the warning pass a null first argument.
                Alerts.showLoading(null,R.string.string_submit_request,Toast.LENGTH_SHORT);
                Map<String, Object> params = new HashMap<>();
                params.put("action","storage_status");
                params.put("status",1);
                // The ids are joined with commas, so selected items 5 and 2 are sent as "5,2"; the
                // update body is the JSON of the action/status map.
                ApiClient.create(ElementApi.class).batchUpdate("element", TextUtils.join(",", ids), new Gson().toJson(params))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DeleteResultObserver(getDataView(), selectedIndexes.toArray(new Integer[selectedIndexes.size()])));
                // Selecting mode is switched off as soon as the request is sent, before its result
                // arrives.
                presenter.setSelecting(adapter,false);
            }
        }
    }

    /**
     * Reads the adapter's own selection when the given list is null or empty. It walks the
     * positions from last to first, so positions [2, 5] yield the id of item 5 and then item 2.
     * Items that are not ElementBean are skipped, and an empty array is returned rather than null
     * when nothing matches.
     */
    public final Long[] getSelectedIds(SelectCellRecyclerAdapter adapter,List<Integer> selectedIndexes){
        if(selectedIndexes==null || selectedIndexes.size()<1){
            selectedIndexes=adapter.getSelectedIndexes();
        }
        List<Long> ids=new ArrayList<>();
        Object item=null;
        for(int i=selectedIndexes.size()-1;i>=0;i--){
            item=adapter.getItem(selectedIndexes.get(i));
            if(item!=null && item instanceof ElementBean){
                ids.add(((ElementBean) item).getId());
            }
        }
        return ids.size()>0? ids.toArray(new Long[ids.size()]) : new Long[0];
    }

    /**
     * Linear scan that returns the first adapter position whose ElementBean id equals the given
     * id, or -1 when none does.
     */
    public final int indexOfPoster(SelectCellRecyclerAdapter adapter,long id){
        Object data;
        int count=adapter.getItemCount();
        for(int i=0;i<count;i++){
            data=adapter.getItem(i);
            if(data!=null && data instanceof ElementBean && ((ElementBean) data).getId()==id){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(REQUEST_CODE==requestCode){
            if(Activity.RESULT_OK==resultCode && data!=null){
                // Without an adapter, or with an id that is missing or not positive (the extra
                // defaults to -1), position stays -1 and nothing is removed.
                SelectCellRecyclerAdapter adapter=getDataView()==null? null : getDataView().getAdapter();
                long id=data.getLongExtra("id",-1);
                int status=data.getIntExtra("status",-1);
                int position=adapter!=null && id>0? indexOfPoster(adapter,id) : -1;
                if(position>=0 && "element_storage_10".equals(getDataViewBean().getKey())){
                    // Only status 12 removes the row; any other status leaves the list unchanged.
                    if(status==12){
                        adapter.removeItemAt(position,true);
                        // Once the "data" group is empty after the removal, the list switches to
                        // its empty page.
                        if(adapter.getGroup("data").size()<1){
                            getDataView().showEmpty();
                        }
                    }
                }
                // A matching OK result is consumed here even when no row changed, so super only
                // sees other request codes, other result codes or a null intent.
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cache filled on the first getDataViewBean call; once it is set, the command argument is not
     * read again.
     */
    public DataViewBean dataViewBean;
    @Override
    public DataViewBean getDataViewBean() {
        if(dataViewBean==null){
            String cmd=getCmdArgument();
            if("element_storage_1".equals(cmd)){
                dataViewBean=new DataViewBean(cmd,"未通过的素材","app/posters/element_storage?status=1",new int[]{61,33},true,true,true,4,true,"暂无待审核的素材",getString(R.string.string_load_bottom_hint),-1);
            }else if("element_storage".equals(cmd)){
                dataViewBean=new DataViewBean(cmd,"所有投稿素材","app/posters/element_storage",new int[]{61,33},true,true,true,4,true,"暂无待审核的素材",getString(R.string.string_load_bottom_hint),-1);
            }else if("element".equals(cmd)){
                dataViewBean=new DataViewBean(cmd,"所有素材","app/posters/element",new int[]{61,33},true,true,true,4,true,"暂无待审核的素材",getString(R.string.string_load_bottom_hint),-1);
            }else {
                // Any unrecognised or missing command falls through to the "element_storage_10"
                // configuration, keyed explicitly rather than by cmd.
                dataViewBean=new DataViewBean("element_storage_10","待审核素材","app/posters/element_storage?status=10",new int[]{61,33},true,true,true,4,true,"暂无待审核的素材",getString(R.string.string_load_bottom_hint),-1);
            }
        }
        return dataViewBean;
    }
}
