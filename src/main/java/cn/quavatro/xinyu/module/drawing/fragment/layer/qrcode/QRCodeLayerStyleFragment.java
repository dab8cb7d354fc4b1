/*
 * Offers a horizontal choice between two QR code effect styles: a default one carrying an empty
 * param and a "spot" one. setupRecycler builds both option beans from the layer's current effect
 * and records which position is selected. onItemClick moves that selection, redraws both affected
 * rows and writes the chosen param to the layer as its effect. Tapping the already selected "spot"
 * option instead opens QRCodeLayerEffectsValFragment to set the effect intensity.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.qrcode;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.option.ImageOptionSelectBean;
import cn.quavatro.xinyu.module.drawing.bean.option.OptionSelectBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerRecyclerFragment;

import app.drawing.option.IconOptionCell;

import java.io.Serializable;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.drawing2.QrCodeLayer;

import app.drawing.widget.ToolbarViewHolder;

public class QRCodeLayerStyleFragment extends BottomLayerRecyclerFragment<QrCodeLayer> {

    /**
     * Adapter position of the selected option; it stays -1 when no layer existed during
     * setupRecycler, and then onItemClick has no previous row to clear.
     */
    public int selectedIndex = -1;

    @Override
    public void initView(View view) {
        ToolbarViewHolder toolbarViewHolder = new ToolbarViewHolder(view, this);
        toolbarViewHolder.setTitleRes(R.string.string_layer_qrcode_style);
        super.initView(view);
    }

    @Override
    public void setupRecycler(CustomRecyclerView recyclerView) {
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new IconOptionCell());
        QrCodeLayer layer = getItem();
        if (layer != null) {
            // Any effect other than "spot", including null or empty, selects the default option at
            // position 0.
            boolean select = "spot".equals(layer.getData().getEffects());
            selectedIndex = select ? 1 : 0;

            // The second argument, "" here and "spot" below, is the param that onItemClick
            // compares and passes to setEffects; the list order must match selectedIndex's 0 and
            // 1.
            adapter.getDatas().add(new ImageOptionSelectBean("默认", "", 0, !select, getString(R.string.icon_qrcode_common)));
            adapter.getDatas().add(new ImageOptionSelectBean("液态", "spot", R.mipmap.ic_select_option, select, getString(R.string.icon_qrcode_spot)));
        }
        recyclerView.setLayoutManager(new CellLinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {

        QrCodeLayer item = getItem();
        // Clicks are ignored without a layer or when ClickGuard reports a fast repeated click.
        if (item == null || ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        GodSimpleCellRecyclerAdapter cellAdapter = (GodSimpleCellRecyclerAdapter) recyclerView.getAdapter();
        Serializable clickedItem = cellAdapter.getItem(position);
        if (clickedItem != null && clickedItem instanceof OptionSelectBean) {
            OptionSelectBean bean = (OptionSelectBean) clickedItem;
            // Re-tapping the selected option changes nothing; only the "spot" option reacts, by
            // opening its intensity panel.
            if (position == selectedIndex) {
                if ("spot".equals(bean.getParam())) {
                    showFragment(getOrCreateFragment(QRCodeLayerEffectsValFragment.class));
                }
                return;
            }

            // The old bean is cleared and its row redrawn before the new one is marked, so only
            // the newly chosen row shows as selected.
            if (selectedIndex >= 0) {
                Serializable previousItem = cellAdapter.getItem(selectedIndex);
                if (previousItem != null && previousItem instanceof OptionSelectBean) {
                    ((OptionSelectBean) previousItem).setSelect(false);
                    cellAdapter.notifyItemChanged(selectedIndex);
                }
            }

            bean.setSelect(true);
            selectedIndex = position;
            cellAdapter.notifyItemChanged(position);

            // Stores "" or "spot", the same values setupRecycler reads back to decide the initial
            // selection.
            item.setEffects(bean.getParam());
        }
    }

}
