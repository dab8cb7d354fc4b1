/*
 * Item data-view fragment that hands item clicks, long clicks and activity results to a
 * PosterActionHandler, and can pad its list. The handler receives the fragment's arguments
 * whenever setArguments is called, so it works from the same extras the fragment does. Results the
 * handler does not claim fall through to the base fragment.
 */
package cn.quavatro.xinyu.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.dataview.ItemDataViewFragment;

import app.display.DisplayUtils;

import app.export2.PosterActionHandler;

public class BaseDataViewFragment extends ItemDataViewFragment {

    /**
     * Created with the field, one per fragment, so it already exists when setArguments runs.
     */
    public final PosterActionHandler dataViewDelegate = new PosterActionHandler();

    public BaseDataViewFragment() {
        super();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A true return means the handler consumed the result and the base class never sees it.
        if(!dataViewDelegate.onActivityResult(this,requestCode,resultCode,data)){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        dataViewDelegate.onItemAction(this,parent,view,holder,position,x,y);
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // The handler's return value decides whether the long click is consumed.
        return dataViewDelegate.showContributeMenu(this,parent,view,holder,position,x,y);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        dataViewDelegate.setExtras(args);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        Bundle extras = getArguments();
        int padding = 0;
        if(extras!=null){
            // The padding argument is in dp; getInt returns 0 for a missing key, and 0 leaves the
            // list untouched.
            padding = extras.getInt("padding");
        }
        if(padding>0){
            RecyclerView recyclerView=null;
            if(getDataView()!=null){
                recyclerView=getDataView().getRecyclerView();
            }
            if(recyclerView!=null){
                // Converted to pixels and applied to all four sides, so 8 dp at density 2 becomes
                // 16 px; clipToPadding false lets items scroll through the padded area.
                padding= DisplayUtils.dpToPx(padding);
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(padding,padding,padding,padding);
            }
        }
    }
}
