/*
 * Binds poster items to recycler cells that each hold a drawing view, and loads each cell's
 * drawing data asynchronously through an RxJava Observable that subclasses supply.
 * onBindViewHolder first runs the subclass hook bindCard, then tags the drawing view with its
 * position and hands it the shared touch listener, then asks the holder to subscribe to
 * createDrawingSource for that item. The ViewHolder is itself the Observer: it keeps the
 * disposable from onSubscribe and loads each emitted bean into the drawing view's layer manager on
 * the main thread. It also toggles the progress and error views on error or completion.
 * onViewRecycled clears the layers and disposes the subscription, so a pending result cannot reach
 * a reused cell.
 */
package cn.quavatro.xinyu.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.drawing.DrawingExtendView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.drawing.DrawingDataBean;

import app.drawing2.LayerListener;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

public abstract class PosterCardAdapter<T,VH extends PosterCardAdapter.ViewHolder> extends SimpleRecyclerAdapter<T, VH> {

    /**
     * Shared by every bound cell, set through setTouchListener and nulled in destroy; cells bound
     * before a change keep the old listener until they are bound again.
     */
    public LayerListener touchListener;

    @NonNull
    public abstract Observable<DrawingDataBean> createDrawingSource(T poster);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Always builds the base ViewHolder and casts it to VH, so VH must be
        // PosterCardAdapter.ViewHolder itself, as both subclasses declare.
        return (VH) new ViewHolder(getLayoutInflater(parent).inflate(R.layout.cell_item_card_drawing_extend_view,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        T poster = getItem(position);
        // bindCard runs before load, so subclass setup such as the default ratio is in place
        // before any data arrives.
        bindCard(holder,poster, position);
        if(holder.drawingView!=null){
            // Position 3 gives the tag "card_drawing_3"; onViewRecycled resets the tag to null.
            holder.drawingView.setTag("card_drawing_"+position);
            holder.drawingView.setLayerTouchListener(this.touchListener);
        }
        // Each bind creates a fresh Observable; load disposes any earlier subscription before it
        // subscribes.
        holder.load(createDrawingSource(poster));
    }

    /**
     * Empty hook that subclasses override; it is called on every bind, before the drawing source
     * is loaded.
     */
    public void bindCard(@NonNull VH holder,T poster,int position){

    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        if(holder.drawingView!=null){
            holder.drawingView.setTag(null);
            // Clearing the layers keeps a recycled cell from showing the previous poster while its
            // next source loads.
            holder.drawingView.getLayerManager().clear();
        }
        // Disposing stops a pending source from delivering into this holder once it is reused.
        holder.disposeSubscription();
    }

    @Override
    public void destroy() {
        touchListener=null;
        super.destroy();
    }

    public void setTouchListener(LayerListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Builds a new source for the item, separate from any subscription a cell already holds.
     */
    public Observable<DrawingDataBean> getDrawingSource(int position){
        return createDrawingSource(getItem(position));
    }

    /**
     * errorView is not looked up in the constructor; showError finds it or inflates it lazily.
     * source keeps the last Observable so the retry button can subscribe to it again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements Observer<DrawingDataBean>, View.OnClickListener {
        public DrawingExtendView drawingView;
        public View progressView,errorView;
        public Disposable disposable;
        public DrawingDataBean data;
        public Observable<DrawingDataBean> source;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            drawingView =itemView.findViewById(R.id.drawing);
            progressView=itemView.findViewById(R.id.progress);
        }

        public DrawingExtendView getDrawingView() {
            return drawingView;
        }

        public DrawingDataBean getData() {
            return data;
        }

        /**
         * Clears data and disposes the previous subscription before subscribing, so binding again
         * or retrying never leaves two subscriptions feeding one cell. Results are moved to the
         * main thread because onNext touches views; the upstream thread is chosen by the source
         * itself.
         */
        public void load(@NonNull Observable<DrawingDataBean> source){
            data=null;
            this.source=source;
            disposeSubscription();
            if(progressView!=null)progressView.setVisibility(View.VISIBLE);
            if(errorView!=null)errorView.setVisibility(View.GONE);
            source.observeOn(AndroidSchedulers.mainThread()).subscribe(this);
        }

        @Override
        public void onNext(@io.reactivex.rxjava3.annotations.NonNull DrawingDataBean data) {
            if(drawingView!=null){
                drawingView.getLayerManager().load(data.getData());
                drawingView.setVIPMarkVisible(data.isVip());
                this.data=data;
                // The payload is nulled after the layer manager has loaded it, so data keeps the
                // bean and its VIP flag but not the layer data. When drawingView is null, data is
                // not stored at all.
                data.setData(null);
            }
        }

        @Override
        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable disposable) {
            this.disposable =disposable;
        }

        /**
         * A second call finds disposable null and does nothing.
         */
        public void disposeSubscription() {
            if (disposable != null) {
                if (!disposable.isDisposed()) disposable.dispose();
                disposable = null;
            }
        }

        public void setRatio(float ratio) {
            if (drawingView != null) drawingView.setDefaultRatio(ratio);
        }

        /**
         * Reuses an error layout already attached to the drawing view under the tag
         * "error_layout"; otherwise it inflates one, wires its retry button to this holder and
         * adds it at full size. A null or empty message shows the default design-load error
         * string.
         */
        public void showError(String message){
            if(drawingView==null)return;
            if(errorView==null){
                errorView=drawingView.findViewWithTag("error_layout");
            }
            if(errorView==null){
                errorView= LayoutInflater.from(drawingView.getContext()).inflate(R.layout.status_mini_common_view_page,drawingView,false);
                errorView.setTag("error_layout");

                ((ImageView)errorView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_status_error);
                TextView button=errorView.findViewById(R.id.button);
                button.setText(R.string.string_retry);
                button.setOnClickListener(this);
                drawingView.addView(errorView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            }
            TextView text= errorView.findViewById(R.id.text);
            if(message!=null && !message.isEmpty()){
                text.setText(message);
            } else {
                text.setText(R.string.string_status_title_load_design_error);
            }
            errorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
            // Hides progress, shows the default error and drops data and the disposable, but
            // leaves source set so the retry button can reload it.
            if(progressView!=null)progressView.setVisibility(View.GONE);
            showError(null);
            data=null;
            disposable =null;
        }

        @Override
        public void onComplete() {
            if(progressView!=null)progressView.setVisibility(View.GONE);
            disposable =null;

            // The error layout is removed and forgotten rather than hidden, so the next failure
            // looks it up or inflates it again.
            if(drawingView!=null && errorView!=null){
                drawingView.removeView(errorView);
                errorView=null;
            }
        }

        // Retry button of the error layout reloads the last source
        @Override
        public void onClick(View v) {
            if(source!=null){
                load(source);
            }
        }
    }

}
