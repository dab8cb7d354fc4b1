/*
 * Row bucket with wrapped String payloads; it only fixes the type parameter and passes the title
 * and list to RowBucketBean.
 */
package cn.quavatro.xinyu.module.bean.row;

import cn.quavatro.xinyu.module.bean.resource.ResourceWrapBean;

import java.util.ArrayList;

public class TextureBucketBean extends RowBucketBean<String> {
    public TextureBucketBean(){

    }

    public TextureBucketBean(String title, ArrayList<ResourceWrapBean<String>> datas){
        super(title, datas);
    }
}
