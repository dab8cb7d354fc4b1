package cn.quavatro.xinyu.module.bean.poster;

/**
 * A feed card that belongs to a day (list type 202); date is that day's timestamp, shown above
 * the card pager.
 */
public class PosterFeedDateBean extends PosterFeedBean {

    private static final long serialVersionUID = 1L;

    private long date;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
