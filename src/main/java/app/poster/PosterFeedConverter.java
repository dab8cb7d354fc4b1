/*
 * Maps a feed entry to a poster source: a random subject for the feed's sid from UserDataHelper,
 * or else the feed's template id as a "tid" source.
 */
package app.poster;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.poster.PosterFeedBean;



import app.config2.UserDataHelper;
import app.resources.AppContext;

public class PosterFeedConverter implements Function<PosterFeedBean, PosterSource> {

    @Override
    public PosterSource apply(@NonNull PosterFeedBean feed) throws Exception {
        PosterSource source = UserDataHelper.getInstance().getRandomSubject(feed.getSid());
        if (null == source) {
            // Template ids below 1 are rejected, so a feed without a subject match needs a
            // positive tid.
            if (feed.getTid() < 1) {
                throw new Exception(AppContext.getContext().getString(R.string.string_msg_feed_subject_default_template_error));
            }
            source = new PosterSource("tid", feed.getTid());
        }
        return source;
    }


}
