/*
 * Shows a titled row of poster sizes as a horizontal list nested in an outer list, and routes taps
 * on those sizes to the outer list's click listener. onCreateViewHolder builds the row and
 * registers this cell as the inner list's listener. onBindViewHolder hands the bean's size list to
 * the row's BucketAdapter. onItemClick then climbs to the enclosing CustomRecyclerView and
 * forwards the tap there, or shows an error alert when it finds no usable listener.
 */
package cn.quavatro.xinyu.module.cell.poster;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterSizeBean;
import cn.quavatro.xinyu.module.bean.app.PosterSizeBucketBean;

import app.toast.Alerts;

import app.manager.ServiceLocator;

import resource.ClickGuard;

public class PosterSizeBucketItemCell extends ItemCell<PosterSizeBucketBean, PosterSizeBucketItemCell.ViewHolder> implements CustomRecyclerView.OnLoadListener {

    public static class BucketAdapter extends SimpleRecyclerAdapter<PosterSizeBean, PosterSizeItemCell.ViewHolder>{

        /**
         * One cell instance creates and binds every row of this adapter, so all rows use the same
         * layout and no per-row state is kept here.
         */
        private final PosterSizeItemCell cell=new  PosterSizeItemCell<>();
        @Override
        public void onBindViewHolder(@NonNull PosterSizeItemCell.ViewHolder holder, int position) {
            cell.onBindViewHolder(holder,getItem(position),position);
        }

        @NonNull
        @Override
        public PosterSizeItemCell.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return cell.onCreateViewHolder(parent);
        }
    }

    public static class ViewHolder extends ItemCell.ViewHolder {

        CustomRecyclerView recycler;
        public TextView title;
        public View more;

        /**
         * The title, bold style and hidden more-view are set once per holder, so binding only
         * swaps list data. Each holder owns its own BucketAdapter.
         */
        public ViewHolder(View view) {
            super(view);
            more=view.findViewById(R.id.more);
            title=view.findViewById(R.id.title);
            title.getPaint().setFakeBoldText(true);
            recycler=view.findViewById(R.id.recycler);
            recycler.setLayoutManager(new CellLinearLayoutManager(recycler.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recycler.setAdapter(new BucketAdapter());
            more.setVisibility(View.GONE);
            title.setText(R.string.string_create_from_scratch);
        }


    }

    /**
     * Starts from the view's parent, so the view itself never matches. Returns the nearest
     * CustomRecyclerView ancestor, or null if there is none.
     */
    private CustomRecyclerView getParentRecyclerView(View view){
        ViewParent parent=view.getParent();
        while (parent!=null){
            if(parent instanceof CustomRecyclerView){
                return (CustomRecyclerView)parent;
            }
            parent=parent.getParent();
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewHolder holder=new ViewHolder(inflate(parent, R.layout.cell_item_bucket_recycler_view));
        holder.recycler.setOnItemClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, PosterSizeBucketBean bean, int position) {
        ((BucketAdapter)holder.recycler.getAdapter()).setDatas(bean.getDatas());
    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        if(ServiceLocator.get(ClickGuard.class).isFastClick("poster_size_bucket")){
            return;
        }
        CustomRecyclerView bucketRecyclerView=getParentRecyclerView(recyclerView);
        CustomRecyclerView.OnLoadListener listener=bucketRecyclerView==null?null:bucketRecyclerView.getOnItemClickListener();
        // A PosterBucketItemCell listener is skipped, so that case ends in the error alert just
        // like a missing outer list or listener. Forwarded taps keep the inner list and the
        // position within this row's sizes.
        if(listener!=null && !(listener instanceof PosterBucketItemCell)){
            listener.onItemClick(recyclerView,view,holder,position,x,y);
            return;
        }
        Alerts.showErrorRes(null,R.string.string_msg_error_resource_picker, R.string.string_hint);
    }
}
