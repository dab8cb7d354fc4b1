/*
 * Base for bottom-layer pagers whose pages let the user pick a resource. A pick reaches
 * onFragmentResult through the child manager under SELECT_RESULT_KEY. If history is kept and the
 * pick did not come from the history page, it raises the history page's pending count, forwards
 * the bean under the history key and saves it. The pick is then passed to onResourceSelected and
 * on to the subclass's onResourceChosen. shouldRecordHistory also tells the page factory whether
 * history applies.
 */
package cn.quavatro.xinyu.module.drawing.fragment.resource;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import app.config2.UserDataHelper;
import app.drawing2.Layer;
import app.util.Resolver;

import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerViewPager2Fragment;

import java.io.Serializable;

import tabs.ResourceTab;

import ui.fragment.ResourceFragmentFactory;

/**
 * 包含多页资源管理功能，在页面选中资源后，需要进行一些默认的操作
 * 包括保存到历史列表、异常定义请求结果的处理
 */
public abstract class ResourceBottomLayerPagerFragment<T extends Layer> extends BottomLayerViewPager2Fragment<T> implements FragmentResultListener {
    public static final String SELECT_RESULT_KEY = "resource_select_data";

    @Override
    public void initView(View rootView) {
        // Listens on this fragment's child manager, tied to this fragment's lifecycle.
        getChildFragmentManager().setFragmentResultListener(SELECT_RESULT_KEY, this, this);
        super.initView(rootView);
    }

    @Override
    public Resolver<ResourceTab, Fragment> createPages() {
        return new ResourceFragmentFactory(shouldRecordHistory());
    }

    public abstract String getResourceType();

    public void saveSelectedResource(ResourceBean bean) {
        // History is saved under the resource type the subclass gives.
        UserDataHelper.getInstance().saveResourceHistory(getResourceType(), bean);
    }

    public boolean shouldRecordHistory() {
        return true;
    }

    /**
     * The resource_data extra is ignored here; an override can use it.
     */
    public void onResourceSelected(ResourceBean resource, Serializable serializable) {
        this.onResourceChosen(resource);
    }

    public abstract void onResourceChosen(ResourceBean bean);

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle data) {
        Serializable serializable = data.getSerializable("data");
        // Other keys and non-resource payloads are dropped.
        if (!SELECT_RESULT_KEY.equals(requestKey) || !(serializable instanceof ResourceBean)) return;
        // Picks made from the history page are not added again, so reusing a history item does not
        // send it back to itself.
        if (shouldRecordHistory() && !HistoryResourceDataViewFragment.class.getName().equals(data.getString("source"))) {
            // 增加待处理的历史记录数量
            HistoryResourceDataViewFragment.pendingCount++;
            Bundle result = new Bundle();
            result.putSerializable("data", serializable);
            getChildFragmentManager().setFragmentResult(HistoryResourceDataViewFragment.RESULT_KEY, result);
            saveSelectedResource((ResourceBean) serializable);
        }
        onResourceSelected((ResourceBean) serializable, data.getSerializable("resource_data"));
    }
}
