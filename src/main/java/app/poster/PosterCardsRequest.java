/*
 * RxJava function that holds a request type, id and cursor. The no-argument constructor fills them
 * with type "cards", id 0 and an empty cursor.
 */
package app.poster;

import io.reactivex.rxjava3.functions.Function;
import cn.quavatro.xinyu.module.bean.poster.PosterInfoBean;

import java.util.List;


public class PosterCardsRequest implements Function<String, List<PosterInfoBean>> {
    public final long id;
    public final String type;
    public final String cursor;


    public PosterCardsRequest() {
        this("cards", 0, "");
    }


    @Override
    public List<PosterInfoBean> apply(@io.reactivex.rxjava3.annotations.NonNull String s) throws Exception {
        return null;
    }

    /**
     * Parameters come in type, id, cursor order, which differs from the order of the field
     * declarations.
     */
    public PosterCardsRequest(String type, long id, String cursor) {
        this.type = type;
        this.id = id;
        this.cursor = cursor;
    }
}
