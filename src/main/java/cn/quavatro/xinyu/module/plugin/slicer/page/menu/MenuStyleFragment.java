/*
 * Offers a horizontal strip of slicing layouts and posts the tapped SlicerStyle to the
 * activity-scoped PluginViewModel under "style". initViews builds eight styles. Each style has a
 * name, a number and an array of tiles given as {x, y, width, height} fractions of the whole.
 * StyleRecyclerAdapter draws each valid style into an ImageSlicerBoxsView cell. As in the shape
 * menu, no state is saved or restored.
 */
package cn.quavatro.xinyu.module.plugin.slicer.page.menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.slicer.common.ImageSlicerBoxsView;
import cn.quavatro.xinyu.ui.plugin.PluginViewModel;

import java.io.Serializable;
import java.util.HashMap;

import app.slicer.SlicerStyle;

public class MenuStyleFragment extends BaseFragment implements CustomRecyclerView.OnLoadListener {

    public  MenuStyleFragment.StyleRecyclerAdapter styleAdapter;
    public PluginViewModel viewModel;

    public void onFragmentReady() {

    }

    @Override
    public boolean onSaveState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public boolean onRestoreState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        // The SlicerStyle object itself is posted, not its name or index, so the value under
        // "style" carries the whole tile array.
        SlicerStyle item = styleAdapter.getItem(position);
        viewModel.postData("style", item);
    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_stage_recycler;
    }

    @Override
    public void initViews(View view) {
        // Activity scope gives the same PluginViewModel instance that the seek bar and shape menus
        // use in that activity.
        this.viewModel = new ViewModelProvider(this.getActivity()).get(PluginViewModel.class);

        CustomRecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new CellLinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false));

        this.styleAdapter = new MenuStyleFragment.StyleRecyclerAdapter();

        // Each inner array is one tile as {x, y, width, height}. Here nine equal tiles run in
        // reading order; for example, the middle tile starts at (0.333, 0.333) and is 0.333 on
        // each side.
        this.styleAdapter.getDatas().add(new SlicerStyle("3x3",1,new float[][]{
        {0,0,0.333f,0.333f},{0.333f,0,0.333f,0.333f},{0.666f,0,0.333f,0.333f},
        {0,0.333f,0.333f,0.333f},{0.333f,0.333f,0.333f,0.333f},{0.666f,0.333f,0.333f,0.333f},
        {0,0.666f,0.333f,0.333f},{0.333f,0.666f,0.333f,0.333f},{0.666f,0.666f,0.333f,0.333f},
        }));

        // For the uniform grids, the second argument equals columns over rows: 3/2 gives 1.5 here,
        // 3/1 gives 3 and 2/1 gives 2.
        this.styleAdapter.getDatas().add(new SlicerStyle("3x2",1.5f,new float[][]{
                {0,0,0.333f,0.5f},{0.333f,0,0.333f,0.5f},{0.666f,0,0.333f,0.5f},
                {0,0.5f,0.333f,0.5f},{0.333f,0.5f,0.333f,0.5f},{0.666f,0.5f,0.333f,0.5f},
        }));

        this.styleAdapter.getDatas().add(new SlicerStyle("3x1",3,new float[][]{
                {0,0,0.333f,1f},{0.333f,0,0.333f,1f},{0.666f,0,0.333f,1f},
        }));

        this.styleAdapter.getDatas().add(new SlicerStyle("2x2", 1, new float[][]{
                {0,0,0.5f,0.5f},{0.5f,0,0.5f,0.5f},
                {0,0.5f,0.5f,0.5f},{0.5f,0.5f,0.5f,0.5f},
        }));

        this.styleAdapter.getDatas().add(new SlicerStyle("2x1", 2, new float[][]{
                {0,0,0.5f,1f},{0.5f,0,0.5f,1f},
        }));

        // Not a uniform grid: one tile covers the top-left 0.666 by 0.666, and five third-sized
        // tiles fill the right column and the bottom row, six tiles in all.
        this.styleAdapter.getDatas().add(new SlicerStyle("qqx6", 1, new float[][]{
                {0,0,0.666f,0.666f},{0.666f,0,0.333f,0.333f},
                {0.666f,0.333f,0.333f,0.333f},{0,0.666f,0.333f,0.333f},
                {0.333f,0.666f,0.333f,0.333f},{0.666f,0.666f,0.333f,0.333f},
        }));

        // Two half-width tiles 0.429 high form the top row. Two rows of three tiles, each 0.286
        // high, start at y 0.429 and 0.714, for eight tiles in all.
        this.styleAdapter.getDatas().add(new SlicerStyle("qqx8", 0.857f, new float[][]{
                {0,0,0.5f,0.429f},{0.5f,0,0.5f,0.429f},
                {0,0.429f,0.333f,0.286f},{0.333f,0.429f,0.333f,0.286f},{0.666f,0.429f,0.333f,0.286f},
                {0,0.714f,0.333f,0.286f},{0.333f,0.714f,0.333f,0.286f},{0.666f,0.714f,0.333f,0.286f}
        }));

        // One tile covers the top-left 0.666 by 0.5, and two quarter-high tiles stack beside it.
        // Two rows of three 0.25-high tiles fill the lower half, nine tiles in total.
        this.styleAdapter.getDatas().add(new SlicerStyle("qqx9", 0.75f, new float[][]{
                {0,0,0.666f,0.5f},{0.666f,0,0.333f,0.25f},{0.666f,0.25f,0.333f,0.25f},
                {0,0.5f,0.333f,0.25f},{0.333f,0.5f,0.333f,0.25f},{0.666f,0.5f,0.333f,0.25f},
                {0,0.75f,0.333f,0.25f},{0.333f,0.75f,0.333f,0.25f},{0.666f,0.75f,0.333f,0.25f},
        }));

        recyclerView.setAdapter(this.styleAdapter);
    }

    public static class StyleRecyclerAdapter extends SimpleRecyclerAdapter<SlicerStyle, MenuStyleFragment.StyleRecyclerAdapter.ViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull MenuStyleFragment.StyleRecyclerAdapter.ViewHolder viewHolder, int position) {
            SlicerStyle item = this.getItem(position);
            // setSlicer is called only for a non-null, valid style; otherwise this bind leaves the
            // view as it was.
            if (item != null && item.isValid()) {
                MenuStyleFragment.StyleRecyclerAdapter.ViewHolder.getImageView(viewHolder).setSlicer(item);
            }

        }

        @NonNull
        @Override
        public MenuStyleFragment.StyleRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MenuStyleFragment.StyleRecyclerAdapter.ViewHolder(this.getLayoutInflater(parent).inflate(R.layout.plugin_slicer_item_cell_style, parent, false));
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ImageSlicerBoxsView imageView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // Unlike the shape cell, no scale type or placeholder is set here; the view gets
                // its content only from setSlicer at bind time.
                imageView = itemView.findViewById(R.id.view);
            }

            public static ImageSlicerBoxsView getImageView(MenuStyleFragment.StyleRecyclerAdapter.ViewHolder viewHolder) {
                return viewHolder.imageView;
            }
        }
    }

}
