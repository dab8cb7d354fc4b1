/*
 * Shows a single-column list of text placeholder tokens (user nickname, lunar calendar fields, and
 * date and time fields), each with a Chinese label and an example. Tapping a row returns that
 * row's token, wrapped as "_&%KEY%&_", under the "data" extra with RESULT_OK and closes the
 * screen. initViews wires the recycler view to the shared adapter, and initData fills that
 * adapter's own data list through addItems. The close button finishes without setting a result,
 * and no state is kept across save and restore.
 */
package cn.quavatro.xinyu.ui.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.picker.ContentConvertPickerBean;
import cn.quavatro.xinyu.module.cell.ContentConvertPickerItemCell;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import resource.ClickGuard;

/**
 * 文案转换模式插入
 */
public class ContentConvertPickerActivity extends BaseActivity implements CustomRecyclerView.OnLoadListener, View.OnClickListener {

    /**
     * Shared by initViews (attached to the recycler), initData (filled) and onItemClick (read by
     * row index), so row indexes always match the order of addItems.
     */
    public final GodSimpleCellRecyclerAdapter adapter=new GodSimpleCellRecyclerAdapter();

    /**
     * Returns silently on a null activity; the picked token comes back to the caller's
     * onActivityResult under requestCode.
     */
    public static void launchFromActivity(Activity activity, int requestCode){
        if(activity==null) return;
        Intent intent=new Intent(activity, ContentConvertPickerActivity.class);
        activity.startActivityForResult(intent,requestCode);
        activity.overridePendingTransition(R.anim.fade_in,R.anim.fade);
    }

    public static void launchFromFragment(Fragment fragment, int requestCode){
        if(fragment==null) return;
        Intent intent=new Intent(fragment.getContext(), ContentConvertPickerActivity.class);
        fragment.startActivityForResult(intent,requestCode);
        Activity activity=fragment.getActivity();
        // The fragment path uses the app_fade_in/app_fade animation pair, and only when the
        // fragment is still attached to an activity.
        if(activity!=null) activity.overridePendingTransition(R.anim.app_fade_in,R.anim.app_fade);
    }

    @Override
    public void initData() {

        // Items are appended straight into the adapter's backing list rather than through an
        // adapter add call, so the full refresh below is what makes them appear.
        addItems(adapter.getDatas());
        adapter.notifyDataSetChanged();

    }

    @Override
    public void initViews() {

        findViewById(R.id.close).setOnClickListener(this);

        CustomRecyclerView recyclerView=findViewById(R.id.recycler);

        CellLinearLayoutManager layoutManager=new CellLinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        // Registers the single cell type used to render ContentConvertPickerBean rows; without a
        // registered cell the adapter has nothing to draw the items with.
        adapter.addCell(new ContentConvertPickerItemCell());

        recyclerView.setAdapter(adapter);

        // Routes row taps to onItemClick below; the activity itself is the listener.
        recyclerView.setOnItemClickListener(this);

    }

    /**
     * Appends and never clears, so calling it twice lists every token twice. Each bean holds the
     * token key, a label, and an example shown to the user. The order of these calls is the
     * on-screen order and the index used in onItemClick.
     */
    public final void addItems(List list) {

        list.add(new ContentConvertPickerBean("username","当前用户昵称","例: "+ AppContext.getString(R.string.app_name)));
        list.add(new ContentConvertPickerBean("CT","天干地支年份","例: 壬寅年"));
        list.add(new ContentConvertPickerBean("CA","生肖属相","例: 虎"));
        list.add(new ContentConvertPickerBean("CY","农历年份","例: 二零二二年"));
        list.add(new ContentConvertPickerBean("CM","农历月份","例: 正 ～ 十,冬,腊"));
        list.add(new ContentConvertPickerBean("CD","农历日","例: 初一"));

        list.add(new ContentConvertPickerBean("yyyy","阳历年份（显示完整4位）","例: 2022 -> 2022"));
        list.add(new ContentConvertPickerBean("yy","阳历年份（仅显示最后2位）","例: 2022 -> 22"));
        list.add(new ContentConvertPickerBean("MM","阳历月份(01~12)","例: 1月6号 -> 01"));
        list.add(new ContentConvertPickerBean("M","阳历月份(1~12)","例: 1月6号 -> 1"));
        list.add(new ContentConvertPickerBean("dd","当月第几天(01~31)","例: 1月6号 -> 06"));
        list.add(new ContentConvertPickerBean("d","当月第几天(1~31)","例: 1月6号 -> 6"));

        list.add(new ContentConvertPickerBean("CW","一周第几天(中文)","例: 星期日 -> 日"));
        list.add(new ContentConvertPickerBean("ew","一周第几天(英文简拼)","例: 星期日 -> Sun"));
        list.add(new ContentConvertPickerBean("EW","一周第几天(英文全拼)","例: 星期日 -> Sunday"));

        list.add(new ContentConvertPickerBean("em","阳历月份(英文简拼)","例: 一月 -> Jan"));
        list.add(new ContentConvertPickerBean("EM","阳历月份(英文全拼)","例: 一月 -> January"));
        list.add(new ContentConvertPickerBean("ECM","阳历月份(中文)","例: 一月 -> 一"));

        list.add(new ContentConvertPickerBean("HH","时间-小时(00～23｜24小时制)","例: 5时3分6秒 -> 05"));
        list.add(new ContentConvertPickerBean("H","时间-小时(0～23｜24小时制)","例: 5时3分6秒 -> 5"));
        list.add(new ContentConvertPickerBean("hh","时间-小时(00～11｜12小时制)","例: 5时3分6秒 -> 05"));
        list.add(new ContentConvertPickerBean("h","时间-小时(0～11｜12小时制)","例: 5时3分6秒 -> 5"));

        list.add(new ContentConvertPickerBean("mm","时间-分(00～60)","例: 5时3分6秒 -> 03"));
        list.add(new ContentConvertPickerBean("m","时间-分(0～60)","例: 5时3分6秒 -> 3"));
        list.add(new ContentConvertPickerBean("ss","时间-秒(00～60)","例: 5时3分6秒 -> 06"));
        list.add(new ContentConvertPickerBean("s","时间-秒(0～60)","例: 5时3分6秒 -> 6"));
        list.add(new ContentConvertPickerBean("a","时间-am/pm","例: AM / PM"));
        list.add(new ContentConvertPickerBean("A","时间-上午/下午","例: 上午 / 下午"));

        list.add(new ContentConvertPickerBean("DDD","一年过去的天数(000~366)","例: 1月11号 -> 011"));
        list.add(new ContentConvertPickerBean("D","一年过去的天数(0~366)","例: 1月11号 -> 11"));


    }

    /**
     * Returns false and stores nothing; the list is rebuilt by initData.
     */
    @Override
    public boolean saveState(Bundle out, HashMap<String, Serializable> state) {
        return false;
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> state) {
        return false;
    }

    @Override
    public void onItemClick(RecyclerView recycler, View itemView, RecyclerView.ViewHolder itemHolder, int index, float x, float y) {

        // Drops taps that arrive too soon after the previous one, so a double tap cannot set the
        // result and finish twice.
        if(ServiceLocator.get(ClickGuard.class).isFastClick()) return;

        Serializable item=adapter.getItem(index);

        // Rows that are not ContentConvertPickerBean are ignored, and the screen stays open.
        if(item!=null && item instanceof ContentConvertPickerBean){

            Intent intent = new Intent();
            // Wraps the key in fixed markers, so picking "yyyy" returns "_&%yyyy%&_" to the
            // caller.
            intent.putExtra("data", "_&%"+((ContentConvertPickerBean)item).getKey()+"%&_");
            setResult(Activity.RESULT_OK, intent);
            finish();

        }
    }

    @Override
    public boolean onLongClick(RecyclerView recycler, View itemView, RecyclerView.ViewHolder itemHolder, int index, float x, float y) {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_content_convert_picker;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; it ends the picker with no result set.
        switch (v.getId()){
            case R.id.close:
                finish();
                break;
        }
    }
}
