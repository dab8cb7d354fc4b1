package host;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;

/**
 * What a resource list page offers to code that changes its items directly: the grouped adapter,
 * the list and showing the list over the status pages.
 */
public interface ResourcePageHostPlaceholder {

    GodCellRecyclerAdapter getAdapter();

    RecyclerView getRecyclerView();

    void showContent();
}
