/*
 * Shows the user's saved drawings, or a built-in sample set, in a two-column staggered grid, and
 * lets the user open a drawing, create one, or delete several at once. Picking a tab sets a data
 * tag: "" for saved history, "example" for samples. That tag starts a DataLoadTask in the
 * background, whose result comes back through onCallback and replaces the adapter's list.
 * Selection mode starts from a long press or the option button and ends on back, cancel or
 * deletion. It works only on the history tab, and setOptionStatus keeps the option button's text
 * and enabled state in step with it. Edit events from the event bus move the changed drawing to
 * the front of the list.
 */
package cn.quavatro.xinyu.ui.home.fragment.design;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.quavatro.base.core.ui.fragment.BaseFragment;
import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.AnimationUtil;
import cn.quavatro.xinyu.common.widget.CustomRecyclerView;
import cn.quavatro.xinyu.common.widget.ImageTextView;
import cn.quavatro.xinyu.common.widget.NavigationTabStrip;
import cn.quavatro.xinyu.module.bean.drawing.EditHistoryBean;
import cn.quavatro.xinyu.module.db.AppDatabase;
import cn.quavatro.xinyu.module.event.EventBus;
import cn.quavatro.xinyu.module.fragment.FragmentManage;
import cn.quavatro.xinyu.module.guide.GuideUtil;
import cn.quavatro.xinyu.module.guide.component.CommonComponent;
import cn.quavatro.xinyu.ui.dilaog.board.NewDrawingDialogFragment;
import cn.quavatro.xinyu.ui.drawing.DrawingBoardActivity;
import cn.quavatro.xinyu.ui.holder.BaseViewHolder;
import cn.quavatro.xinyu.ui.home.fragment.design.adapter.DesignDrawingAdapter;
import cn.quavatro.xinyu.ui.home.holder.BannerViewHolder;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

public class DesignViewFragment extends BaseFragment implements GuideUtil.GuideView, CustomRecyclerView.OnItemClickListener, DataLoadCallback, NavigationTabStrip.OnTabStripSelectedIndexListener, View.OnClickListener, EventBus.Observer, DialogInterface.OnClickListener {

    /**
     * Current data tag, either "" or "example"; null until the first tab selection, so the first
     * load is never skipped.
     */
    private String mLastDataTag;
    private TextView mOptionText;
    private View mTipEmptyView;
    private AppBarLayout mAppBarLayout;
    private CustomRecyclerView mRecyclerView;
    private final DesignDrawingAdapter mDesignDrawingAdapter = new DesignDrawingAdapter(null);
    private final List<BaseViewHolder> mViewHolders = new ArrayList<>();
    private final FragmentManage mFragmentManage=new FragmentManage();
    /**
     * Background load in flight, or null; replaced and cancelled on every new load.
     */
    private DataLoadTask mDataLoadTask;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_design_view;
    }

    @Override
    protected void initView(ViewGroup viewGroup, Bundle savedInstanceState) {
        mAppBarLayout = mView.findViewById(R.id.appBarLayout);
        mTipEmptyView = mView.findViewById(R.id.empty);
        mOptionText = mView.findViewById(R.id.option);
        new ImageTextView.FontLoadTask(mOptionText).execute("iconfont");
        mOptionText.setText(getString(R.string.icon_edit_2) + "  管理");

        NavigationTabStrip navigationTabStrip = mView.findViewById(R.id.tabLayout);
        navigationTabStrip.setOnTabStripSelectedIndexListener(this);
        navigationTabStrip.setTabIndex(0, true);

        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));
        mRecyclerView.setAdapter(mDesignDrawingAdapter);

        mOptionText.setOnClickListener(this);
        mView.findViewById(R.id.id_create_new_drawing).setOnClickListener(this);

        initViewHolder();
        // Explicitly loads tab 0. If the strip has already reported this tab, the duplicate-tag
        // check returns early instead of loading twice.
        onStartTabSelected(null, 0);
    }

    @Override
    protected void initData() {
        // Edit events under this name are delivered to onChanged.
        EventBus.get().observe("update_edit_history", this);
    }

    @Override
    public void onEndTabSelected(String label, int index) {

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Focus is requested so the key listener receives the back key. Back leaves selection mode
        // and consumes the event; otherwise it falls through to default handling.
        mRecyclerView.setOnItemClickListener(this);

        mView.setFocusable(true);
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        mView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode&&mDesignDrawingAdapter.isSelectStatus()) {
                setOptionStatus(true);
                mDesignDrawingAdapter.setSelectStatus(false);
                return true;
            }
            return false;
        });
    }

    private void initViewHolder() {
        mViewHolders.add(new BannerViewHolder(mView));

        for (BaseViewHolder holder : mViewHolders) {
            holder.initData(); // data load
        }
    }

    @Override
    public void onCallback(List<EditHistoryBean> datas) {
        mDesignDrawingAdapter.getDatas().clear();
        if (datas == null || datas.size() < 1) {
            mRecyclerView.setNestedScrollingEnabled(false);
            mTipEmptyView.setVisibility(View.VISIBLE);
            mAppBarLayout.setExpanded(true, true);
        } else {
            mRecyclerView.setNestedScrollingEnabled(true);
            mDesignDrawingAdapter.getDatas().addAll(datas);
            mTipEmptyView.setVisibility(View.GONE);
        }

        mDesignDrawingAdapter.setSelectStatus(false);
        mDesignDrawingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStartTabSelected(String label, int index) {
        String tag = index == 0 ? "" : "example";

        // 相同数据不重复加载
        if (mLastDataTag == tag) {
            return;
        }

        mLastDataTag = tag;

        // The option button is reset before loading, which also disables it on the sample tab.
        setOptionStatus(true);

        loadData(mLastDataTag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.option:
                // Management exists only on the history tab. In selection mode, an empty selection
                // simply exits, while a non-empty one asks for confirmation with this fragment as
                // the dialog listener. Outside selection mode, onLongClick with position -1 enters
                // selection without preselecting any item.
                if (mLastDataTag.equals("")) {
                    if (mDesignDrawingAdapter.isSelectStatus()) {
                        if(mDesignDrawingAdapter.getSelectDatas().size()<1){
                            setOptionStatus(true);
                            mDesignDrawingAdapter.setSelectStatus(false);
                        }else{
                            mFragmentManage.showConfirmDialog(getFragmentManager(),"删除选中作品?","是否需要将选中的作品彻底删除？","确认删除","取消",this);
                        }

                    } else {
                        onLongClick(null, null, -1);
                    }
                }
                break;
            case R.id.id_create_new_drawing:
                new NewDrawingDialogFragment().show(getFragmentManager(), (w, h) -> {
                    // A non-positive width or height means the dialog produced no size, so no
                    // board is opened; the empty key and 0 id start a fresh drawing.
                    if (w > 0 && h > 0) {
                        DrawingBoardActivity.start(mCtx, "", 0L, (int) w, (int) h);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case R.id.submit:
                List<EditHistoryBean> selectDatas=mDesignDrawingAdapter.getSelectDatas();
                if(selectDatas.size()<1){
                    setOptionStatus(true);
                    mDesignDrawingAdapter.setSelectStatus(false);
                    return;
                }
                List<String> drawingKeyList=new ArrayList<>();
                for (EditHistoryBean history:selectDatas){
                    mDesignDrawingAdapter.getDatas().remove(history);
                    drawingKeyList.add(history.getKey());
                }
                setOptionStatus(true);
                if(mDesignDrawingAdapter.getItemCount()>0){
                    mRecyclerView.setNestedScrollingEnabled(true);
                    mTipEmptyView.setVisibility(View.GONE);
                }else{
                    mTipEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setNestedScrollingEnabled(false);
                    mAppBarLayout.setExpanded(true, true);
                }
                mDesignDrawingAdapter.setSelectStatus(false);
                AppDatabase.get().remove_edit_historys(drawingKeyList);
                break;
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        if (mDesignDrawingAdapter.isSelectStatus()) {
            AnimationUtil.startViewClick(((DesignDrawingAdapter.ViewHolder) holder).icon);
            mDesignDrawingAdapter.updateItemSelectStatus(position, holder);
            setOptionStatus(false);
        } else {
            EditHistoryBean data = mDesignDrawingAdapter.getItem(position);
            DrawingBoardActivity.start(getActivity(), data.getKey(), data.getId(), 0, 0);
        }
    }

    @Override
    public void onLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        if (!mDesignDrawingAdapter.isSelectStatus() && "".equals(mLastDataTag)) {
            if (mDesignDrawingAdapter.getItemCount() < 1) {
                ToastUtil.s("  没有要操作的作品！  ");
                return;
            }

            mDesignDrawingAdapter.setSelectStatus(true);
            if (position >= 0) {
                mDesignDrawingAdapter.updateItemSelectStatus(position, null);
                mDesignDrawingAdapter.notifyItemChanged(position);
            }
            setOptionStatus(false);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown closes managed dialogs, drops the key listener, releases the banner holders and
        // cancels any pending load so it cannot call back into a destroyed fragment.
        mFragmentManage.clear();
        if(mView!=null){
            mView.setOnKeyListener(null);
        }
        for (BaseViewHolder holder : mViewHolders) {
            holder.destory();
        }
        onDestoryDataTask();
        super.onDestroy();
    }

    private void setOptionStatus(boolean def) {
        // With def true, or on the sample tab, the label is always the manage text. Otherwise, it
        // shows the cancel-selection text when nothing is selected and the delete-selected text
        // once one or more items are.
        mOptionText.setText(def || !"".equals(mLastDataTag) ? getString(R.string.icon_edit_2) + "  管理" : (mDesignDrawingAdapter.getSelectDatas().size() <= 0) ? "取消选择" : (getString(R.string.icon_delete) + "  删除选中"));
        // The sample tab greys out and disables the button, so onClick never sees it there.
        if ("".equals(mLastDataTag)) {
            mOptionText.setTextColor(getResources().getColor(R.color.colorCommonTextDark));
            mOptionText.setEnabled(true);
        } else {
            mOptionText.setTextColor(getResources().getColor(R.color.colorCommonTextHint));
            mOptionText.setEnabled(false);
        }
    }

    private void loadData(String tag) {
        // Cancelling first means an older load can never overwrite a newer tab's data.
        onDestoryDataTask();
        mDataLoadTask = new DataLoadTask(this);
        mDataLoadTask.execute(tag);
    }

    private void onDestoryDataTask() {
        if (mDataLoadTask != null) {
            mDataLoadTask.cancel(true);
        }
        mDataLoadTask = null;
    }

    @Override
    public void onChanged(String event, Object eventData) {
        if ("update_edit_history".equals(event)) {
            if (!"".equals(mLastDataTag)) {
                return;
            }

            if (eventData != null && eventData instanceof EditHistoryBean) {
                int position = mDesignDrawingAdapter.getDatas().indexOf(eventData);
                if (position > 0) {
                    mDesignDrawingAdapter.getDatas().remove(position);
                    mDesignDrawingAdapter.getDatas().add(0, (EditHistoryBean) eventData);
                    mDesignDrawingAdapter.notifyItemRangeChanged(0, position + 1);
                } else if (position == 0) {
                    mDesignDrawingAdapter.getDatas().set(0, (EditHistoryBean) eventData);
                    mDesignDrawingAdapter.notifyItemChanged(0);
                } else {
                    mDesignDrawingAdapter.getDatas().add(0, (EditHistoryBean) eventData);
                    mDesignDrawingAdapter.notifyItemInserted(0);
                }
                // After any of the three branches the list holds at least one item, so the empty
                // state is cleared.
                mRecyclerView.setNestedScrollingEnabled(true);
                mTipEmptyView.setVisibility(View.GONE);
            }
        }
    }

    public void showGuideView() {
        // Posted so the guide starts after the current UI pass, when the tab strip has been laid
        // out.
        mView.post(() -> onGuideNext("tab"));
    }

    @Override
    public void onGuideNext(String tag) {
        if ("tab".equals(tag)) {
            View guideTarget = mView.findViewById(R.id.tabLayout);
            GuideUtil.show(getActivity(), guideTarget,
                    0, new CommonComponent(R.layout.guide_design_view_1, 4, 16), "manage", this);
        } else if ("manage".equals(tag)) {
            GuideUtil.show(getActivity(), mOptionText,
                    0, new CommonComponent(R.layout.guide_design_view_2, 4, 48), "", null);
        }
    }

    /**
     * Static, so it holds only the callback and not the fragment itself. Clearing the callback
     * after delivery or cancellation drops that reference.
     */
    public static class DataLoadTask extends AsyncTask<String, Void, List<EditHistoryBean>> {
        private DataLoadCallback mCallback;

        public DataLoadTask(DataLoadCallback callback) {
            this.mCallback = callback;
        }

        @Override
        protected List<EditHistoryBean> doInBackground(String... strings) {
            List<EditHistoryBean> datas = new ArrayList<>();
            // The "example" tag builds a fixed list of ten beans in memory. Any other tag,
            // including "", reads edit history from the database on the background thread.
            if (strings != null && strings.length > 0 && "example".equals(strings[0])) {
                datas.add(new EditHistoryBean(35, 9f / 16f));
                datas.add(new EditHistoryBean(36, 9f / 16f));
                datas.add(new EditHistoryBean(37, 9f / 16f));
                datas.add(new EditHistoryBean(38, 9f / 16f));
                datas.add(new EditHistoryBean(39, 1));
                datas.add(new EditHistoryBean(40, 1));
                datas.add(new EditHistoryBean(41, 1));
                datas.add(new EditHistoryBean(42, 9f / 16f));
                datas.add(new EditHistoryBean(43, 9f / 16f));
                datas.add(new EditHistoryBean(44, 1));
            } else {
                datas = AppDatabase.get().query_edit_history(0, 0, 100);
            }

            return datas;
        }

        @Override
        protected void onCancelled(List<EditHistoryBean> result) {
            mCallback = null;
        }

        @Override
        protected void onPostExecute(List<EditHistoryBean> result) {
            if (mCallback != null) {
                mCallback.onCallback(result);
            }
            mCallback = null;
        }
    }
}
