/*
 * Shape option for the layer menu that resolves to an image address. An http url takes precedence;
 * otherwise the key becomes an svg under the static resource host. getUri and onEquals derive the
 * same path, so equality holds against a string, a Uri or another shape that names that resource.
 */
package cn.quavatro.xinyu.module.bean.layer;

import android.net.Uri;
import android.text.TextUtils;

import cn.quavatro.drawing.board.utils.Constant;

public class ShapeBean extends LayerMenuSelectBean {

    private String key;
    private String url;

    public ShapeBean() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Uri getUri() {
        String path;
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            path = this.url;
        } else if (!TextUtils.isEmpty(key)) {
            // Example: key "a" gives the resource host followed by "shape/a.svg".
            path = Constant.getStaticResourceHost() + "shape/" + key + ".svg";
        } else {
            path = "";
        }
        return TextUtils.isEmpty(path) ? null : Uri.parse(path);
    }

    @Override
    public boolean onEquals(Object obj) {
        String path;
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            path = this.url;
        } else if (TextUtils.isEmpty(key)) {
            path = "";
        } else {
            path = Constant.getStaticResourceHost() + "shape/" + key + ".svg";
        }
        // A bean without url or key matches null and also matches any other such bean, since each
        // side resolves to an empty path.
        if (obj == null && TextUtils.isEmpty(path)) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof String) {
            return obj.equals(path);
        }
        if (obj instanceof Uri) {
            return obj.toString().equals(path);
        }
        if (obj instanceof ShapeBean) {
            ShapeBean that = (ShapeBean) obj;
            return path.equals(that.getUri() == null ? "" : that.getUri().toString());
        }
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
