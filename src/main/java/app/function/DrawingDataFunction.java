package app.function;

import cn.quavatro.xinyu.module.bean.drawing.DrawingDataBean;

import design.Design;

import zn.o;

import vn.f_2;

/**
 * 提取草稿内的design数据
 */
public class DrawingDataFunction implements o<DrawingDataBean, Design> {
    @Override
    public Design apply(@f_2 DrawingDataBean data) throws Exception {
        // A null draft throws NullPointerException here. The design is passed on without checks.
        return data.getData();
    }
}
