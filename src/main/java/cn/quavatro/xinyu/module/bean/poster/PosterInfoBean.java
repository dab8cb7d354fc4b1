/*
 * Identifies a poster by id, type and md5, and bases equality and hashing on the info key, which
 * is the type, an underscore and the id.
 */
package cn.quavatro.xinyu.module.bean.poster;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class PosterInfoBean extends BaseBean {

    @SerializedName("type")
    private String type;
    @SerializedName("md5")
    private String md5;

    public PosterInfoBean() {
        super();
    }

    public PosterInfoBean(long id, String type, String md5) {
        super();
        this.setId(id);
        this.type = type;
        this.md5 = md5;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (obj instanceof String){
            // A String argument is compared with the info key, so a bean of type tid and id 12
            // equals "tid_12".
            return obj.equals(this.getInfoKey());
        }
        if (obj instanceof PosterInfoBean) {
            PosterInfoBean that = (PosterInfoBean) obj;
            return that.getInfoKey().equals(this.getInfoKey());
        } else {
            return false;
        }
    }

    public String getInfoKey(){
        // Goes through getType, so a null or empty type yields "tid", giving for example "tid_7"
        // for id 7.
        return getType() + "_" + getId();
    }

    public String getMd5() {
        return md5;
    }

    public String getType() {
        // Writes the default back into the field, so later calls return "tid" without repeating
        // the check.
        if (this.type == null || this.type.isEmpty()){
            this.type = "tid";
        }
        return this.type;
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares, so beans with equal keys hash alike.
        return Arrays.hashCode(new String[]{getInfoKey()});
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setType(String type) {
        this.type = type;
    }
}
