/*
 * Holds a canvas's state (a Design plus its source type, free and vip flags, icon count, md5 and a
 * string parameter map) under short JSON keys, and turns it back into a PosterSource through
 * source(). That method reads its id through getNumberParam, picking the parameter key by source
 * type. It copies the flags and md5 onto the result and takes the ratio from the Design's measured
 * size.
 */
package cn.quavatro.xinyu.module.bean.drawing;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.xinyu.module.bean.PosterSource;

import com.google.gson.annotations.SerializedName;

import app.drawing.design.Design;

import java.util.HashMap;

/**
 * 画布的数据对象
 */
public class DrawingDataBean extends BaseBean {

    /**
     * Pins the Java serialization identity of this bean so stored instances stay readable while
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 6494703395880139396L;
    @SerializedName("st")
    private String source_type;
    /**
     * Starts at -1 under every constructor here and changes only through setIndex.
     */
    private int index = -1;//选项的下标位置
    @SerializedName("f")
    private boolean free;
    @SerializedName("v")
    private boolean vip;
    @SerializedName("ic")
    private int  icon_count;
    @SerializedName("m")
    private  String md5;//md5值
    @SerializedName("p")
    private HashMap<String, String> params;
    @SerializedName("d")
    private Design data;

    public DrawingDataBean(){
        super();
    }
    public DrawingDataBean(String source_type){
        super();
        this.source_type = source_type;
    }

    /**
     * A null source leaves every field at its default: type and md5 null, both flags false, index
     * -1. Params and data are never taken from the source.
     */
    public DrawingDataBean(PosterSource source){
        if (source != null){
            this.source_type = source.getType();
            this.md5 = source.getMd5();
            this.free = source.isFree();
            this.vip = source.isVip();
        }
    }

    public Design getData() {
        return data;
    }

    public int getIcon_count() {
        return icon_count;
    }

    public int getIndex() {
        return index;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Returns the parsed value only when the key is present and its text parses as a long. A
     * missing map or key, a null value, or text such as "12a" all yield defaultValue, because the
     * parse exception is caught.
     */
    public long getNumberParam(String key,long defaultValue){
        if (params!=null && params.containsKey(key)){
            try {
                return Long.parseLong(params.get(key));
            }catch (Exception e){
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getSource_type() {
        return source_type;
    }

    /**
     * A present key returns its stored value even when that value is null; defaultValue is used
     * only when the map or the key is missing.
     */
    public String getStringParam(String key,String defaultValue){
        if (params!=null && params.containsKey(key)){
            return params.get(key);
        }
        return defaultValue;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isVip() {
        return vip;
    }

    public void setData(Design data) {
        this.data = data;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setIcon_count(int icon_count) {
        this.icon_count = icon_count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * Type tid, or a null type, uses the bean id. Element, contribute, works and recycle read
     * their id from the matching params key. Any other type, a missing param, or an id of 0 or
     * less under tid falls back to the empty source.
     */
    public PosterSource source(){
        PosterSource source;
        if ("tid".equals(source_type) || source_type ==null){
            if (getId() > 0){
                source = new PosterSource(source_type,getId());
            }else{
                source = PosterSource.source_by_empty();
            }
        }else if ("element".equals(source_type) && params !=null && params.containsKey("element_id")){
            source = new PosterSource(source_type,getNumberParam("element_id",0));
        }else if ("contribute".equals(source_type) && params !=null && params.containsKey("contribute_id")){
            source = new PosterSource(source_type,getNumberParam("contribute_id",0));
        }else if (("works".equals(source_type) || "recycle".equals(source_type)) && params !=null && params.containsKey("works_id")){
            source = new PosterSource(source_type,getNumberParam("works_id",0));
        }else{
            source = PosterSource.source_by_empty();
        }
        source.setVip(vip);
        source.setFree(free);
        source.setMd5(md5);
        // The ratio is width times 100 over height, so a 300 by 400 design gives 300*100/400 = 75;
        // without data no ratio is set.
        if (data != null){
            source.setRatio(data.getMeasureWidth() * 100 / data.getMeasureHeight());
        }
        return source;
    }
}
