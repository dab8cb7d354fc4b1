/*
 * Feeds a ViewPager2 with one fragment per ResourceTab. Fragments are built on demand through
 * fragmentFactory. Item ids combine a generation counter with the position. Each setItems call
 * bumps the generation, so containsItem rejects every old id and FragmentStateAdapter discards the
 * old fragments instead of reusing them for new tabs at the same position.
 */
package cn.quavatro.xinyu.module.widget.tab;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tabs.ResourceTab;

import app.util.Resolver;

public class TabFragmentPagerAdapter extends FragmentStateAdapter {

    public final Resolver<ResourceTab,Fragment> fragmentFactory;
    public final List<ResourceTab> items=new ArrayList<>();
    /**
     * Counts setItems calls. Its value forms the upper 32 bits of every item id.
     */
    private long generation;

    public TabFragmentPagerAdapter(@NonNull FragmentActivity fragmentActivity, Resolver<ResourceTab, Fragment> fragmentFactory) {
        super(fragmentActivity);
        this.fragmentFactory = fragmentFactory;
    }

    public TabFragmentPagerAdapter(@NonNull Fragment fragment, Resolver<ResourceTab, Fragment> fragmentFactory) {
        super(fragment);
        this.fragmentFactory = fragmentFactory;
    }

    public TabFragmentPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, Resolver<ResourceTab, Fragment> fragmentFactory) {
        super(fragmentManager, lifecycle);
        this.fragmentFactory = fragmentFactory;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return this.fragmentFactory==null?null:this.fragmentFactory.get(this.getItem(position));
    }


    /**
     * Returns the live list. Editing it directly neither bumps generation nor notifies the pager.
     */
    public List<ResourceTab> getItems() {
        return this.items;
    }

    public ResourceTab getItem(int position) {
        return this.items.get(position);
    }

    public void setItems(Collection<ResourceTab> list) {
        this.items.clear();
        this.items.addAll(list);
        this.generation++;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // For example, generation 2 and position 3 give (2 << 32) | 3.
        return (this.generation << 32) | position;
    }

    @Override
    public boolean containsItem(long itemId) {
        // True only for ids of the current generation whose lower 32 bits fall within the current
        // list size.
        return (itemId >>> 32) == this.generation && (itemId & 0xFFFFFFFFL) < this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


}
