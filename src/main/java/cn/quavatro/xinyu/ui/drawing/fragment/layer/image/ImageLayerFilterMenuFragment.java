/*
 * Shows a horizontal strip of image filter previews and reports which filters the user has picked.
 * The arguments built by getBundle carry the image uri, the filters applied before and a selection
 * limit. initView reads them, builds a fixed list of filter items and hands them to FilterAdapter.
 * The adapter draws each cell as the same image run through that item's postprocessor, and it
 * keeps its own ordered map of the selected filters, from filter key to parameters. A click on the
 * item with an empty key clears the selection and sends null; any other click toggles that filter
 * and sends the adapter's resulting map.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.layer.image;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.drawing.board.fresco.FrescoFilteFactory;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.Util;
import cn.quavatro.xinyu.common.widget.CustomRecyclerView;
import cn.quavatro.xinyu.module.fresco.FrescoRecyclerScrollListener;
import cn.quavatro.xinyu.ui.drawing.fragment.TitleMenuFragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageLayerFilterMenuFragment
        extends TitleMenuFragment
        implements CustomRecyclerView.OnItemClickListener {

    private FilterAdapter mFilterAdapter;
    /**
     * Filters read from the arguments and never modified here, so onStatusRecover can resend them
     * while the adapter works on its own Util.clone copy.
     */
    private LinkedHashMap<String, HashMap<String, String>> mLastFilters;
    /**
     * Selection limit from the arguments; 0, the default, or any negative value makes updateSelect
     * apply no limit.
     */
    private int mMaxSelect;

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_recycler_horizontal_view;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Bundle bundle = getArguments();
        // Unchecked cast: getBundle stores either null or the result of Util.clone on a
        // LinkedHashMap under this key.
        mLastFilters = bundle == null ? null : (LinkedHashMap<String, HashMap<String, String>>) bundle.getSerializable("filters");
        mMaxSelect = bundle == null ? 0 : bundle.getInt("max", 0);
        CustomRecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(FrescoRecyclerScrollListener.FRESCO_RECYCLER_SCROLL_LISTENER);
        // The first entry has an empty key, which onItemClick treats as the clear-all item rather
        // than as a filter.
        List<ImageFilterBean> dataset = new ArrayList<>();
        dataset.add(new ImageFilterBean("正常", "", getDefaultParams()));
        dataset.add(new ImageFilterBean("老照片", "grayscale", getDefaultParams()));
        dataset.add(new ImageFilterBean("模糊", "blur", getDefaultParams()));
        dataset.add(new ImageFilterBean("阳光", "brightness", getDefaultParams()));
        dataset.add(new ImageFilterBean("素描", "sketch", getDefaultParams()));
        dataset.add(new ImageFilterBean("反色", "invert", getDefaultParams()));
        dataset.add(new ImageFilterBean("卡通", "toon", getDefaultParams()));
        // A missing bundle or uri passes null, and the adapter then previews the bundled demo
        // mipmap instead.
        recyclerView.setAdapter(mFilterAdapter = new FilterAdapter(dataset, bundle != null ? bundle.getString("uri", null) : null, mLastFilters));
        recyclerView.setOnItemClickListener(this);
    }

    /**
     * Builds a new map on each call, so no two items share one params object.
     */
    protected HashMap<String, String> getDefaultParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "0");
        return params;
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        ImageFilterBean bean = mFilterAdapter.getItem(position);
        // An empty key means the clear item: the whole selection is dropped and listeners receive
        // null, not an empty map.
        if (TextUtils.isEmpty(bean.getKey())) {
            mFilterAdapter.clearSelect();
            sendMenuDataChange(null);
        } else {
            // updateSelect flips the clicked view's selected state before the new map is sent.
            sendMenuDataChange(mFilterAdapter.updateSelect(view, bean, mMaxSelect));
        }
    }

    @Override
    public void onLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    protected void onStatusRecover() {
        // Resends the filters received in the arguments, not the adapter's current selection.
        sendMenuDataChange(mLastFilters);
    }

    public static Bundle getBundle(String cmd, String title, String uri, LinkedHashMap<String, HashMap<String, String>> filters) {
        return getBundle(cmd, title, uri, filters, 0);
    }

    public static Bundle getBundle(
            String cmd,
            String title,
            String uri,
            LinkedHashMap<String, HashMap<String, String>> filters,
            int max) {
        Bundle bundle = getBundle(cmd, title);
        // Null or empty maps are stored as null, so readers see a single no-filters value; any
        // other map is stored as the result of Util.clone.
        bundle.putSerializable("filters", filters == null || filters.size() < 1 ? null : Util.clone(filters));
        bundle.putInt("max", max);
        bundle.putString("uri", uri);
        return bundle;
    }

    public static class ImageFilterBean {

        String name;
        String key;
        HashMap<String, String> params;

        public ImageFilterBean(String name, String key, HashMap<String, String> params) {
            this.name = name;
            this.key = key;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public HashMap<String, String> getParams() {
            return params;
        }

        public void setParams(HashMap<String, String> params) {
            this.params = params;
        }
    }

    private static class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

        private LayoutInflater mLayoutInflater;
        private final List<ImageFilterBean> mDataSet;
        private final String mUri;
        /**
         * Null when nothing has been selected yet or after clearSelect. Because updateSelect puts
         * the clicked key first, the most recently selected filters come first in iteration order.
         */
        private LinkedHashMap<String, HashMap<String, String>> mSelectFilters;

        public FilterAdapter(
                List<ImageFilterBean> dataSet,
                String uri,
                LinkedHashMap<String, HashMap<String, String>> selectFilters
        ) {
            this.mDataSet = dataSet;
            this.mUri = uri;
            this.mSelectFilters = selectFilters == null ? null : Util.clone(selectFilters);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (mLayoutInflater == null) {
                mLayoutInflater = LayoutInflater.from(parent.getContext());
            }
            return new ViewHolder(mLayoutInflater.inflate(R.layout.cell_item_layer_menu_image_filter_view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ImageFilterBean bean = mDataSet.get(position);
            // Every cell loads the same source, the uri if one is set and the demo mipmap
            // otherwise, with the postprocessor for this item's key, so each cell previews its own
            // filter.
            ImageRequest request = (TextUtils.isEmpty(mUri) ?
                    ImageRequestBuilder.newBuilderWithResourceId(R.mipmap.demo)
                    : ImageRequestBuilder.newBuilderWithSource(Uri.parse(mUri))
            ).setPostprocessor(FrescoFilteFactory.get(bean.getKey(), bean.getParams())).build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request).setOldController(holder.icon.getController()).build();
            holder.icon.setController(controller);
            holder.text.setText(mDataSet.get(position).getName());
            // The selected state is rebuilt from mSelectFilters on every bind. That is why
            // updateSelect and clearSelect call notifyDataSetChanged when entries other than the
            // clicked one change.
            holder.itemView.setSelected(isSelect(bean.getKey()));
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        /**
         * Toggles one filter and returns the new selection. Selecting builds a new map with the
         * clicked filter first, followed by earlier selections in their order, trimmed once max is
         * positive and already reached. Deselecting removes the key from the existing map, which
         * cannot be null here because isSelect returned true.
         */
        public LinkedHashMap<String, HashMap<String, String>> updateSelect(View view, ImageFilterBean filter, int max) {
            boolean isNeedSelect = !isSelect(filter.getKey());
            if (view != null) {
                view.setSelected(isNeedSelect);
            }
            if (isNeedSelect) {
                LinkedHashMap<String, HashMap<String, String>> data = new LinkedHashMap<>();
                data.put(filter.getKey(), filter.getParams());
                if (mSelectFilters != null) {
                    // 处理选中数量
                    if (max > 0 && mSelectFilters.size() >= max) {
                        Iterator<Map.Entry<String, HashMap<String, String>>> iterator = mSelectFilters.entrySet().iterator();
                        for (int i = data.size(); iterator.hasNext() && i < max; i++) {
                            Map.Entry<String, HashMap<String, String>> item = iterator.next();
                            data.put(item.getKey(), item.getValue());
                        }
                        // Refreshes all cells so the dropped filter's cell loses its selected
                        // state; the clicked view was already updated above.
                        notifyDataSetChanged();
                    } else {
                        data.putAll(mSelectFilters);
                    }
                }
                mSelectFilters = data;
            } else {
                // Removing the last key leaves an empty map rather than null.
                mSelectFilters.remove(filter.getKey());
            }
            return mSelectFilters;
        }

        public void clearSelect() {
            if (mSelectFilters == null) {
                return;
            }
            mSelectFilters = null;
            notifyDataSetChanged();
        }

        public boolean isSelect(String key) {
            return mSelectFilters == null ? false : mSelectFilters.containsKey(key);
        }

        public ImageFilterBean getItem(int pos) {
            return mDataSet.get(pos);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            private SimpleDraweeView icon;
            private TextView text;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                text = itemView.findViewById(R.id.text);
            }
        }
    }
}
