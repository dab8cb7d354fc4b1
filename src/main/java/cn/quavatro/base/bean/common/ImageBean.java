/*
 * Describes an image by icon, link URL, height and width. A size of -1 means it was not given.
 * Objects are built through the constructors or parsed from JSON by get, and are valid only when
 * an icon is present.
 */
package cn.quavatro.base.bean.common;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBean extends BaseBean {

    private String icon;
    private String url;
    /**
     * Stays -1 in the constructors without a size, and when the JSON has no "h" or "w" key.
     */
    private int h = -1;
    private int w = -1;

    public ImageBean() {

    }

    public ImageBean(String icon) {
        this.icon = icon;
    }

    /**
     * Takes height before width, the reverse of the order in the JSON keys that get reads.
     */
    public ImageBean(String icon, int h, int w) {
        this.icon = icon;
        this.h = h;
        this.w = w;
    }

    public ImageBean(String icon, String url, int h, int w) {
        this.icon = icon;
        this.url = url;
        this.h = h;
        this.w = w;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(this.icon);
    }


    /**
     * Missing keys become "" or -1. For example, {"icon":"a.png","w":100} gives url "", w 100 and
     * h -1. Malformed JSON is caught and returns a bean with a null icon, which is invalid.
     */
    public static ImageBean get(String json) {
        ImageBean ib = new ImageBean();
        try {
            JSONObject jo = new JSONObject(json);
            ib.setIcon(jo.optString("icon", ""));
            ib.setUrl(jo.optString("url", ""));
            ib.setW(jo.optInt("w", -1));
            ib.setH(jo.optInt("h", -1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ib;
    }
}
