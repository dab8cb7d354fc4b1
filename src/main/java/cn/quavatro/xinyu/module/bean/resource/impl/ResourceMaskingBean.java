/*
 * Mask resource entry with no fields of its own; its id constructor only sets the inherited id
 * through setId.
 */
package cn.quavatro.xinyu.module.bean.resource.impl;

import cn.quavatro.xinyu.module.bean.resource.ResourceBean;

public class ResourceMaskingBean extends ResourceBean {

    private static final long serialVersionUID = 892098342342781617L;


    public ResourceMaskingBean() {
    }

    public ResourceMaskingBean(long id){
        setId(id);
    }

}
