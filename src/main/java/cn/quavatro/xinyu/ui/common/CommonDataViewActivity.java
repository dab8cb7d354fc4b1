/*
 * Standalone list screen built from a DataViewBean, with a title bar, optional dp padding around
 * the list and a circular reveal on entry and exit. The start helpers all lead to
 * startWithArguments, which packs the bean, padding, extra arguments and title into the intent.
 * initViews reads these back and hands all intent extras to a PosterActionHandler, which then
 * receives item clicks, long clicks and activity results.
 */
package cn.quavatro.xinyu.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.dataview.ItemDataViewActivity;
import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.R;

import app.toast.CircularReveal;

import app.export2.PosterActionHandler;

import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;

public class CommonDataViewActivity extends ItemDataViewActivity implements View.OnClickListener  {

    /**
     * Starts with no padding and no extra arguments.
     */
    public static void start(Context context, String title, DataViewBean dataViewBean) {
        startWithPadding(context,title,dataViewBean,0);
    }

    public static void startWithPadding(Context context, String title, DataViewBean dataViewBean,int padding) {
        startWithArguments(context,title,dataViewBean,padding,null);
    }

    public static void startWithArguments(Context context,String title, DataViewBean dataViewBean,int padding, Bundle arguments) {
        // Does nothing for a null context, a null bean or a bean whose isValid returns false.
        if(context==null || dataViewBean==null || !dataViewBean.isValid()){
            return;
        }
        Intent intent = new Intent(context, CommonDataViewActivity.class);
        intent.putExtra("data",dataViewBean);
        intent.putExtra("padding",padding);
        // Extra arguments are copied after data and padding, so keys with those names in arguments
        // replace them; the title is put last and overrides any title key in arguments, but only
        // when it is non-empty.
        if(arguments !=null)intent.putExtras(arguments);
        if(!TextUtils.isEmpty(title)) intent.putExtra("title", title);

        ActivityLauncher.startActivity(context, intent);
    }

    public final PosterActionHandler dataViewDelegate=new PosterActionHandler();

    public TextView titleView;
    public boolean backHandled=false;
    @Override
    public void initViews() {
        // Looked up before super.initViews because setTitle writes to titleView without a null
        // check.
        titleView=findViewById(R.id.title);
        super.initViews();
        findViewById(R.id.back).setOnClickListener(this);
        Intent intent=getIntent();
        int padding=0;
        if(intent!=null){
            // A missing padding extra gives 0, which skips the list adjustment.
            padding=intent.getIntExtra("padding",0);
        }
        String title=null;
        if(intent!=null){
            title=intent.getStringExtra("title");
        }
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        if(padding>0){
            RecyclerView recyclerView=null;
            if(getDataView()!=null){
                recyclerView=getDataView().getRecyclerView();
            }
            if(recyclerView!=null){
                // Converted to pixels per side, so 12 dp at density 3 becomes 36 px; clipToPadding
                // false lets items scroll through the padding.
                padding= DisplayUtils.dpToPx(padding);
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(padding,padding,padding,padding);
            }
        }
        // The handler receives every intent extra, including data, padding and title.
        dataViewDelegate.setExtras(intent!=null?intent.getExtras():null);
        backHandled=false;
        CircularReveal.prepareActivityReveal(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_data_common_view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // SocialManager gets only the results the handler does not consume, whereas CommonActivity
        // forwards every result.
        if(!dataViewDelegate.onActivityResult(this,requestCode,resultCode,data)){
            super.onActivityResult(requestCode, resultCode, data);
            SocialManager.getInstance().onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onBackPressed() {
        if(backHandled){
            return;
        }
        OnBackPressedDispatcher dispatcher=getOnBackPressedDispatcher();
        // The reveal is tried only when no back callback is enabled; backHandled then ignores
        // further presses while it plays.
        if(dispatcher!=null && !dispatcher.hasEnabledCallbacks() && CircularReveal.playActivityRevealAnimation(this)){
            backHandled=true;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only the title bar text changes and the base window title is not set; a null title shows
        // empty text.
        titleView.setText(title);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.back){
            onBackPressed();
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

}
