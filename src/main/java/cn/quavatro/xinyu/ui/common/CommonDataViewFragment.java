/*
 * Fragment form of the common data-view screen, with a title bar, a back button that calls the
 * host activity's onBackPressed, optional dp padding and a PosterActionHandler for item clicks,
 * long clicks and activity results. Arguments set through setArguments reach the handler at once,
 * and initViews reads the title and padding from the same bundle.
 */
package cn.quavatro.xinyu.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.dataview.ItemDataViewFragment;
import cn.quavatro.xinyu.R;

import app.display.DisplayUtils;

import app.export2.PosterActionHandler;

public class CommonDataViewFragment extends ItemDataViewFragment implements View.OnClickListener  {

    public final PosterActionHandler dataViewDelegate=new PosterActionHandler();

    public TextView titleView;

    public CommonDataViewFragment() {
        super();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results the handler claims are not passed to the base fragment.
        if(!dataViewDelegate.onActivityResult(this,requestCode,resultCode,data)){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.back){
            // The host activity's own back handling runs; nothing happens while the fragment is
            // detached.
            ComponentActivity activity=getActivity();
            if(activity!=null){
                activity.onBackPressed();
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        dataViewDelegate.onItemAction(this,parent,view,holder,position,x,y);
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return dataViewDelegate.showContributeMenu(this,parent,view,holder,position,x,y);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // Keeps the handler's extras the same as the fragment arguments each time they are
        // replaced.
        dataViewDelegate.setExtras(args);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_data_common_view;
    }

    @Override
    public void initViews(View rootView) {
        // Looked up before super.initViews; the layout must contain title and back, since neither
        // lookup is null-checked.
        titleView = rootView.findViewById(R.id.title);
        super.initViews(rootView);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        Bundle extras = getArguments();
        String title=null;
        if(extras!=null){
            title = extras.getString("title");
        }
        // A missing or empty title leaves the layout's own text in place.
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        int padding = 0;
        if(extras!=null){
            // getInt returns 0 for a missing key, and 0 leaves the list padding unchanged.
            padding = extras.getInt("padding");
        }
        if(padding>0){
            RecyclerView recyclerView=null;
            if(getDataView()!=null){
                recyclerView=getDataView().getRecyclerView();
            }
            if(recyclerView!=null){
                // Converted to pixels per side, so 10 dp at density 2 becomes 20 px; clipToPadding
                // false lets items scroll through the padding.
                padding= DisplayUtils.dpToPx(padding);
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(padding,padding,padding,padding);
            }
        }
    }

}
