/*
 * Poster info paired with its loaded Design, where validity depends on the design and not on the
 * id.
 */
package cn.quavatro.xinyu.module.bean.poster;

import app.drawing.design.Design;

/**
 * 根据海报信息获取的海报数据
 */
public class PosterContentBean extends PosterInfoBean {

    private Design data;

    public PosterContentBean(){
        super();
    }
    public PosterContentBean(PosterInfoBean info,Design data){
        super();
        // Id, type and md5 are copied only from a non-null, valid info; otherwise they keep their
        // defaults, while data is stored either way.
        if (info!=null && info.isValid()){
            this.setId(info.getId());
            this.setType(info.getType());
            this.setMd5(info.getMd5());
        }
        this.data = data;
    }

    public Design getData() {
        return data;
    }

    @Override
    public boolean isValid() {
        return data !=null && data.isValid();
    }

    public void setData(Design data) {
        this.data = data;
    }
}
