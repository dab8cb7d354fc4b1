/*
 * Maps an integer type key to the bean class built for it: keys 10 and 20 each select a class, and
 * any other key yields null.
 */
package app.mapping;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.core.bean.banner.BannerBean;
import cn.quavatro.core.bean.common.ImageBean;

import app.util.Resolver;

/**
 * 数据对象映射关系
 */
public class BeanClassMapper implements Resolver<Integer, Class<? extends BaseBean>> {

    @Override
    public Class<? extends BaseBean> get(Integer key) {
        switch (key){
            case 10:return ImageBean.class;
            case 20:return BannerBean.class;
        }
        return null;
    }
}
