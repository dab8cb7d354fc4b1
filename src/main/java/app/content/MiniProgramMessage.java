package app.content;

import android.text.TextUtils;

/**
 * 小程序分享内容: a link that opens a mini program page, with the web page url as fallback.
 */
public class MiniProgramMessage extends LinkContent {
    /**
     * 小程序原始id
     */
    private String name;
    /**
     * 小程序页面路径
     */
    private String path;
    /**
     * 小程序版本类型, a number as text
     */
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A mini program needs its id on top of a valid link.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && !TextUtils.isEmpty(name);
    }
}
