/*
 * Maps an integer type to a bean class by trying the fixed core mapping first and then getUserCls.
 * Because getUserCls returns null here, any type other than 20 or 10 yields null.
 */
package cn.quavatro.base.factory;

import cn.quavatro.base.bean.banner.BannerBean;
import cn.quavatro.base.bean.common.ImageBean;

public class BeanFactory{

    public Class get(int type){
        Class cls = getCoreCls(type);
        if (cls == null){
            cls = getUserCls(type);
        }
        return cls;
    }
    /**
     * 核心处理
     */
    public Class getCoreCls(int type){
        switch (type){
            case 20:
                return BannerBean.class;
            case 10:
                return ImageBean.class;
            default:
                break;
        }
        return null;
    }
    /**
     * 项目处理
     */
    public Class getUserCls(int type){
        return null;
    }
}
