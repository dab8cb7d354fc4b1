/*
 * RxJava mapping step that returns the Design held by the poster data.
 */
package app.poster;

import io.reactivex.rxjava3.functions.Function;
import cn.quavatro.xinyu.module.bean.PosterData;

import app.drawing.design.Design;

public class PosterDataExtractor implements Function<PosterData, Design> {

    @Override
    public Design apply(@io.reactivex.rxjava3.annotations.NonNull PosterData posterData) throws Exception {
        return posterData.data();
    }


}
