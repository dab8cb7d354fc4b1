/*
 * Presents a two-column grid of poster size options with a back button. initViews fills the
 * adapter's own data list with fixed options before attaching it, and every row uses the same cell
 * type. Item clicks and long clicks are received but do nothing here, and both state hooks return
 * false.
 */
package cn.quavatro.xinyu.ui.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellStaggeredGridLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.common.ChooseSizeBean;
import cn.quavatro.xinyu.module.cell.common.ChooseSizeItemCell;
import cn.quavatro.xinyu.ui.common.CircularRevealFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PosterChooseSizeFragment extends CircularRevealFragment implements View.OnClickListener , CustomRecyclerView.OnLoadListener {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poster_choose_size;
    }

    @Override
    public void initViews(View view) {
        ((TextView) view.findViewById(R.id.title)).setText(R.string.string_choose_poster_size);
        view.findViewById(R.id.back).setOnClickListener(this);

        CustomRecyclerView recyclerView = view.findViewById(R.id.recycler);
        // Two spans laid out vertically, so the options flow in pairs down the screen.
        recyclerView.setLayoutManager(new CellStaggeredGridLayoutManager(2 , RecyclerView.VERTICAL));
        recyclerView.setOnItemClickListener(this);

        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new ChooseSizeItemCell());
        // The list is filled in place before setAdapter, so the first layout already shows every
        // option.
        addSizeOptions(adapter.getDatas());
        recyclerView.setAdapter(adapter);
    }

    public final void addSizeOptions(List beans) {
        // Only the first entry carries the "custom" tag and the custom label; the other seven
        // share one label and differ in their second value and colour.
        beans.add(new ChooseSizeBean(R.string.string_size_custom ,1,0XFFFF0000 , "custom"));
        beans.add(new ChooseSizeBean(R.string.string_weixin, 1,0XFFFF0000 , ""));
        // The second value is computed in float, so 16f/9 gives about 1.778 and 9f/16 about
        // 0.5625, where plain integer division would give 1 and 0.
        beans.add(new ChooseSizeBean(R.string.string_weixin, 16f/9,0XFF888888  , ""));
        beans.add(new ChooseSizeBean(R.string.string_weixin, 9f/16,0XFF00FF00  , ""));
        beans.add(new ChooseSizeBean(R.string.string_weixin, 4f/3,0XFF0000FF   , ""));
        beans.add(new ChooseSizeBean(R.string.string_weixin, 3f/4,0XFFFFFF00   , ""));
        beans.add(new ChooseSizeBean(R.string.string_weixin, 16f/10,0XFF00FFFF , ""));
        beans.add(new ChooseSizeBean(R.string.string_weixin, 10f/16,0XFFFF00FF , ""));

    }

    @Override
    public boolean onSaveState(Bundle data, HashMap<String, Serializable> transit) {
        return false;
    }

    @Override
    public boolean onRestoreState(Bundle data, HashMap<String, Serializable> transit) {
        return false;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The back view is the only view given this listener, so each click here means leaving the
        // screen, and nothing happens when the fragment is detached.
        Activity activity = getActivity();
        if(activity != null) activity.onBackPressed();
    }

    @Override
    public void onItemClick(RecyclerView recycler, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
    }

    @Override
    public boolean onLongClick(RecyclerView recycler, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }
}
