/*
 * Builds list content in code instead of inflating a layout: a status frame layout wrapping a
 * custom recycler view, driven by a RecyclerLoadController. createContentView calls the subclass
 * hooks in a fixed order (bindRecyclerView, then setupLayout, then setupAdapter) and only then
 * creates the controller from the subclass's data source and getItemList. The hooks therefore see
 * the views and adapter but not loader. Saving and restoring state go through loader, which is
 * released and set to null when the view is destroyed.
 */
package cn.quavatro.core.app.extend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.status.layout.StatusFrameLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import app.recycler.RecyclerLoadController;

import app.presenter.DataPresenter;

import app.menu.ViewSwitcher;

public abstract class RecyclerLoaderFragment extends BaseFragment implements CustomRecyclerView.OnLoadListener {

    public RecyclerLoadController loader;

    @Override
    public int getLayoutId() {
        // No layout id is given because the content view is built by createContentView.
        return 0;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        //列表适配器
        GodSimpleCellRecyclerAdapter adapter=new GodSimpleCellRecyclerAdapter();
        //视口容器
        StatusFrameLayout wrapperView=new StatusFrameLayout(getContext());
        //列表容器
        CustomRecyclerView recyclerView=new CustomRecyclerView(getContext());
        // Ids are set by hand because these views are not inflated from a layout. Subclass hooks
        // run after this, and loader is assigned only after all three hooks return.
        wrapperView.setId(R.id.statusLayout);
        recyclerView.setId(R.id.recycler);
        //添加视口到容器
        wrapperView.addView(recyclerView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        //列表绑定事件
        recyclerView.setOnItemClickListener(this);
        //绑定列表视图
        bindRecyclerView(recyclerView,adapter);
        //视图框架布局
        setupLayout(wrapperView);
        //配置视图单元适配
        setupAdapter(adapter);
        //实例列表加载批量处理器
        loader=new RecyclerLoadController<>(recyclerView,adapter,createDataSource(),wrapperView,getItemList());
        return wrapperView;
    }

    /**
     * Initial items handed to the controller; null unless a subclass overrides this.
     */
    public List getItemList(){
        return null;
    }

    @Override
    public boolean onRestoreState(Bundle params, HashMap<String, Serializable> extras) {
        // Restoring reports success only when a loader exists and its restoreState does not throw.
        // Any exception is swallowed and turned into false.
        boolean hidePanel=loader!=null;
        if(hidePanel){
            try {
                loader.restoreState(extras);
            }catch (Exception e){
                hidePanel=false;
            }
        }
        return hidePanel;
    }

    @Override
    public boolean onSaveState(Bundle params, HashMap<String, Serializable> extras) {
        // Saving succeeds only when a loader exists and its saveState returns true.
        return loader!=null&&loader.saveState(extras);
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder itemHolder, int index, float x, float y) {
        return false;
    }

    @Override
    public void initViews(View root) {

    }

    @Override
    public void onDestroyView() {
        // The controller is released before the base teardown and set to null, so any later save
        // or restore returns false.
        if(loader!=null){
            loader.release();
            loader=null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean isDataLoadEnabled() {
        return true;
    }

    /**
     * 创建列表加载使用的数据源
     * @return data
     */
    public abstract DataPresenter createDataSource();
    /**
     * 配置作为填充容器的布局框架
     * @param wrapperView frameLayout
     */
    public abstract void setupLayout(ViewSwitcher wrapperView);
    /**
     * 配置基础列表适配器
     * @param adapter 适配器
     */
    public abstract void setupAdapter(GodSimpleCellRecyclerAdapter adapter);

    /** 创建自定义列表绑定样式
     * @param view customRecyclerView
     * @param adapter 适配器
     */
    public abstract void bindRecyclerView(RecyclerView view, GodSimpleCellRecyclerAdapter adapter);
}
