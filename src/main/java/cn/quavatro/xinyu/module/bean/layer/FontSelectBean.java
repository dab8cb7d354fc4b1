/*
 * Font choice in the layer menu, holding a name, a key, an optional unicode value and a load flag.
 * onEquals matches it by key against a string, a FontBean or another selection. get turns it into
 * a FontBean for the drawing board and returns null when no key is set.
 */
package cn.quavatro.xinyu.module.bean.layer;

import android.text.TextUtils;

import cn.quavatro.drawing.board.bean.params.FontBean;

public class FontSelectBean extends LayerMenuSelectBean {

    private String name;

    private String key;

    private String unicode;

    private boolean load;

    public FontSelectBean() {
    }


    public FontSelectBean(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public FontSelectBean(String name, String key, String unicode) {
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

    /**
     * Never returns null, so onEquals can call equals on another selection's key.
     */
    public String getKey() {
        return key == null ? "" : key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUnicode() {
        return unicode;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    @Override
    public boolean onEquals(Object obj) {
        // A null argument matches only when this key is null or empty. With a null key, the String
        // and FontSelectBean branches below return false, because equals is then asked about null.
        if (obj == null && TextUtils.isEmpty(key)) {
            return true;
        }
        if (obj instanceof String) {
            return obj.equals(key);
        }
        if (obj instanceof FontBean) {
            return ((FontBean) obj).getKey().equals(key);
        }
        if (obj instanceof FontSelectBean) {
            return ((FontSelectBean) obj).getKey().equals(key);
        }
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public FontBean get() {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        FontBean font = new FontBean();
        font.setName(this.name);
        font.setKey(key);
        font.setUnicode(unicode);
        font.setLoad(load);
        return font;
    }
}
