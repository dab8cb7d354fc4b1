/*
 * Maps integer keys to the app's bean classes and hands any other key to the base factory. Keys
 * 51, 52, 55, 61, 101 and 102 are the same numbers AppItemCellFactory maps to cells, so one key
 * ties a bean type to the cell that renders it.
 */
package cn.quavatro.xinyu.module.bean;

import cn.quavatro.base.factory.BeanFactory;
import cn.quavatro.xinyu.module.bean.drawing.EditHistoryBean;
import cn.quavatro.xinyu.module.bean.drawing.TemplateBean;
import cn.quavatro.xinyu.module.bean.layer.FontSelectBean;
import cn.quavatro.xinyu.module.bean.layer.ShadeBean;
import cn.quavatro.xinyu.module.bean.layer.ShapeBean;
import cn.quavatro.xinyu.module.bean.layer.StickerBean;

public class AppBeanFactory extends BeanFactory {

    @Override
    public Class getUserCls(int key) {
        switch (key) {
            case 51:
                return ShadeBean.class;
            case 52:
                return ShapeBean.class;
            case 55:
                return StickerBean.class;
            case 61:
                return FontSelectBean.class;
            case 101:
                return TemplateBean.class;
            case 102:
                return EditHistoryBean.class;
            default:
                return super.getUserCls(key);
        }
    }
}
