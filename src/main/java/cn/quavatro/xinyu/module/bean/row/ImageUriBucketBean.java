/*
 * Row bucket of wrapped ResourceUriBean entries, so each item carries an address, an optional
 * thumbnail, and the vip and free flags; both constructors only forward to the parent.
 */
package cn.quavatro.xinyu.module.bean.row;

import cn.quavatro.xinyu.module.bean.resource.ResourceUriBean;
import cn.quavatro.xinyu.module.bean.resource.ResourceWrapBean;

import java.util.ArrayList;

public class ImageUriBucketBean extends RowBucketBean<ResourceUriBean> {

    public ImageUriBucketBean(){

    }

    public ImageUriBucketBean(String title, ArrayList<ResourceWrapBean<ResourceUriBean>> datas){
        super(title, datas);
    }
}
