/*
 * A horizontal list of preset image filters for the selected image layer. setupRecycler builds one
 * option per preset and preselects the one whose key matches the layer's first stored filter.
 * Tapping a different option moves the selection and applies that filter with its preset
 * intensity. Tapping the already-selected option opens ImageLayerFilterValFragment so its
 * intensity can be tuned.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.image;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.drawing.image.ImageFilterBean;
import cn.quavatro.xinyu.module.drawing.bean.option.ImageOptionSelectBean;
import cn.quavatro.xinyu.module.drawing.bean.option.OptionSelectBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerRecyclerFragment;

import app.drawing.option.ImageOptionCell;
import app.drawing.widget.ToolbarViewHolder;
import app.drawing2.ImageLayer;
import filter.ImageFilterItem;
import resource.ClickGuard;
import app.manager.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class ImageLayerFilterFragment extends BottomLayerRecyclerFragment<ImageLayer> {
    /**
     * The adapter position of the highlighted option; -1 until setupRecycler has run with a layer.
     */
    public int selectedIndex = -1;

    @Override
    public void initView(View view) {
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_layer_image_filter);
        super.initView(view);
    }

    @Override
    public void setupRecycler(CustomRecyclerView recyclerView) {

        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new ImageOptionCell());


        ImageLayer imageLayer = getItem();
        if (imageLayer != null) {

            List<ImageFilterBean> datas = new ArrayList<>();

            app.text.ImageLayer data = (app.text.ImageLayer)imageLayer.getData();
            // The first preset has an empty key, so it matches a layer with no valid filter.
            // Presets built without an intensity carry whatever default ImageFilterBean supplies.
            datas.add(new ImageFilterBean("原图", ""));
            datas.add(new ImageFilterBean("模糊", "blur",50));
            datas.add(new ImageFilterBean("老照片", "grayscale"));
            datas.add(new ImageFilterBean("怀旧", "sepia", 80));
            datas.add(new ImageFilterBean("朦胧", "haze", 80));



            selectedIndex = -1;
            // Only the first filter in the layer's list is considered, and a null or missing key
            // becomes "" so equals() below cannot fail.
            String selectFliter = data.isFiltesValid() ? ((ImageFilterItem) data.getFilters().get(0)).key : "";
            if (TextUtils.isEmpty(selectFliter)) selectFliter = "";
            // Every option uses the same packaged drawable as its thumbnail, addressed by an
            // android.resource URI built from the app package and resource id.
            String thumbUri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.mipmap.ic_filter_none_thumb_format).toString();
            for (int index = 0, count = datas.size(); index < count; index++) {
                ImageFilterBean option = datas.get(index);
                boolean select = selectFliter.equals(option.key);
                if (select) selectedIndex = index;
                adapter.getDatas().add(new ImageOptionSelectBean(option.name,
                        option.key,
                        option.isSupportConfig() ? R.mipmap.ic_select_option : 0,
                        select,
                        thumbUri)
                        .setTag(option.intensity));
            }
            // When no preset matched the layer's filter, the selection index falls back to the
            // first row, although no bean was marked selected.
            if (selectedIndex < 0) selectedIndex = 0;

        }

        recyclerView.setLayoutManager(new CellLinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        ImageLayer imageLayer = getItem();
        if (imageLayer == null || ServiceLocator.get(ClickGuard.class).isFastClick()) return;
        GodSimpleCellRecyclerAdapter adapter = (GodSimpleCellRecyclerAdapter) parent.getAdapter();
        Object obj = adapter.getItem(position);
        if (obj == null || !(obj instanceof OptionSelectBean)) return;
        OptionSelectBean option = (OptionSelectBean) obj;
        if (position == selectedIndex) {
            // A negative intensity tag means the option has nothing to tune, so no intensity panel
            // is opened.
            if ((int) option.getTag() < 0) return;
            showFragment(getOrCreateFragment(ImageLayerFilterValFragment.class));
        } else {
            // The previous option is unmarked and redrawn first, so only one row shows as
            // selected.
            if (selectedIndex >= 0) {
                obj = adapter.getItem(selectedIndex);
                if (obj != null && obj instanceof OptionSelectBean) {
                    ((OptionSelectBean) obj).setSelect(false);
                    adapter.notifyItemChanged(selectedIndex);
                }
            }
            option.setSelect(true);
            selectedIndex = position;
            adapter.notifyItemChanged(position);
            // The filter is applied by its key with the preset intensity, which replaces any
            // intensity tuned earlier.
            imageLayer.setFilter(option.getParam(), (int) option.getTag());
        }
    }

}
