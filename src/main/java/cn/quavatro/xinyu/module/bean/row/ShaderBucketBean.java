/*
 * Row bucket whose wrapped payloads are FillSource values; it adds nothing beyond fixing that type
 * and forwarding the title and list to the parent constructor.
 */
package cn.quavatro.xinyu.module.bean.row;

import cn.quavatro.xinyu.module.bean.resource.ResourceWrapBean;

import app.attr.FillSource;

import java.util.ArrayList;

public class ShaderBucketBean extends RowBucketBean<FillSource> {

    public ShaderBucketBean(){

    }

    public ShaderBucketBean(String title, ArrayList<ResourceWrapBean<FillSource>> datas){
        super(title, datas);
    }
}
