/*
 * Base for settings pages drawn as a single list. loadData asks the subclass to fill a
 * SettingItemBuilder, then replaces the adapter's items with the built list and redraws. Taps
 * reach onItemClick, which after a fast-click check sends action rows to onActionItemClick and
 * switch rows to onSwitchItemClick. The boolean each returns decides whether an action row is
 * rebound or a switch change is kept. Subclasses supply the three abstract methods and can call
 * refreshItem after changing an item in place.
 */
package cn.quavatro.xinyu.ui.setting.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.ItemDecorationDirvider;
import cn.quavatro.xinyu.ui.adapter.CommonSettingAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import resource.ClickGuard;

public abstract class SettingItemPageFragment extends FragmentHandlerActivity.HandlerFragment implements CustomRecyclerView.OnLoadListener {

    /**
     * One adapter per page, created with the fragment and refilled each time loadData rebuilds the
     * items.
     */
    public final CommonSettingAdapter adapter = new CommonSettingAdapter();

    @Override
    public boolean recoverState(Bundle bundle, HashMap<String, Serializable> extras) {
        return false;
    }

    @Override
    public boolean saveState(Bundle bundle, HashMap<String, Serializable> extras) {
        return false;
    }

    @Override
    public int getLayoutId() {
        // The list view is built in code by createContentView rather than from a layout resource.
        return 0;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // Uses the container's context when there is a container, else the inflater's.
        CustomRecyclerView recyclerView = new CustomRecyclerView(container == null ? inflater.getContext() : container.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ItemDecorationDirvider(LinearLayout.VERTICAL, AppContext.getColor(R.color.colorLine), 1));
        // The page itself receives item clicks, as the CustomRecyclerView.OnLoadListener it
        // implements.
        recyclerView.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void initView(View contentView) {
    }

    @Override
    public void loadData() {
        // A fresh builder on each call, so a rebuild starts from an empty list instead of
        // appending to the previous items.
        SettingItemBuilder builder = new SettingItemBuilder();
        buildItems(builder);
        // Both the adapter's clear and a clear of its data list run before the new items go in;
        // then the whole list is redrawn.
        adapter.clear(false);
        adapter.getDatas().clear();
        adapter.getDatas().addAll(SettingItemBuilder.getItems(builder));
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinds one row after a subclass has changed its item in place.
     */
    public final void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onItemClick(RecyclerView parent, View child, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // A position past the end, or a tap the ClickGuard reports as too fast, is ignored.
        // Because of the short-circuit, the guard is asked only when the position is in range.
        if (position >= adapter.getItemCount() || ServiceLocator.get(ClickGuard.class).isFastClick()) return;
        CommonSettingAdapter.SettingItem item = adapter.getItem(position);
        if (item == null || holder == null) return;
        // The item type and the holder type must both match; any other pairing is ignored.
        if (item instanceof CommonSettingAdapter.CommonActionItem && holder instanceof CommonSettingAdapter.CommonActionViewHolder) {
            // A true result from the subclass rebinds the row, so changed texts show at once.
            if (onActionItemClick((CommonSettingAdapter.CommonActionItem) item, position, x, y)) {
                ((CommonSettingAdapter.CommonActionViewHolder) holder).bind((CommonSettingAdapter.CommonActionItem) item);
            }
        } else if (item instanceof CommonSettingAdapter.CheckedActionItem && holder instanceof CommonSettingAdapter.CheckedActionViewHolder) {
            // Only touches on an enabled switch toggle it; a refused change restores the old state
            if (ServiceLocator.get(ClickGuard.class).isInView(((CommonSettingAdapter.CheckedActionViewHolder) holder).switchButton, x, y)) {
                if (((CommonSettingAdapter.CheckedActionViewHolder) holder).switchButton.isEnabled()) {
                    // Example: an item with checked true asks the subclass with false. A true
                    // answer stores false in the item; a false answer sets the button back to
                    // true.
                    boolean checked = ((CommonSettingAdapter.CheckedActionItem) item).checked;
                    if (onSwitchItemClick((CommonSettingAdapter.CheckedActionItem) item, !checked, position, x, y)) {
                        ((CommonSettingAdapter.CheckedActionItem) item).checked = !checked;
                    } else {
                        ((CommonSettingAdapter.CheckedActionViewHolder) holder).switchButton.setChecked(checked);
                    }
                }
            }
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View child, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    public abstract boolean onSwitchItemClick(@NonNull CommonSettingAdapter.CheckedActionItem item, boolean checked, int position, float x, float y);

    public abstract boolean onActionItemClick(@NonNull CommonSettingAdapter.CommonActionItem item, int position, float x, float y);

    public abstract void buildItems(@NonNull SettingItemBuilder builder);

    public static class SettingItemBuilder {

        public final List<CommonSettingAdapter.SettingItem> items = new ArrayList<>();

        public SettingItemBuilder() {
        }

        /**
         * Returns the builder's own list as a raw List, which loadData adds to the adapter's data.
         */
        public static List getItems(SettingItemBuilder builder) {
            return builder.items;
        }

        public SettingItemBuilder addSwitch(CharSequence title, CharSequence text, boolean checked, String key, String data) {
            items.add(new CommonSettingAdapter.CheckedActionItem(title, text, checked, key, data));
            return this;
        }

        public SettingItemBuilder addAction(CharSequence title, CharSequence text, CharSequence extras, boolean more, String key, String data) {
            items.add(new CommonSettingAdapter.CommonActionItem(title, text, extras, more, key, data));
            return this;
        }

        /**
         * Adds an ExplainItem row; addFooter, by contrast, adds a TitleItem row.
         */
        public SettingItemBuilder addHeader(CharSequence text) {
            items.add(new CommonSettingAdapter.ExplainItem(text));
            return this;
        }

        public SettingItemBuilder addSpace(int height) {
            items.add(new CommonSettingAdapter.SpaceItem(height));
            return this;
        }

        public SettingItemBuilder addFooter(CharSequence text) {
            items.add(new CommonSettingAdapter.TitleItem(text));
            return this;
        }
    }
}
