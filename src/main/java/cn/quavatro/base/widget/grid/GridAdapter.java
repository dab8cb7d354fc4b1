/*
 * Base adapter that builds grid item views through subclass hooks and recycles them by a string
 * key instead of through convertView. getView looks in a shared GridItemCache list for the
 * position's key. It reuses the first cached view and the holder stored in that view's tag, or
 * else creates a new holder, then binds the data. destroyItem, called by GridLayout when it
 * removes children, puts views back into that list up to the holder's limit. exit empties and
 * drops both the data and the cache.
 */
package cn.quavatro.base.widget.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class GridAdapter<T, VH extends GridAdapter.ViewHolder> extends BaseAdapter {

    protected GridItemCache mGridItemCache;
    protected List<T> mDatas;
    protected LayoutInflater mLayoutInflater;

    /**
     * Each adapter built this way gets its own cache, while the two-argument form lets several
     * adapters share one cache.
     */
    public GridAdapter(List<T> datas) {
        this(new GridItemCache(), datas);
    }

    /**
     * A null list becomes an empty ArrayList, so mDatas is non-null until exit.
     */
    public GridAdapter(GridItemCache cache, List<T> datas) {
        mGridItemCache = cache;
        if (datas == null) {
            mDatas = new ArrayList<>();
        } else {
            mDatas = datas;
        }
    }

    public List<T> getDatas() {
        return mDatas;
    }

    /**
     * Keeps the caller's list reference itself, so later edits to that list show through, unlike
     * updateDatas, which copies elements into the current list.
     */
    public void resetDatas(List<T> datas) {
        if (datas == null) {
            mDatas = new ArrayList<>();
        } else {
            mDatas = datas;
        }
        this.notifyDataSetChanged();
    }

    public void updateDatas(List<T> datas) {
        // The copy matters when datas is the same list as mDatas, since clear would otherwise
        // empty the source before addAll. mDatas must be a mutable list for clear and addAll to
        // work.
        List<T> copy = new ArrayList<>(datas);
        mDatas.clear();
        mDatas.addAll(copy);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // The position is taken modulo the size, so position 7 with 3 items returns item 1. An
        // empty list throws ArithmeticException here.
        return mDatas == null ? null : mDatas.get(position % mDatas.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (mLayoutInflater == null) {
            // Inflater is built once, lazily, from the application context and reused for later
            // calls.
            mLayoutInflater = LayoutInflater.from(parent.getContext().getApplicationContext());
        }

        String key = this.getItemViewKey(position);
        // convertView is only returned when onCreateViewHolder yields null. Otherwise the view
        // comes from the cache or from the new holder.
        LinkedList<View> viewCache = mGridItemCache == null ? null : mGridItemCache.getItemViews(key);
        VH viewHolder = null;
        if (viewCache == null || viewCache.size() < 1) {
            //需要创建
            viewHolder = this.onCreateViewHolder(parent, key);
            if (viewHolder != null) {
                itemView = viewHolder.itemView;
            }
            //设置TAG
            if (itemView != null) {
                itemView.setTag(viewHolder);
            }
        } else {
            //使用缓存
            itemView = viewCache.remove(0);
            viewHolder = (VH) itemView.getTag();
        }

        //填充数据
        this.onBindViewHolder(viewHolder, position);

        return itemView;
    }


    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mGridItemCache == null) {
            return;
        }
        String pageKey = this.getItemViewKey(position);
        LinkedList<View> views = mGridItemCache.getItemViews(pageKey);
        // The first view returned under a key creates the list and is stored without checking any
        // limit.
        if (views == null) {
            views = new LinkedList<>();
            views.add((View) object);
            mGridItemCache.setItemViews(pageKey, views);
        } else {
            View itemView = (View) object;
            VH viewHolder = (VH) itemView.getTag();
            // Three is the fallback limit when the view carries no holder. With a holder limit of
            // 3 and 3 views already cached under the key, the returned view is dropped instead of
            // stored.
            int num = viewHolder == null ? 3 : viewHolder.getMaxCacheNum();
            if (views.size() < num) {
                views.add((View) object);
            }
        }
    }

    /**
     * Views are reused only between positions that return equal keys, and onCreateViewHolder
     * receives this key as its viewType.
     */
    public abstract String getItemViewKey(int position);

    public abstract VH onCreateViewHolder(ViewGroup parent, String viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    /**
     * 退出
     */
    public void exit() {
        // Clearing in place also empties a list the caller passed in. Afterwards getCount returns
        // 0.
        if (mDatas != null) {
            mDatas.clear();
            mDatas = null;
        }
        if (mGridItemCache != null) {
            mGridItemCache.clear();
            mGridItemCache = null;
        }
    }


    public static class ViewHolder {
        //ItemView
        public View itemView;

        public ViewHolder(View view) {
            this.itemView = view;
        }

        /**
         * Subclasses override this to change how many views destroyItem keeps per key.
         */
        public int getMaxCacheNum() {
            return 3;
        }
    }


}
