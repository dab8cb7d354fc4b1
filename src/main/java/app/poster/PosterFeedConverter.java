package app.poster;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.poster.PosterFeedBean;

import zn.o;

import vn.f_2;

import app.config2.UserDataHelper;
import base.AppContext;

public class PosterFeedConverter implements o<PosterFeedBean, PosterSource> {

    @Override
    public PosterSource apply(@f_2 PosterFeedBean feed) throws Exception {
        PosterSource source = UserDataHelper.getInstance().getRandomSubject(feed.getSid());
        if (null == source) {
            if (feed.getTid() < 1) {
                throw new Exception(AppContext.getContext().getString(R.string.string_msg_feed_subject_default_template_error));
            }
            source = new PosterSource("tid", feed.getTid());
        }
        return source;
    }


}
