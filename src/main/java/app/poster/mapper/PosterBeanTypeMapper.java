/*
 * Resolves an integer type code to the BaseBean subclass that models it, through one switch of
 * constant cases, and returns null for any code it does not list. Several codes (32, 33, 51, 70 to
 * 77, 101, 106) also appear in PosterItemCellTypeMapper, so one code can resolve to both a bean
 * class here and a cell class there. Some of these shared codes pair differently named classes: 61
 * gives ImageBeanEx here but ElementSelectItemCell there.
 */
package app.poster.mapper;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.xinyu.module.bean.ElementBean;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.module.bean.app.PosterBucketBean;
import cn.quavatro.xinyu.module.bean.app.PosterContributeBean;
import cn.quavatro.xinyu.module.bean.common.HeaderAlertHintBean;
import cn.quavatro.xinyu.module.bean.common.ImageDataBean;
import cn.quavatro.xinyu.module.bean.common.ImageHintBean;
import cn.quavatro.xinyu.module.bean.drawing.image.ImageBeanEx;
import cn.quavatro.xinyu.module.bean.poster.PosterFeedBean;
import cn.quavatro.xinyu.module.bean.poster.PosterFeedDateBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceCommonShapeBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceFontBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceLayerBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceMaskingBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceSVGBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceTextureBean;
import cn.quavatro.xinyu.module.bean.wenan.WenanBean;

import app.util.Resolver;

/**
 * Holds no state, so one instance can serve any number of lookups.
 */
public class PosterBeanTypeMapper implements Resolver<Integer, Class<? extends BaseBean>> {

    /**
     * The type is a boxed Integer. Switching on it unboxes the value, so a null argument throws
     * NullPointerException rather than reaching the default branch.
     */
    @Override
    public Class<? extends BaseBean> get(Integer type) {

        switch (type) {
            case 32: {
                return HeaderAlertHintBean.class;
            }
            case 33: {
                return ImageHintBean.class;
            }
            case 201: {
                return PosterFeedBean.class;
            }
            case 202: {
                return PosterFeedDateBean.class;
            }
            case 105: {
                return PosterBucketBean.class;
            }
            case 106: {
                return PosterContributeBean.class;
            }
            // Cases are not in numeric order. Each label is a distinct constant, so their order
            // has no effect on which class is returned.
            case 61: {
                return ImageBeanEx.class;
            }
            case 51: {
                return WenanBean.class;
            }
            case 70: {
                return ResourceFontBean.class;
            }
            case 71: {
                return ResourceImageBean.class;
            }
            case 72: {
                return ResourceSVGBean.class;
            }
            case 73: {
                return ResourceMaskingBean.class;
            }
            case 74: {
                return ResourceTextureBean.class;
            }
            case 75: {
                return ResourceLayerBean.class;
            }
            case 76: {
                return ImageDataBean.class;
            }
            case 77: {
                return ResourceCommonShapeBean.class;
            }
            case 100: {
                return PosterSource.class;
            }
            case 101: {
                return PosterBean.class;
            }
            case 102: {
                return ElementBean.class;
            }
            // Any code not listed above, for example 34 or 1001, ends here with null. Callers must
            // check the result before using it as a class.
            default: {
                return null;
            }

        }
    }
}
