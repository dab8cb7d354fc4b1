/*
 * Plain text content whose validity depends only on the text being non-empty, ignoring the
 * inherited title.
 */
package app.content;

import android.text.TextUtils;

/**
 * 文本
 */
public class TextContent extends BaseContent {

    private String text;

    public TextContent(String text) {
        this.text = text;
    }

    public TextContent() {
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(text);
    }

    public void setText(String text) {
        this.text = text;
    }
}
