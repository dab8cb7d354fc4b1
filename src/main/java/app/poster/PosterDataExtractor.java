package app.poster;

import cn.quavatro.xinyu.module.bean.PosterData;

import design.Design;
import zn.o;

public class PosterDataExtractor implements o<PosterData, Design> {

    @Override
    public Design apply(@vn.f_2 PosterData posterData) throws Exception {
        // Unwraps the Design carried by the poster data.
        return posterData.data();
    }


}
