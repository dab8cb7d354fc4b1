/*
 * Shows stored edit history as a two-column vertical staggered grid, and opens a new drawing board
 * from the design button. initView loads history from AppDatabase into the adapter's "data" list.
 * initData subscribes to the update_edit_history event, so later updates reorder or insert items
 * in that same list without a reload. The new-board dialog reports a width and height, which are
 * passed on to DrawingBoardActivity.
 */
package cn.quavatro.xinyu.ui.main.fragment.design;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.ui.fragment.BaseFragment;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.helper.RecyclerViewLoadModeHelper;
import cn.quavatro.xinyu.common.widget.CustomRecyclerView;
import cn.quavatro.xinyu.module.bean.drawing.EditHistoryBean;
import cn.quavatro.xinyu.module.db.AppDatabase;
import cn.quavatro.xinyu.module.event.EventBus;
import cn.quavatro.xinyu.ui.dilaog.board.NewDrawingBoardDialog;
import cn.quavatro.xinyu.ui.drawing.DrawingBoardActivity;

import java.util.List;

public class DesignFragment extends BaseFragment implements View.OnClickListener, EventBus.Observer, RecyclerViewLoadModeHelper.LoadmodeListener {

    private CustomRecyclerView mRecyclerView;
    private GodRecyclerAdapter mGodRecyclerAdapter;

    @Override
    protected void initView(ViewGroup rootView, Bundle savedInstanceState) {

        mView.findViewById(R.id.design).setOnClickListener(this);

        // The adapter keeps its items in named lists, and "data" is the key that every later
        // getDatas call here must use.
        mGodRecyclerAdapter = new GodRecyclerAdapter(getContext(), this, "data");
        mGodRecyclerAdapter.addItemContentView(102);


        // The history query runs synchronously inside initView, so the grid already holds its
        // first items when the adapter is attached.
        List<EditHistoryBean> history = AppDatabase.get().query_edit_history(0L, 0, 50);
        mGodRecyclerAdapter.getDatas("data").addAll(history);

        mRecyclerView =  mView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(mGodRecyclerAdapter);
    }

    @Override
    protected void initData() {
        EventBus.get().observe("update_edit_history", this);
    }



    @Override
    public void onLoadmode() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_design;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.design:
                // The dialog's size values are truncated to int before the board activity is
                // started.
                new NewDrawingBoardDialog(getContext()).show((w,h)->{
                    DrawingBoardActivity.start(getContext(), "", 0L, (int)w, (int)h);
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onChanged(String key, Object value) {
        if("update_edit_history".equals(key)){
            // The instanceof test also rejects null, so any payload that is not an EditHistoryBean
            // is ignored.
            if(value==null || !(value instanceof EditHistoryBean)){
                return;
            }

            EditHistoryBean drawing = (EditHistoryBean)value;
            List<BaseBean> datas = mGodRecyclerAdapter.getDatas("data");
            // indexOf matches by EditHistoryBean.equals, so an updated copy of an existing drawing
            // finds its old entry.
            int index = datas.indexOf(drawing);
            // Moving an entry to the top shifts every item above it down one place. For example,
            // index 3 becomes 0 and items 0..2 become 1..3, so positions 0 through 3 (index+1
            // items) are refreshed.
            if(index > 0){
                datas.remove(index);
                datas.add(0, drawing);
                mGodRecyclerAdapter.notifyItemRangeChanged(0, index+1);
            }else if (index == 0){
                datas.set(0, drawing);
                mGodRecyclerAdapter.notifyItemChanged(0);
            }else{
                // indexOf returned -1, so the new drawing is inserted at the top.
                datas.add(0, drawing);
                mGodRecyclerAdapter.notifyItemInserted(0);
            }
        }

    }
}
