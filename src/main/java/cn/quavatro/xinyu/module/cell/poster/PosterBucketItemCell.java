/*
 * Renders a poster bucket as a bold title over a horizontal strip of posters, and turns taps in
 * the strip into navigation. Each holder owns a CustomRecyclerView with its own
 * ItemPosterBucketAdapter, and this cell is registered as the strip's click listener.
 * onBindViewHolder stores the bucket's id, title, update time and type as tags on the strip, and
 * onItemClick reads them back to call PosterActionHandler. The tags must therefore be written by a
 * bind before any tap is handled.
 */
package cn.quavatro.xinyu.module.cell.poster;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.RecyclerDataAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.module.bean.app.PosterBucketBean;
import cn.quavatro.xinyu.ui.adapter.ItemPosterBucketAdapter;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.export2.PosterActionHandler;

public class PosterBucketItemCell extends ItemCell<PosterBucketBean, PosterBucketItemCell.ViewHolder> implements CustomRecyclerView.OnLoadListener {

    // 当前组件针对 ViewHolder 类型的支持
    public static class ViewHolder extends ItemCell.ViewHolder {
        public View more;
        public TextView title;
        CustomRecyclerView recycler;

        public ViewHolder(View itemView) {
            super(itemView);
            more = itemView.findViewById(R.id.more);
            title = itemView.findViewById(R.id.title);
            title.getPaint().setFakeBoldText(true);
            recycler = itemView.findViewById(R.id.recycler);
            // A horizontal layout manager makes the strip scroll sideways inside the vertical
            // outer list.
            recycler.setLayoutManager(new CellLinearLayoutManager(recycler.getContext(), RecyclerView.HORIZONTAL, false));
            recycler.setAdapter(new ItemPosterBucketAdapter());

        }

        @Override
        public void detached() {
            // Stops any running animation when the holder is detached, so it does not carry over
            // to reuse.
            itemView.clearAnimation();
        }
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewHolder holder = new ViewHolder(inflate(parent, R.layout.cell_item_bucket_recycler_view));
        // The same cell instance listens to every strip, so it tells buckets apart only by the
        // tags on the parent recycler it is given.
        holder.recycler.setOnItemClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(PosterBucketItemCell.ViewHolder holder, PosterBucketBean data, int index) {
        // An invalid bucket returns early after clearing the recycled holder's title and tags and
        // hiding its items.
        if (!data.isValid()) {
            holder.title.setText("");
            holder.recycler.setTag(R.id.data, null);
            holder.recycler.setTag(R.id.title, null);
            holder.recycler.setTag(R.id.ver, null);
            holder.recycler.setTag(R.id.type, null);
            holder.recycler.setVisibility(View.GONE);
            return;
        }
        holder.recycler.setVisibility(View.VISIBLE);
        // Concatenating with an empty string turns the title into a String. onItemClick casts the
        // title tag back with (String), so it must be one.
        holder.title.setText(data.getTitle() + "");
        holder.recycler.setTag(R.id.data,data.getId());
        holder.recycler.setTag(R.id.title,data.getTitle()+"");
        holder.recycler.setTag(R.id.ver,data.getUpdate_at());
        // onItemClick casts the data and ver tags to Long and the type tag to String, so these
        // getters must supply those types.
        holder.recycler.setTag(R.id.type,data.getType());
        ((ItemPosterBucketAdapter) holder.recycler.getAdapter()).setDatas(data.getDatas());

    }

    @Override
    public boolean onLongClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int index, float x, float y) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    /**
     * 点击列表事件
     */
    @Override
    public void onItemClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int index, float x, float y) {
        // When the guard's check for the "poster_bucket" key returns true, the tap is dropped.
        if(ServiceLocator.get(ClickGuard.class).check("poster_bucket")){
            return;
        }
        // A null item from the adapter sends the tap to the whole collection, using only the
        // bucket tags.
        PosterBean bean = ((ItemPosterBucketAdapter) parent.getAdapter()).getItem(index);
        if (bean == null) {
            ServiceLocator.get(PosterActionHandler.class)
                    .openPosterCollection(parent.getContext(), (String) parent.getTag(R.id.title),
                            (String) parent.getTag(R.id.type), (Long) parent.getTag(R.id.data),(Long) parent.getTag(R.id.ver), (int)x, (int)y);
        } else {
            // The adapter is passed along only when it is a RecyclerDataAdapter; otherwise
            // openPosterDetail receives null.
            RecyclerDataAdapter adapter = parent.getAdapter() != null
                    && parent.getAdapter() instanceof RecyclerDataAdapter
                    ?
                    (RecyclerDataAdapter)parent.getAdapter()
                    :
                    null;
            // Unboxing to long requires the data tag to be set, which a bind of a valid bucket
            // does.
            long dataId = (Long) parent.getTag(R.id.data);
            String type = (String) parent.getTag(R.id.type);
            // A non-empty type and a positive bucket id open the detail with its source bucket and
            // version. For example, type "hot" with id 12 takes this branch, while id 0 falls to
            // the plain openPosterDetail call.
            if(!TextUtils.isEmpty(type) && dataId > 0){
                ServiceLocator.get(PosterActionHandler.class)
                                .openPosterDetailWithSource(parent.getContext(), bean, type, dataId,
                                        (Long) parent.getTag(R.id.ver),(String)parent.getTag(R.id.title), (int)x, (int)y);
            }else{
                ServiceLocator.get(PosterActionHandler.class)
                        .openPosterDetail(parent.getContext(), adapter, bean, (String)parent.getTag(R.id.title), (int)x, (int)y);
            }

        }
    }

}
