/*
 * Lists a horizontal strip of masking shapes and publishes the tapped shape's resource URI to the
 * activity-scoped PluginViewModel under "shape". initViews fills the adapter with a
 * ResourceMaskingBean built from 0L, followed by beans for ids 179 through 189, and then attaches
 * the adapter. ShapeRecyclerAdapter renders each bean's URI into a MaskingImageView cell. Nothing
 * is saved or restored, so the strip is rebuilt each time initViews runs.
 */
package cn.quavatro.xinyu.module.plugin.slicer.page.menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.drawing.widget.MaskingImageView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceMaskingBean;
import cn.quavatro.xinyu.ui.plugin.PluginViewModel;

import java.io.Serializable;
import java.util.HashMap;

public class MenuShapeFragment extends BaseFragment implements CustomRecyclerView.OnLoadListener {

    public ShapeRecyclerAdapter shapeAdapter;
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
        // position indexes getDatas() in the order initViews added the beans, so position 0 is the
        // 0L bean.
        ResourceBean item = this.shapeAdapter.getItem(position);
        // Only the URI is posted, not the bean, so the value under "shape" is the same type
        // whichever cell was tapped.
        this.viewModel.postData("shape" , item.getResourceUri());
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
        // Activity scope shares this PluginViewModel instance with the other fragments of the same
        // activity.
        this.viewModel = new ViewModelProvider(this.getActivity()).get(PluginViewModel.class);

        CustomRecyclerView recyclerView = view.findViewById(R.id.recycler);
        // The fragment handles clicks itself through its OnLoadListener methods; onLongClick
        // returns false for every cell.
        recyclerView.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new CellLinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false));

        this.shapeAdapter = new ShapeRecyclerAdapter();

        // Added before the loop, so this bean always sits at position 0 of the strip.
        this.shapeAdapter.getDatas().add(new ResourceMaskingBean(0L));

        // The upper bound is exclusive, so ids 179 to 189 add eleven cells, twelve in all with the
        // first.
        for (int i =179; i <190; i++){
            this.shapeAdapter.getDatas().add(new ResourceMaskingBean(i));
        }
        recyclerView.setAdapter(this.shapeAdapter);
    }

    public static class ShapeRecyclerAdapter extends SimpleRecyclerAdapter<ResourceMaskingBean, ShapeRecyclerAdapter.ViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            ResourceBean item = this.getItem(position);
            // A null or invalid item still binds null instead of leaving the recycled holder's
            // previous URI in place.
            if (item != null && item.isValid()) {
                ViewHolder.getImageView(viewHolder).setUri(item.getResourceUri());
            } else {
                ViewHolder.getImageView(viewHolder).setUri(null);
            }

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(this.getLayoutInflater(parent).inflate(R.layout.plugin_slicer_item_cell_shape, parent, false));
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public MaskingImageView imageView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.view);
                // FIT_XY stretches the shape to the cell bounds, and the preview mipmap is set as
                // a placeholder before any URI is bound.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.mipmap.ic_image_preview);
            }

            public static MaskingImageView getImageView(ViewHolder viewHolder) {
                return viewHolder.imageView;
            }
        }
    }

}
