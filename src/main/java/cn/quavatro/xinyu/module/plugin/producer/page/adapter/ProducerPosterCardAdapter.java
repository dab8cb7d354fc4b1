/*
 * Binds producer poster cards in a pager and turns each PosterSource into drawing data off the
 * main thread. Each source goes first through a CachedDrawingLoader and then through a
 * DrawingDataProducer built for the template id given to the constructor.
 */
package cn.quavatro.xinyu.module.plugin.producer.page.adapter;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.drawing.DrawingDataBean;
import cn.quavatro.xinyu.ui.adapter.PosterCardAdapter;

import app.drawing.producer.DrawingDataProducer;
import app.poster.CachedDrawingLoader;

public class ProducerPosterCardAdapter extends PosterCardAdapter<PosterSource, PosterCardAdapter.ViewHolder> {

    /**
     * Applied as the second mapping step, after drawingMapper.
     */
    public final DrawingDataProducer drawingLoader;
    public final CachedDrawingLoader drawingMapper;

    public ProducerPosterCardAdapter(long id) {
        this.drawingMapper = new CachedDrawingLoader();
        this.drawingLoader = new DrawingDataProducer(id);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater(parent).inflate(R.layout.plugin_producer_item_cell_card_drawing_view, parent, false));
    }

    @Override
    public void bindCard(@NonNull ViewHolder holder, PosterSource posterSource, int position) {
        // 9 / 16f is 0.5625; the float literal keeps this from being integer division, which would
        // give 0.
        holder.setRatio(9 / 16f);
        // The source records its adapter position each time it is bound.
        posterSource.setIndex(position);
    }

    @NonNull
    @Override
    public Observable<DrawingDataBean> createDrawingSource(PosterSource posterSource) {
        // Work starts on the io scheduler, so both map steps run there; subscribers must switch
        // threads before touching views.
        return Observable.just(posterSource).subscribeOn(Schedulers.io()).map(drawingMapper).map(drawingLoader);
    }

}
