/*
 * Row bucket of wrapped Integer payloads; it only fixes the type parameter and passes the title
 * and list to RowBucketBean.
 */
package cn.quavatro.xinyu.module.bean.row;

import cn.quavatro.xinyu.module.bean.resource.ResourceWrapBean;

import java.util.ArrayList;

public class ColorBucketBean extends RowBucketBean<Integer> {

    public ColorBucketBean(){

    }

    public ColorBucketBean(String title, ArrayList<ResourceWrapBean<Integer>> datas){
        super(title, datas);
    }
}
