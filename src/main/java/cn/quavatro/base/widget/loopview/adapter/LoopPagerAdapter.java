/*
 * Gives ViewPager a near-endless page count over a finite list, maps each pager position to an
 * item by modulo, and recycles page views. instantiateItem takes a cached view of the item's type
 * or asks the subclass to create one, then binds it and adds it to the container. destroyItem
 * removes the view and parks it in a per-type cache for a later instantiateItem. Each page view
 * carries its holder as its tag, so a cached view can be rebound without a lookup.
 */
package cn.quavatro.base.widget.loopview.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LoopPagerAdapter<T> extends PagerAdapter {

    private List<T> mDatas;

    private Map<String, List<View>> mViewCache = null;

    /**
     * Null until the first instantiateItem, so getLayoutInflater is only usable from
     * onCreateViewHolder onward.
     */
    private LayoutInflater mLayoutInflater;

    public LoopPagerAdapter(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public List<T> getDatas() {
        return null == mDatas ? (mDatas = new ArrayList<>()) : mDatas;
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    @Override
    public int getCount() {
        // Any non-empty list reports Integer.MAX_VALUE pages so paging practically never reaches
        // an end; an empty list reports none.
        return null == mDatas || mDatas.size() < 1 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged, so changed data is always rebound.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if(null == mLayoutInflater) {
            mLayoutInflater = container.getContext() instanceof Activity ?
                    ((Activity) container.getContext()).getLayoutInflater() : LayoutInflater.from(container.getContext());
        }

        final String viewType = getViewType(getItem(position));
        List<View> list = null == mViewCache ? null : mViewCache.get(viewType);
        ViewHolder holder;
        if (null != list && list.size() >= 1) {
            holder = (ViewHolder) list.remove(0).getTag();
        } else {
            holder = onCreateViewHolder(container, viewType);
            if (null != holder) {
                holder.itemView.setTag(holder);
            }
        }

        onBindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder.itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        // The type comes from the item now at this position; with an empty list it is null and the
        // view is not cached.
        final String type = getViewType(position);
        if (TextUtils.isEmpty(type)) {
            return;
        }

        if (null == mViewCache) {
            mViewCache = new HashMap<>();
        }
        List<View> views = mViewCache.get(type);
        if (null == views) {
            views = new ArrayList<>();
            mViewCache.put(type, views);
        }
        // 最多保存两个
        if (views.size() < 2) {
            views.add(view);
        }
    }

    public T getItem(int position) {
        if(null == mDatas || mDatas.isEmpty()){
            return null;
        }

        int real = position % mDatas.size();
        return mDatas.get(real);
    }

    public String getViewType(int position) {
        return getViewType(getItem(position));
    }

    public String getViewType(T t) {
        // The runtime class name is the type, so all items of one class share cached views.
        return t == null ? null : t.getClass().getName();
    }

    public abstract ViewHolder onCreateViewHolder(ViewGroup container, String viewType);

    public abstract void onBindViewHolder(ViewHolder holder, int position);

    public static class ViewHolder {
        public View itemView;
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
