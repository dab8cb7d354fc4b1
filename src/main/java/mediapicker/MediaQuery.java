/*
 * Serializable picker request holding a query condition, a folder name, preselected entities, a
 * selection limit and optional extra headers. Constructors set the core fields. Headers are
 * replaced whole through headers(...) or appended one at a time through addHeader, and both return
 * this for chaining. isValid only checks that a query was given.
 */
package mediapicker;

import java.io.Serializable;
import java.util.ArrayList;

import app.model.media.MediaEntity;

/**
 * <b>class: </b> MediaQuery<br>
 * <b> description: </b> 媒体查询对象，控制查询
 * <li><p>{@linkplain #selects} 默认已选中的数据</p>
 * <li><p>{@linkplain #query} 查询条件，若该值为null，则查询无效</p>
 * <li><p>{@linkplain #bucket_name} 目录名称</p>
 * <li><p>{@linkplain #max} 最大可选数量，取绝对值使用，大于1表示可以多选</p>
 */
public class MediaQuery implements Serializable{

    protected String query;            // 查询条件
    protected String bucket_name;      // 目录名称
    protected ArrayList<MediaEntity> selects;  // 默认已选中对象
    /**
     * The sign matters: max() returns its absolute value, while isFullSelect() compares the raw
     * value with 1.
     */
    protected int max;                 // 允许选择数量，大于1表示可以多选
    protected ArrayList<Serializable> headers; // 附加报头

    private static final long serialVersionUID = 3347805257717757621L;
    public MediaQuery() {}

    public MediaQuery(int max, String query, ArrayList<MediaEntity> selects){
        this.max = max;
        this.query = query;
        this.selects = selects;
    }
    public MediaQuery(int max, String query,  ArrayList<MediaEntity> selects,String bucketName){
        this.max = max;
        this.query = query;
        this.bucket_name = bucketName;
        this.selects = selects;
    }

    public MediaQuery headers(ArrayList<Serializable> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * 增加附加报头，忽略null
     *
     * @param serializable 一个可序列化对像
     * @return 当前对象
     */
    public MediaQuery addHeader(Serializable serializable) {
        if (serializable != null) {
            // The list is created only when the first non-null header arrives, so headers() stays
            // null until something is added.
            if (this.headers == null) this.headers = new ArrayList<>();
            this.headers.add(serializable);
        }
        return this;
    }

    public String bucket_name() {
        return bucket_name;
    }

    public String query() {
        return query;
    }
    public ArrayList<MediaEntity> selects(){return selects;}
    public int max(){return Math.abs(max);}
    /**
     * Reads the raw field, so -3 means single selection here although max() reports 3; 0 and 1
     * also mean single selection.
     */
    public boolean isFullSelect(){return this.max > 1;}

    public ArrayList<Serializable> headers() {
        return headers;
    }

    public boolean isValid(){return query !=null;}
}
