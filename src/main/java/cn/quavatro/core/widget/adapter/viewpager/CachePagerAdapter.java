package cn.quavatro.core.widget.adapter.viewpager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter over a list of items, one page each. Pages are made by onCreateHolder, bound by
 * onBindHolder, and when destroyed kept (two per view type) for reuse by later pages.
 */
public abstract class CachePagerAdapter<T, VH extends CachePagerAdapter.Holder> extends PagerAdapter {

    /**
     * A page's view.
     */
    public static class Holder {
        public final View itemView;

        public Holder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static class ViewHolder extends Holder {
        public ViewHolder(ViewGroup itemView) {
            super(itemView);
        }
    }

    public final List<T> items = new ArrayList<>();
    public final Map<String, List<VH>> cache = new HashMap<>();
    private final Map<VH, String> holderTypes = new IdentityHashMap<>();

    /**
     * The live list; callers that change it call notifyDataSetChanged.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The index in the items of a page position.
     */
    public int getRealPosition(int position) {
        return position;
    }

    public T getItem(int position) {
        return items.get(getRealPosition(position));
    }

    /**
     * Pages of the same view type can reuse each other's views.
     */
    public String getViewType(T item) {
        return item == null ? "" : item.getClass().getName();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int real = getRealPosition(position);
        T item = items.get(real);
        String viewType = getViewType(item);
        List<VH> cached = cache.get(viewType);
        VH holder = cached != null && !cached.isEmpty() ? cached.remove(0)
                : onCreateHolder(LayoutInflater.from(container.getContext()), container, viewType);
        holder.itemView.setTag(holder);
        holderTypes.put(holder, viewType);
        onBindHolder(holder, item, real);
        container.addView(holder.itemView);
        return holder.itemView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        VH holder = (VH) view.getTag();
        String viewType = holderTypes.remove(holder);
        if (holder == null || items.isEmpty()) {
            return;
        }
        List<VH> cached = cache.get(viewType);
        if (cached == null) {
            cached = new ArrayList<>();
            cache.put(viewType, cached);
        }
        if (cached.size() < 2) {
            cached.add(holder);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Every page is made again on notifyDataSetChanged, so none shows a stale item.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    public abstract VH onCreateHolder(LayoutInflater inflater, ViewGroup container, String viewType);

    public abstract void onBindHolder(VH holder, T data, int realPosition);
}
