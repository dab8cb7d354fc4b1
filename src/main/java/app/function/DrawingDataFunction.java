/*
 * Pulls the Design out of a draft bean, so an RxJava chain can move from the stored draft to the
 * drawing data it holds.
 */
package app.function;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import cn.quavatro.xinyu.module.bean.drawing.DrawingDataBean;

import app.drawing.design.Design;



/**
 * 提取草稿内的design数据
 */
public class DrawingDataFunction implements Function<DrawingDataBean, Design> {
    @Override
    public Design apply(@NonNull DrawingDataBean data) throws Exception {
        return data.getData();
    }
}
