/*
 * Adapter for PosterFeedBean items that shows each feed entry as a poster card with one fixed
 * default ratio. Its drawing source converts the feed bean, loads the cached drawing and then
 * applies a DrawingDataProcessor built from that poster's own style parameters, all on the io
 * scheduler.
 */
package cn.quavatro.xinyu.ui.adapter;

import androidx.annotation.NonNull;

import cn.quavatro.xinyu.module.bean.drawing.DrawingDataBean;
import cn.quavatro.xinyu.module.bean.poster.PosterFeedBean;

import app.poster.CachedDrawingLoader;
import app.poster.DrawingDataProcessor;
import app.poster.PosterFeedConverter;

import resource.ResourceGroups;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class PosterFeedCardAdapter extends PosterCardAdapter<PosterFeedBean, PosterCardAdapter.ViewHolder> {

    public final PosterFeedConverter sourceMapper;
    public final CachedDrawingLoader feedMapper;
    public PosterFeedCardAdapter() {
        super();
        this.sourceMapper = new PosterFeedConverter();
        this.feedMapper = new CachedDrawingLoader();
    }

    @Override
    public void bindCard(@NonNull ViewHolder holder, PosterFeedBean poster, int position) {
        // 0.5625 equals 9 divided by 16 and is applied to every card whatever the feed item holds.
        if (holder.drawingView != null) holder.drawingView.setDefaultRatio(0.5625f);
    }

    @NonNull
    @Override
    public Observable<DrawingDataBean> createDrawingSource(PosterFeedBean poster) {
        // The processor is built per call from poster.getParams(), so each poster's style map
        // affects only its own card, unlike the single shared processor in the filler adapter.
        return Observable.just(poster)
                .subscribeOn(Schedulers.io())
                .map(sourceMapper).map(feedMapper).map(new DrawingDataProcessor(new ResourceGroups().setStyleMap(poster.getParams())));
    }

}
