/*
 * A bottom panel that edits colour adjustments, such as brightness, contrast and hue, on the
 * selected image layer. setupRecycler builds a horizontal menu with one AdjustMenuBean per
 * adjustment, each seeded from the layer's stored value, and marks brightness as selected. Tapping
 * a menu row makes it selectedMenu and reconfigures the single shared BubbleSeekBar for that row's
 * range. Moving the bar writes the new value into the selected bean and then into the layer. The
 * left toolbar button clears every adjustment and closes the panel.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.image;

import androidx.annotation.NonNull;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.AdjustMenuBean;
import cn.quavatro.xinyu.module.drawing.cell.menu.AdjustSelectMenuItemCell;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerRecyclerFragment;
import cn.quavatro.xinyu.module.widget.bubble.BubbleSeekBar;

import app.drawing.widget.ToolbarViewHolder;
import app.drawing2.ImageLayer;
import resource.ClickGuard;
import app.manager.ServiceLocator;

public class ImageLayerAdjustFragment extends BottomLayerRecyclerFragment<ImageLayer> implements BubbleSeekBar.OnProgressChangedListener {

    /**
     * One seek bar serves all menu rows; bindSeekBar swaps its min, max and progress whenever the
     * selection changes.
     */
    public BubbleSeekBar seekBar;

    /**
     * This cell renders each menu row and is told which command is selected, so the highlighted
     * row follows selectedMenu.
     */
    public final AdjustSelectMenuItemCell menuItemCell = new AdjustSelectMenuItemCell();
    /**
     * Null until setupRecycler runs with a layer present; the listeners below do nothing while it
     * is null.
     */
    public AdjustMenuBean selectedMenu;

    @Override
    public void initView(View view) {
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_layer_image_adjust)
                .setLeftIcon(R.mipmap.ic_clear);
        // The listener is attached before the recycler is built, and binding happens last, so the
        // bar shows the selection made during setup.
        seekBar = view.findViewById(R.id.seekbar);
        seekBar.setOnProgressChangedListener(this);
        super.initView(view);
        bindSeekBar(selectedMenu);
    }


    @Override
    public void setupRecycler(CustomRecyclerView recyclerView) {
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(menuItemCell);


        ImageLayer imageLayer = getItem();
        if (imageLayer != null) {
            app.text.ImageLayer data = (app.text.ImageLayer) imageLayer.getData();
            // Each bean takes its current value from the layer's data, falling back to the given
            // default (50 here) when the layer holds none. The three float arguments are the range
            // and base passed to AdjustMenuBean.
            selectedMenu = new AdjustMenuBean(R.string.string_brightness, R.string.icon_adjust_brightness, "Brightness", data.getAdjustVal("Brightness", 50), 50.0F, -50.0F, 0.0F);
            adapter.getDatas().add(selectedMenu);
            adapter.getDatas().add(new AdjustMenuBean(R.string.string_saturation, R.string.icon_adjust_saturation, "Saturation", data.getAdjustVal("Saturation", 50), 50.0F, -50.0F, 0.0F));
            // Contrast and hue use different ranges from the others: contrast is -25 to 75 with a
            // default of 25, and hue is 0 to 100 with a default of 0.
            adapter.getDatas().add(new AdjustMenuBean(R.string.string_contrast, R.string.icon_adjust_contrast, "Contrast", data.getAdjustVal("Contrast", 25), 75.0F, -25.0F, 0.0F));
            adapter.getDatas().add(new AdjustMenuBean(R.string.string_hue, R.string.icon_adjust_hue, "Hue", data.getAdjustVal("Hue", 0), 100.0F, 0.0F, 0.0F));
            adapter.getDatas().add(new AdjustMenuBean(R.string.string_exposure, R.string.icon_adjust_exposure, "Exposure", data.getAdjustVal("Exposure", 50), 50.0F, -50.0F, 0.0F));
            adapter.getDatas().add(new AdjustMenuBean(R.string.string_sharpen, R.string.icon_adjust_sharpen, "Sharpen", data.getAdjustVal("Sharpen", 50), 50.0F, -50.0F, 0.0F));
            adapter.getDatas().add(new AdjustMenuBean(R.string.string_white_balance, R.string.icon_adjust_white_balance, "WhiteBalance", data.getAdjustVal("WhiteBalance", 50), 50.0F, -50.0F, 0.0F));
        }
        recyclerView.setLayoutManager(new CellLinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    public final void bindSeekBar(@NonNull AdjustMenuBean data) {
        // The method returns early before the view exists or when there is no selection, despite
        // the @NonNull annotation.
        if (seekBar == null || data == null) return;
        seekBar.getConfigBuilder().setMin(data.min).setMax(data.max).setProgress(data.val).showSectionText(false).build();
        menuItemCell.setSelectedCmd(data.getCmd());
    }

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        ImageLayer imageLayer = getItem();
        if (imageLayer == null || selectedMenu == null) return;
        // Changes smaller than one whole step are ignored. This also skips the callback caused by
        // bindSeekBar setting the progress to the bean's existing value.
        if (Math.abs(selectedMenu.getVal() - progress) < 1) return;
        selectedMenu.setVal(progress);
        // When the bean reports it is at its neutral state, the adjustment is removed from the
        // layer rather than stored.
        if (selectedMenu.isNone()) {
            imageLayer.removeAdjust(selectedMenu.getCmd());
        } else {
            // The layer receives the value measured from the bottom of the range. For example,
            // with a minimum of -50, a progress of 10 is stored as 60.
            imageLayer.setAdjust(selectedMenu.getCmd(), (int) (progress - selectedMenu.getMin()));
        }
    }

    @Override
    public void onProgressActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

    }

    @Override
    public void onProgressFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any button is handled.
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) return;
        if (v.getId() == R.id.left) {
            ImageLayer layer = getItem();
            if (layer != null) {
                // Cancelling discards all adjustments on the layer, not just the one currently
                // shown.
                layer.clearAdjust();
            }
            close();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        ImageLayer layer = getItem();
        if (layer == null || ServiceLocator.get(ClickGuard.class).isFastClick()) return;
        GodSimpleCellRecyclerAdapter adapter = (GodSimpleCellRecyclerAdapter) parent.getAdapter();
        Object obj = adapter.getItem(position);
        if (obj == null || !(obj instanceof AdjustMenuBean)) return;
        // Tapping the row that is already selected changes nothing.
        if (selectedMenu == obj) return;
        // The old row's position is found before selectedMenu is reassigned, so both the previous
        // and the new rows can be redrawn.
        int index = selectedMenu == null ? -1 : adapter.getDatas().indexOf(selectedMenu);

        selectedMenu = (AdjustMenuBean) obj;
        bindSeekBar(selectedMenu);
        if (index > -1 && index != position) adapter.notifyItemChanged(index);
        adapter.notifyItemChanged(position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_image_adjust;
    }
}
