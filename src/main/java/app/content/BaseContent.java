/*
 * Serializable base for shareable content holding a title; here isValid just needs a non-empty
 * title, and subclasses replace that rule.
 */
package app.content;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 基础内容
 */
public class BaseContent implements Serializable {

    /**
     * 标题
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
