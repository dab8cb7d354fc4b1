/*
 * Drives a paged RecyclerView by binding an adapter and a DataPresenter, asking the presenter for
 * pages, and turning its success, empty and error callbacks into adapter updates. The same
 * callbacks set a footer row and switch state pages on an optional ViewSwitcher. One FooterBean
 * instance lives in the adapter data as a normal item, and its status (loading, no more, error) is
 * mutated in place. LoadmodeHelper calls onLoadMore near the list end, but only while
 * onLoadSuccess or restoreState has enabled it. Preset items are copied once and put back at the
 * head after every clearing load. saveState and restoreState carry the adapter, the presenter and
 * the load-more flag across recreation, and release detaches all three.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.xinyu.module.bean.other.FooterBean;
import cn.quavatro.core.helper.LoadmodeHelper;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;
import app.page.StatePageView;

import callback.DataCallback;
import app.presenter.DataPresenter;

import app.state.Stateful;

import app.display.DisplayUtils;

public class RecyclerLoadController<A extends GodSimpleCellRecyclerAdapter> implements LoadmodeHelper.OnLoadListener, DataCallback, ViewSwitcher.ChildEventListener, Stateful {
    // 表格数据
    public final RecyclerView recyclerView;
    // 表格适配器
    public final A adapter;
    // 预设数据
    public final List presetItems;
    // 表格底部状态
    public final FooterBean footer;
    // 底部加载管理
    public final LoadmodeHelper loadMoreHelper;
    // 页面事件接口
    public final ViewSwitcher eventListener;
    // 表格数据源管理器
    public final DataPresenter dataSource;

    // 构造函数
    public RecyclerLoadController(@io.reactivex.rxjava3.annotations.NonNull RecyclerView recycler, @io.reactivex.rxjava3.annotations.NonNull A adapter, @io.reactivex.rxjava3.annotations.NonNull DataPresenter dataSource, ViewSwitcher eventListener, List presetDatas) {
        this.footer = new FooterBean();
        this.loadMoreHelper = new LoadmodeHelper(DisplayUtils.dp2px(100.0f), this);
        if (recycler == null || adapter == null || dataSource == null) {
            throw new RuntimeException("RecyclerViewHolder is empty!");
        } else {
            this.recyclerView = recycler;
            this.adapter = adapter;
            this.dataSource = dataSource;
            this.eventListener = eventListener;
            // The copy keeps later changes to the caller's list out of what gets re-inserted after
            // each clearing load; a null argument stays null.
            this.presetItems = presetDatas == null ? null : new ArrayList(presetDatas);

            recycler.setAdapter(adapter);
            dataSource.setCallback(this);
            // Load-more stays off until a successful load reports more data, so scrolling cannot
            // call loadMore before the first page arrives.
            this.loadMoreHelper.setEnableLoadMore(false);
            this.loadMoreHelper.attach(recycler);
            if (this.eventListener != null) {
                this.eventListener.setEventListener(this);
            }
        }
    }

    @Override
    public void onLoadEvent(String state, Object args) {
    }

    /**
     * 列表数据拉取成功时被调用
     * @param key 页面访问key
     * @param cleanItems 是否由管理器清除了一些数据。一般是刷新数据后为TRUE追加数据后是FALSE
     * @param hasMore 是否还有更多数据
     * @param totalItems 全部列表数据
     * @param newItems 本次获取到的列表数据
     */
    @Override
    public void onLoadSuccess(String key, boolean cleanItems, boolean hasMore, List totalItems, List newItems) {
        // Only a clearing load with no new items and no presets counts as empty; a refresh
        // returning zero items with two presets still shows those two rows plus a footer.
        if (cleanItems && newItems.size() < 1 && (presetItems==null || presetItems.size()<1)) {
            // 一个空数据也没有的情况下不适用footer显示
            showEmptyState(key, cleanItems);
            return;
        } else if(cleanItems){
            // 清除原始数据，并追加预设数据
            adapter.getDatas().clear();
            if(presetItems!=null && presetItems.size()>0)adapter.getDatas().addAll(presetItems);
        } else {
            // 重置一下footer位置
            setFooterState(0, null, true);
        }
        // 追加获取到的数据到显示列表
        adapter.appendItems(newItems, !cleanItems);
        // 根据是否还有更多数据设定底部条的状态
        setFooterState(hasMore ? 1 : 2, null, !cleanItems);
        if (cleanItems) {
            // 如果清除了前面的数据，则刷星整个列表
            adapter.notifyDataSetChanged();
        }

        // 设置可以继续加载数据。
        loadMoreHelper.setEnableLoadMore(hasMore);
        // Ends the helper's current load so its next trigger can fire.
        loadMoreHelper.completeLoad();
        if (this.eventListener != null) {
            this.eventListener.select("");
        }
    }

    /**
     * 触发加载行为时被调用
     */
    @Override
    public void onLoadMore() {
        // 尝试加载更多数据
        this.dataSource.loadMore();
    }

    public A getAdapter(){
        return this.adapter;
    }

    /**
     * 子页面的事件通知
     *
     * @param page
     * @param name
     * @param args
     */
    @Override
    public void onChildEvent(ViewPage page, String name, String args) {
        // Only a "reload" child event is acted on: it shows a loading state and asks the presenter
        // for more with loadMore, not refresh.
        if ("reload".equals(name)) {
            prepareLoading(false);
            this.dataSource.loadMore();
        }
    }


    /**
     * 切换到空页面，无数据需要展示时被调用
     * @param key 页面访问key
     * @param cleanItems 是否由管理器清除了一些数据。一般是刷新数据后为TRUE追加数据后是FALSE
     */
    @Override
    public void showEmptyState(String key, boolean cleanItems) {

        // With no rows and a switcher present, the full empty page is shown; otherwise the
        // existing rows stay and the footer reads no more data.
        if (this.adapter.getItemCount() < 1 && this.eventListener != null) {
            this.eventListener.select("empty");
        } else {
            if (this.eventListener != null) {
                this.eventListener.select("");
            }
            this.setFooterState(2, "没有更多数据~", true);
        }

        // 设置可以继续加载数据。
        loadMoreHelper.setEnableLoadMore(false);
        loadMoreHelper.completeLoad();
    }

    /**
     * Tears down the adapter, the presenter and the scroll helper; the controller is not usable
     * after this.
     */
    public void release(){
        this.adapter.destroy();
        this.dataSource.release();
        this.loadMoreHelper.detach(this.recyclerView);
    }

    public void requestPage(String key, int page, int limit, String extra){
        fetchPage(key, page, limit, extra, true);
    }

    /**
     * showLoading becomes prepareLoading's first flag, so requestPage (true) clears current rows
     * and shows the full loading state before loading.
     */
    public void fetchPage(String key, int page, int limit, String extra, boolean showLoading){
        this.prepareLoading(showLoading);
        this.dataSource.load(key, false, page, limit, extra);
    }

    /**
     * 设置底部状态
     * @param status 0 移除，1 加载中，2 没有更多，3 错误
     * @param message 消息
     * @param notify 是否通知视图更新
     */
    public final void setFooterState(int status, String message, boolean notify){
        // Finds the footer's current row, or -1 when it is not in the list.
        int index = this.adapter.getDatas().indexOf(this.footer);
        if(status==0){
            // 空状态，需要移除footer view
            if(index>=0){
                this.adapter.removeItem(index, notify);
            }
            return;
        }
        // 设置footer状态
        this.footer.set(status, message);
        if(index>=0){
            // 已经添加的放置，只需要更新界面状态就行
            if(notify){
                this.adapter.notifyItemChanged(index);
            }
        }else{
            // 将footer添加至列表序列
            this.adapter.appendItem(this.footer, notify);
        }
    }

    /**
     * 开始加载
     * 1：显示首次loading
     * 2：显示列表行loading
     * @param first 是否首次加载
     */
    public final void prepareLoading(boolean first){
        int itemCount = this.adapter.getItemCount();
        // With first false and 5 rows, only the footer switches to loading; with first true, or
        // with 0 rows, the data is cleared and the loading page or footer is shown.
        if(first || itemCount<1){
            // 首次加载或者一开始就没数据，只需要先清除之前数据
            if(itemCount > 0){
                this.adapter.getDatas().clear();
            }
            if(this.eventListener!=null){
                // 使用请求状态管理view展示loadig view
                this.eventListener.select("loading");
            }else{
                // 底部请求提醒
                this.setFooterState(1, null, false);
            }

            // 清除数据情况下需要刷星数据页面
            this.adapter.notifyDataSetChanged();
        }else{
            // 非首次加载，那么只需要显示到列表底部就行。
            this.setFooterState(1, null, true);
        }
    }


    @Override
    public boolean saveState(HashMap<String, Serializable> state) {
        this.adapter.saveState(state);
        this.dataSource.saveState(state);
        state.put("enableLoadMore", this.loadMoreHelper.isEnableLoadMore());
        // Returns true only when there are rows worth restoring.
        return this.adapter.getItemCount()>0;
    }

    @Override
    public void restoreState(HashMap<String, Serializable> state) throws Exception {
        this.dataSource.restoreState(state);
        this.adapter.restoreState(state);

        if(this.adapter.getItemCount() < 1){
            // An empty restore is reported as an exception so the caller knows nothing usable came
            // back.
            throw new Exception();
        }

        // 恢复footerbean
        for (int i = this.adapter.getItemCount() - 1; i >= 0; i--) {
            Serializable item = this.adapter.getItem(i);
            if(item == null){
                continue;
            }
            if(item instanceof FooterBean){
                this.footer.set(((FooterBean) item).getStatus(), ((FooterBean) item).getMsg());
                this.adapter.getDatas().set(i, this.footer);
            }
        }

        // 刷新界面
        this.adapter.notifyDataSetChanged();
        //恢复底部加载
        this.loadMoreHelper.setEnableLoadMore((Boolean) state.get("enableLoadMore"));
    }

    public void refresh(){
        // 显示加载状态
        this.prepareLoading(true);
        // 刷新
        this.dataSource.refresh(false);
    }

    /**
     * 列表数据获取失败或者出现异常时被调用
     * @param key 页面访问key
     * @param cleanItems 是否由管理器清除了一些数据。一般是刷新数据后为TRUE追加数据后是FALSE
     * @param code 错误码
     * @param message 错误消息
     */
    @Override
    public void onLoadError(String key, boolean cleanItems, int code, String message) {
        // A failed clearing load with a switcher shows the error page with the message; in every
        // other case the rows are kept and the footer shows status 3 with the message.
        if (cleanItems && this.eventListener != null) {
            this.eventListener.switchTo("error", StatePageView.buildArgs(message, 0));
        } else {
            if (this.eventListener != null) {
                this.eventListener.select("");
            }
            this.setFooterState(3, message, true);
        }
        // 设置可以继续加载数据。
        loadMoreHelper.setEnableLoadMore(false);
        loadMoreHelper.completeLoad();
    }
}
