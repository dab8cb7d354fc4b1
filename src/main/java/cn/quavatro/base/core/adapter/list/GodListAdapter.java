/*
 * A ListView adapter that picks a cell renderer for each item. Renderers are registered in order,
 * with NullListView always at index 0 as the fallback. getItemViewType returns the index of the
 * first later renderer whose model class matches the item, and getView uses that index to create a
 * holder for a new row and to bind the data. Because getViewTypeCount is the number of registered
 * renderers, they should all be added before the adapter is attached. exit releases everything,
 * and the adapter cannot be used afterwards.
 */
package cn.quavatro.base.core.adapter.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.quavatro.base.core.adapter.list.cell.BaseGodListView;
import cn.quavatro.base.core.adapter.list.cell.NullListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GodListAdapter extends BaseAdapter {

    /**
     * The caller's list is kept as it is, not copied, so changes to it appear after
     * notifyDataSetChanged.
     */
    protected List<Serializable> mDatasList = null;
    protected List<BaseGodListView> mItemContentViews = null;

    private int mLastType = -1;

    public GodListAdapter(Activity ui, List<Serializable> data) {
        if (data == null) {
            mDatasList = new ArrayList<Serializable>();
        } else {
            mDatasList = data;
        }
        mItemContentViews = new ArrayList<>();
        // Registered first so it takes type 0, the type used for null items and for items that no
        // other renderer accepts.
        addItemContentView(new NullListView(ui));
    }

    public List<Serializable> getDataList() {
        if (mDatasList == null) {
            mDatasList = new ArrayList<>();
        }
        return mDatasList;
    }

    /**
     * A renderer whose simple class name is already registered is ignored and the first one stays.
     * Registration order fixes each renderer's type index.
     */
    public void addItemContentView(BaseGodListView view) {
        if (view == null) {
            return;
        }
        for (BaseGodListView existing : mItemContentViews) {
            if (existing.getClass().getSimpleName().equals(view.getClass().getSimpleName())) {
                return;
            }
        }
        mItemContentViews.add(view);
    }

    @Override
    public int getCount() {
        return mDatasList == null ? 0 : mDatasList.size();
    }

    @Override
    public Serializable getItem(int position) {
        return mDatasList == null ? null : mDatasList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        BaseGodListView itemView = mItemContentViews.get(type);
        // A recycled view already carries its holder in its tag. Only new views need a holder,
        // which is stored in the tag for later reuse.
        if (convertView == null) {
            ViewHolder holder = itemView.onCreateViewHolder(parent, type);
            view = holder.itemView;
            view.setTag(holder);
        }
        itemView.getView(((ViewHolder) view.getTag()), getItem(position), position, view);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return mItemContentViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        int count = getViewTypeCount();
        Serializable obj = getItem(position);
        if (obj != null) {
            // The loop starts at 1 to skip the fallback, and the first match wins. With renderers
            // [Null, String cell, Object cell], "a" gets type 1, 5 gets type 2 and a null item
            // gets type 0.
            for (int i = 1; i < count; i++) {
                if (mItemContentViews.get(i) != null &&
                        mItemContentViews.get(i).isModelView(obj)) {
                    type = i;
                    break;
                }
            }
        }
        return type;
    }


    /**
     * Afterwards the renderer list is null, so getView and getViewTypeCount must not be called
     * again.
     */
    public void exit() {
        for (BaseGodListView view : mItemContentViews) {
            view.exit();
        }
        if (mDatasList != null) {
            mDatasList.clear();
        }
        mDatasList = null;
        mItemContentViews.clear();
        mItemContentViews = null;
    }

    /**
     * Base for holders: keeps the row's root View so getView can store the holder in the view's
     * tag.
     */
    public abstract static class ViewHolder {

        public View itemView;

        public ViewHolder(View v) {
            itemView = v;
        }

    }
}
