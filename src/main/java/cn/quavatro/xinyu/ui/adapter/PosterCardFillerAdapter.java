/*
 * Adapter for PosterSource items whose drawing source runs each poster through a
 * CachedDrawingLoader and then a DrawingDataProcessor on the io scheduler. Both mappers are
 * created once and shared by every cell, so the processor's ResourceGroups setting applies to all
 * cards at once.
 */
package cn.quavatro.xinyu.ui.adapter;

import androidx.annotation.NonNull;

import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.drawing.DrawingDataBean;

import app.poster.CachedDrawingLoader;
import app.poster.DrawingDataProcessor;

import resource.ResourceGroups;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class PosterCardFillerAdapter extends PosterCardAdapter<PosterSource, PosterCardAdapter.ViewHolder> {

    public final CachedDrawingLoader sourceMapper;
    public final DrawingDataProcessor filler;
    public PosterCardFillerAdapter() {
        super();
        this.sourceMapper = new CachedDrawingLoader();
        this.filler = new DrawingDataProcessor();
    }

    public ResourceGroups getFillerConfig() {
        return filler.getProcessor();
    }

    public void setFillerConfig(ResourceGroups config) {
        filler.withProcessor(config);
        // Rebinds every cell, so each card reloads its drawing through the processor with the new
        // config.
        notifyDataSetChanged();
    }

    @Override
    public void bindCard(@NonNull ViewHolder holder, PosterSource poster, int position) {
        if(holder.drawingView!=null){
            // The poster ratio is divided by 100; a getRatio of 75 gives a default ratio of 0.75.
            holder.drawingView.setDefaultRatio(poster.getRatio()/100.0f);
        }
        // Runs before createDrawingSource in each bind, so the poster carries its position when
        // the mappers see it.
        poster.setIndex(position);
    }

    @NonNull
    @Override
    public Observable<DrawingDataBean> createDrawingSource(PosterSource poster) {
        // The map steps run only on subscription, and subscribeOn moves both of them onto the io
        // scheduler.
        return Observable.just(poster)
                .subscribeOn(Schedulers.io())
                .map(sourceMapper).map(filler);
    }

}
