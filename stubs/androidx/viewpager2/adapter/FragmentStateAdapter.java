// Stand-in for androidx.viewpager2's FragmentStateAdapter: a ViewPager2 adapter whose pages are fragments,
// added to the given FragmentManager into each page holder's container while the page is bound and
// removed when it is recycled or its item goes; only the current page's fragment is resumed.
package androidx.viewpager2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class FragmentStateAdapter extends RecyclerView.Adapter<FragmentViewHolder> {

    final FragmentManager mFragmentManager;
    /**
     * Stored but never read in this stub; androidx's adapter observes this lifecycle to keep the
     * fragments' max lifecycle up to date and to clean up when it is destroyed.
     */
    final Lifecycle mLifecycle;
    final HashMap<Long, Fragment> mFragments = new HashMap<>();
    /** Which item each holder container shows, by container id. */
    private final HashMap<Integer, Long> mItemIdOfContainer = new HashMap<>();
    private ViewPager2 mViewPager;
    private long mPrimaryItemId = RecyclerView.NO_ID;
    private final ViewPager2.OnPageChangeCallback mPageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            updateFragmentMaxLifecycle();
        }
    };
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            gcFragments();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            gcFragments();
        }
    };

    public FragmentStateAdapter(FragmentActivity fragmentActivity) {
        this(fragmentActivity.getSupportFragmentManager(), fragmentActivity.getLifecycle());
    }

    public FragmentStateAdapter(Fragment fragment) {
        this(fragment.getChildFragmentManager(), fragment.getLifecycle());
    }

    public FragmentStateAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        mFragmentManager = fragmentManager;
        mLifecycle = lifecycle;
        super.setHasStableIds(true);
    }

    public abstract Fragment createFragment(int position);

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean containsItem(long itemId) {
        return itemId >= 0 && itemId < getItemCount();
    }

    @Override
    public final void setHasStableIds(boolean hasStableIds) {
        throw new UnsupportedOperationException("Stable Ids are required for the adapter to function properly, and the adapter takes care of setting the flag.");
    }

    @Override
    public final FragmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return FragmentViewHolder.create(parent);
    }

    @Override
    public final void onBindViewHolder(FragmentViewHolder holder, int position) {
        long itemId = holder.getItemId();
        int containerId = holder.getContainer().getId();
        Long previous = mItemIdOfContainer.get(containerId);
        if (previous != null && previous != itemId) {
            removeFragment(previous);
        }
        mItemIdOfContainer.put(containerId, itemId);
        if (!mFragments.containsKey(itemId)) {
            mFragments.put(itemId, createFragment(position));
        }
        if (holder.getContainer().isAttachedToWindow() || holder.getContainer().getParent() != null) {
            placeFragmentInViewHolder(holder);
        }
    }

    @Override
    public final void onViewAttachedToWindow(FragmentViewHolder holder) {
        placeFragmentInViewHolder(holder);
    }

    @Override
    public final void onViewRecycled(FragmentViewHolder holder) {
        Long itemId = mItemIdOfContainer.remove(holder.getContainer().getId());
        if (itemId != null) {
            removeFragment(itemId);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        ViewParent parent = recyclerView.getParent();
        // A RecyclerView whose parent is not a ViewPager2 is accepted here, and then no page
        // callback is registered; androidx's adapter throws IllegalStateException for such a
        // parent.
        if (parent instanceof ViewPager2) {
            mViewPager = (ViewPager2) parent;
            mViewPager.registerOnPageChangeCallback(mPageCallback);
        }
        registerAdapterDataObserver(mDataObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (mViewPager != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageCallback);
            mViewPager = null;
        }
        unregisterAdapterDataObserver(mDataObserver);
    }

    private void placeFragmentInViewHolder(FragmentViewHolder holder) {
        Fragment fragment = mFragments.get(holder.getItemId());
        if (fragment == null || mFragmentManager.isDestroyed()) {
            return;
        }
        FrameLayout container = holder.getContainer();
        if (!fragment.isAdded()) {
            if (holder.getContainer().getParent() == null) {
                return;
            }
            mFragmentManager.beginTransaction()
                    .add(container.getId(), fragment, "f" + holder.getItemId())
                    .setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                    .commitNowAllowingStateLoss();
            updateFragmentMaxLifecycle();
            return;
        }
        View view = fragment.getView();
        if (view != null && view.getParent() != container) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.removeAllViews();
            container.addView(view);
        }
    }

    /**
     * This drops the fragment and its state, so a page bound again gets a fresh fragment from
     * createFragment; androidx's adapter first saves the instance state of a fragment whose item
     * is still present and restores it later.
     */
    private void removeFragment(long itemId) {
        Fragment fragment = mFragments.remove(itemId);
        if (fragment == null) {
            return;
        }
        if (fragment.getView() != null && fragment.getView().getParent() instanceof ViewGroup) {
            ((ViewGroup) fragment.getView().getParent()).removeView(fragment.getView());
        }
        if (fragment.isAdded() && !mFragmentManager.isDestroyed()) {
            mFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    private void gcFragments() {
        for (Map.Entry<Long, Fragment> e : new ArrayList<>(mFragments.entrySet())) {
            if (!containsItem(e.getKey())) {
                mItemIdOfContainer.values().remove(e.getKey());
                removeFragment(e.getKey());
            }
        }
    }

    /** Resumes the current page's fragment and holds the others at started. */
    void updateFragmentMaxLifecycle() {
        if (mViewPager == null || mFragmentManager.isDestroyed() || mFragmentManager.isStateSaved()) {
            return;
        }
        int current = mViewPager.getCurrentItem();
        if (current >= getItemCount()) {
            return;
        }
        long currentId = getItemId(current);
        if (currentId == mPrimaryItemId && mFragments.get(currentId) != null && mFragments.get(currentId).isResumed()) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Map.Entry<Long, Fragment> e : mFragments.entrySet()) {
            Fragment fragment = e.getValue();
            if (!fragment.isAdded()) {
                continue;
            }
            transaction.setMaxLifecycle(fragment, e.getKey() == currentId ? Lifecycle.State.RESUMED : Lifecycle.State.STARTED);
        }
        mPrimaryItemId = currentId;
        if (!transaction.isEmpty()) {
            transaction.commitNowAllowingStateLoss();
        }
    }
}
