/*
 * Configures the producer card pager: it derives a template id from the page arguments, builds the
 * adapter with it, and sets the pager's transformer and offscreen limit. After each load it hands
 * the data to the parent class and, once per holder, tells its host to show a guide when a next
 * load yields data.
 */
package cn.quavatro.xinyu.module.plugin.producer.page.holder;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import cn.quavatro.xinyu.module.plugin.producer.page.adapter.ProducerPosterCardAdapter;
import cn.quavatro.xinyu.ui.holder.poster.CardPagerViewHolder;
import cn.quavatro.xinyu.ui.holder.poster.transformer.PosterCustomTransformer2;

import java.util.List;

import app.ui.host.ViewHost;
import app.presenter.DataPresenter;

public class ProducerCardPagerViewHolder extends CardPagerViewHolder<ProducerPosterCardAdapter> {
    /**
     * Set in createAdapter; the poster page reads it to build its request.
     */
    public long templateId;
    /**
     * Becomes true after the first non-empty next load and is never reset.
     */
    public boolean guideShown = false;

    public ProducerCardPagerViewHolder(ViewHost host, DataPresenter presenter, Bundle data) {
        super(host, presenter, data);
    }

    @Override
    public ProducerPosterCardAdapter createAdapter(Bundle data) {
        // A missing bundle or id gives 0, which the next check replaces; id 0 or -3 becomes 2,
        // while id 7 stays 7.
        this.templateId = data != null ? data.getLong("id", 0) : 0;
        // Fall back to template bucket 2 when no valid id is given
        if (templateId < 1) {
            templateId = 2;
        }
        return new ProducerPosterCardAdapter(templateId);
    }

    @Override
    public void setupViewPager(ViewPager2 cardPager, ProducerPosterCardAdapter adapter) {
        cardPager.setPageTransformer(new PosterCustomTransformer2());
        // Keeps three pages built on each side of the current one, so neighbouring cards are ready
        // when swiped.
        cardPager.setOffscreenPageLimit(3);
    }

    public long getTemplateId() {
        return templateId;
    }

    @Override
    public void onDataLoaded(String action, boolean next, boolean asNew, List prepend, List data) {
        super.onDataLoaded(action, next, asNew, prepend, data);
        // Show the guide once, after the first non-empty result
        if (next && !guideShown) {
            if (data != null && data.size() > 0) {
                guideShown = true;
                // The host gets only the action name, with no sender or data.
                getHost().onViewAction(null, "guide_view", null);
            }
        }
    }
}
