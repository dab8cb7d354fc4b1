/*
 * Lets the user pick, from a horizontal list of layer previews, which other layers are related to
 * the current one. setupRecycler fills the adapter with the layers on the page from
 * findLayer(true) that the current layer can relate to, preselecting those that already share its
 * relation key. If none qualify, it closes with a warning. Item clicks toggle selection, and the
 * result is written back only in onDestroy: the current layer and the selected layers receive one
 * shared relation key, and the parent is asked to regroup.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.drawing.widget.ToolbarViewHolder;
import app.drawing2.GroupLayer;
import app.drawing2.Layer;
import app.drawing2.LayerContainer;
import app.toast.Alerts;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.SimpleSelectRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerRecyclerFragment;
import cn.quavatro.xinyu.module.drawing.widget.LayerPreView;
import app.manager.ServiceLocator;
import resource.ClickGuard;

import java.util.List;

/**
 * 关联图层
 */
public class LayerRelationFragment extends BottomLayerRecyclerFragment<Layer> {

    /**
     * Created with the fragment and released by destroy in onDestroy, after the selection has been
     * read.
     */
    public final RelationRecyclerAdapter relationAdapter = new RelationRecyclerAdapter();

    @Override
    public void initView(View view) {
        // 栏目布局
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_select_layer_content_relation);
        super.initView(view);
    }

    @Override
    public void setupRecycler(CustomRecyclerView recyclerView) {
        Layer current = getItem();
        LayerContainer page = findLayer(true);
        relationAdapter.addRelatedLayers(page != null ? page.getLayers2(true) : null, current);
        if (relationAdapter.getItemCount() < 1) {
            // 检测可以关联的图层
            close();
            Alerts.showWarning(getActivity(), R.string.string_msg_error_select_relation_layer, Toast.LENGTH_SHORT);
            return;
        }
        recyclerView.setLayoutManager(new CellLinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(relationAdapter);
    }

    @Override
    public void onDestroy() {
        Layer current = getItem();
        if (current != null) {
            // With nothing selected, only the current layer's relation is cleared. Otherwise the
            // current time in milliseconds, as a decimal string, is written to the current layer
            // and to each selected layer, so they all share one value.
            List<Integer> positions = relationAdapter.getSelectedPositions();
            if (positions.size() < 1) {
                current.getConfig().setRelation(null);
            } else {
                String relation = System.currentTimeMillis() + "";
                current.getConfig().setRelation(relation);
                for (int position : positions) {
                    ((Layer) relationAdapter.getItem(position)).getConfig().setRelation(relation);
                }
                if (current.parent() != null) {
                    // 父级要检测是否需要重新分组
                    current.parent().regroup(relation, current.getId());
                }
            }
        } else {
            Alerts.showWarning(getActivity(), R.string.string_msg_error_relation_layer, Toast.LENGTH_SHORT);
        }
        relationAdapter.destroy();
        super.onDestroy();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder vh, int position, float x, float y) {
        // Rapid repeat clicks are dropped by the ClickGuard from ServiceLocator; otherwise the
        // clicked item's selection is inverted, with notify set to true.
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) return;
        relationAdapter.setSelectedNotify(position, !relationAdapter.isSelected(position), true);
    }

    public static class RelationRecyclerAdapter extends SimpleSelectRecyclerAdapter<Layer, RelationRecyclerAdapter.ViewHolder> {

        public RelationRecyclerAdapter() {
            super();
            setSelectMode(true);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public LayerPreView preview;

            public ViewHolder(@NonNull View view) {
                super(view);
                preview = view.findViewById(R.id.layer);
            }
        }

        @Override
        public void onBindItem(@NonNull ViewHolder holder, Layer data, int position, boolean selected, boolean notify) {
            holder.preview.setLayer(data);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater(parent).inflate(R.layout.drawing_cell_item_relation_layer_item, parent, false));
        }

        /**
         * 添加关联的图层
         *
         * @param layers 可关联图层范围
         * @param origin 原关联
         */
        public void addRelatedLayers(List<Layer> layers, Layer origin) {
            // Walks the list depth first. Group layers are never added themselves, but their
            // children are searched recursively; the origin and null entries are skipped, and a
            // layer is appended only if origin.canRelate accepts it. A layer whose relation equals
            // the origin's non-empty relation is selected at the last position, where it was just
            // appended, without notifying.
            if (layers == null || origin == null) return;
            int count = layers.size();
            for (int i = 0; i < count; i++) {
                Layer layer = layers.get(i);
                if (layer == null || origin == layer) {
                    continue;
                }
                if (layer instanceof GroupLayer) {
                    this.addRelatedLayers(((GroupLayer) layer).getChildren(), origin);
                } else if (origin.canRelate(layer)) {
                    getDatas().add(layer);
                    if (!TextUtils.isEmpty(origin.getConfig().getRelation()) && origin.getConfig().getRelation().equals(layer.getConfig().getRelation())) {
                        setSelectedNotify(getItemCount() - 1, true, false);
                    }
                }
            }
        }
    }
}
