/*
 * Describes a font by display name, key, unicode string and a loaded flag. Identity rests only on
 * the key. hashCode uses getKey, which turns a null key into "". equals accepts another FontBean
 * with the same key, or a String equal to the raw key.
 */
package cn.quavatro.drawing.board.bean.params;

import android.text.TextUtils;

import java.io.Serializable;

public class FontBean implements Serializable  {

    private static final long serialVersionUID = 6116234284163449865L;

    private String  name;
    private String  key;
    private boolean load;
    private String  unicode;

    public FontBean() {
    }

    public FontBean(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public FontBean(String name, String key, String unicode) {
        this.name = name;
        this.key = key;
        this.unicode = unicode;
    }

    public boolean isLoad() {
        return load;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        // Normalises a null key to "" so that hashCode and the FontBean branch of equals never
        // dereference null.
        return key==null?"":key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isValid(){
        return !TextUtils.isEmpty(key);
    }

    public String getUnicode() {
        return unicode;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument counts as equal only when this font's key is null or empty.
        if (o == null && TextUtils.isEmpty(key)){return true;}
        if (o instanceof String){
            // Compares against the raw field, so a null key never equals any String. In the
            // FontBean branch, null and "" keys match each other through getKey.
            return o.equals(key);
        }else if (o instanceof FontBean){
            return ((FontBean) o).getKey().equals(getKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}
