/*
 * Image resource cell that keeps the base behaviour but opts out of ratio-based sizing.
 */
package cn.quavatro.xinyu.module.cell.resource;

import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;

public class ResourceThumbItemCell extends BaseResourceImageItemCell<ResourceImageBean> {
    @Override
    public boolean isUseRatio() {
        return false;
    }
}
