/*
 * Handles a tap on a RecyclerView row. onItemAction looks up the row's item in a
 * RecyclerDataAdapter and passes it to handleHintItem, unless ClickGuard reports clicks as
 * blocked. For a HintBean, a touch inside the holder's close view removes the row and stores its
 * close key as true in the "hint_data_cache" preferences. Any other touch sends the hint's param
 * to UrlRouter. setExtras supplies the Bundle that getExtra reads.
 */
package app.export2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.RecyclerDataAdapter;
import cn.quavatro.xinyu.module.bean.common.HintBean;
import cn.quavatro.xinyu.module.cell.holder.HintViewHolder;

import app.ui.host.BaseHandler;

import app.settings.SettingsStore;

import app.manager.ServiceLocator;

import app.router.UrlRouter;

import resource.ClickGuard;

/**
 * 处理提示语条目的点击
 */
public class HintItemClickHandler extends BaseHandler {

    public Bundle extras;

    public <T> T getExtra(String key, T defValue) {
        // Returns defValue when extras is null, the key is empty or the key is absent. The cast is
        // unchecked, so a stored value of the wrong type fails only where the caller uses the
        // result.
        return null == extras || TextUtils.isEmpty(key) || !extras.containsKey(key) ? defValue : (T) extras.get(key);
    }

    public boolean isHintDisabled(){
        return ServiceLocator.get(ClickGuard.class).isBlocked();
    }
    public boolean onItemAction(@NonNull Object source, RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Any other adapter type, or a blocked ClickGuard, returns false so the tap is reported as
        // not handled.
        if (null != adapter && (adapter instanceof RecyclerDataAdapter) && !isHintDisabled()) {
            RecyclerDataAdapter dataAdapter = (RecyclerDataAdapter) adapter;
            Object item = dataAdapter.getItem(position);
            // A null item at this position returns false without calling handleHintItem.
            return null != item && handleHintItem(source, recyclerView, dataAdapter, itemView, holder, item, position, x, y);
        }
        return false;
    }

    public boolean handleHintItem(
        @NonNull Object source,
        @NonNull RecyclerView recyclerView,
        @NonNull RecyclerDataAdapter dataAdapter,
        @NonNull View itemView,
        @NonNull RecyclerView.ViewHolder holder,
        @NonNull Object item,
        int position,
        float x,
        float y
    ) {
        // Any HintBean consumes the tap and returns true, even when the close key or param is
        // empty and nothing is done.
        if (item instanceof HintBean) {
            HintBean hintBean = (HintBean) item;
            /* 处理提示语的交互 */
            if (holder instanceof HintViewHolder && ServiceLocator.get(ClickGuard.class).isTouchInView(((HintViewHolder) holder).close, x, y)) {
                /* 关闭提示语 */
                dataAdapter.removeItem(position);
                // 缓存提示语已关闭的状态
                if (!TextUtils.isEmpty(hintBean.getClose_key())) {
                    SettingsStore.init();
                    // An empty close key skips this write, so only hints with a key are recorded
                    // as closed. apply() writes asynchronously.
                    SettingsStore.getPreferences("hint_data_cache").edit().putBoolean(hintBean.getClose_key(), true).apply();
                }
            } else {
                /* 交给路由处理提示语携带的参数 */
                if (!TextUtils.isEmpty(hintBean.getParam())) {
                    // The route uses the RecyclerView's context and the original click source.
                    UrlRouter.getInstance().handle(recyclerView.getContext(), source, hintBean.getParam());
                }
            }
            return true;
        }
        return false;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
