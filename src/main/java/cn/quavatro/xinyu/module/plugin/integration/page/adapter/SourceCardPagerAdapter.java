/*
 * Adapts a list of poster buckets to ViewPager2 pages, each page being a CustomRecyclerView that
 * shows one bucket's posters in a two-column vertical staggered grid. onBindViewHolder hands the
 * bucket's poster list to the holder, which copies it into its own cell adapter. A tap on a poster
 * builds a source from it and launches the editor fragment inside the plugin container activity.
 */
package cn.quavatro.xinyu.module.plugin.integration.page.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellStaggeredGridLayoutManager;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.module.bean.app.PosterBucketBean;
import cn.quavatro.xinyu.module.plugin.integration.page.IntegrationEditerPluginPageFragment;
import cn.quavatro.xinyu.ui.plugin.PluginContainerActivity;

import java.io.Serializable;
import java.util.ArrayList;

import host.HostFragment;

import app.display.DisplayUtils;

public class SourceCardPagerAdapter extends SimpleRecyclerAdapter<PosterBucketBean, SourceCardPagerAdapter.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder gives the page MATCH_PARENT layout params, which ViewPager2 requires of every
        // page it hosts.
        return new ViewHolder(new CustomRecyclerView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindDatas(getItem(position).getDatas());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements CustomRecyclerView.OnItemClickListener {

        public GodSimpleCellRecyclerAdapter cellAdapter = new GodSimpleCellRecyclerAdapter();

        public ViewHolder(@NonNull CustomRecyclerView recyclerView) {
            super(recyclerView);

            recyclerView.setOnItemClickListener(this);
            int padding = DisplayUtils.dp2px(6.0F);
            // With clipping off, the 6dp padding only insets the first and last rows at rest, and
            // cards still scroll through the padded edges.
            recyclerView.setClipToPadding(false);
            recyclerView.setPadding(padding, padding, padding, padding);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            cellAdapter.addCellByIndex(101);

            recyclerView.setLayoutManager(new CellStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            cellAdapter.setCheckSpan(true);
            recyclerView.setAdapter(cellAdapter);

        }

        public void bindDatas(ArrayList<PosterBean> items) {
            // The same cell adapter list is emptied and refilled, and then fully redrawn, so a
            // recycled page never shows posters from the bucket it held before.
            cellAdapter.getDatas().clear();
            cellAdapter.getDatas().addAll(items);
            cellAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {

            // Items that are null or not PosterBean are ignored, so taps on other cell kinds do
            // nothing.
            Serializable item = cellAdapter.getItem(position);
            if (item != null && item instanceof PosterBean) {
                Bundle bundle = new Bundle();

                // The poster is turned into a PosterSource and passed in the argument bundle under
                // the key "source" for the launched page.
                bundle.putSerializable("source", PosterSource.source_by_poster((PosterBean) item));

                // Starts PluginContainerActivity with HostFragment hosting the editor fragment
                // named by class, using the tapped view's context.
                FragmentHandlerActivity.launch(parent.getContext(), HostFragment.class,
                        IntegrationEditerPluginPageFragment.class.getName(), null, null, bundle, PluginContainerActivity.class);
            }
        }

        @Override
        public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
            // Returns false so long presses are not consumed.
            return false;
        }
    }
}
