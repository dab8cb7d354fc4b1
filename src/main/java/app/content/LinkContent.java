/*
 * Link content made of a title, description, cover image and target url. The full constructor
 * always builds a cover MediaResource, even when its uri and path are both null, while the no-arg
 * constructor leaves the cover null; the image getters handle both cases. Valid means a non-empty
 * title and a non-empty url.
 */
package app.content;

import android.text.TextUtils;

/**
 * 链接内容
 */
public class LinkContent extends BaseContent {

    /**
     * 封面图
     */
    private MediaResource image;
    /**
     * 链接描述
     */
    private String description;
    /**
     * 扩展链接
     */
    private String url;

    public LinkContent(String title, String description, String imagePath, String imageUri, String url) {
        setTitle(title);
        this.url = url;
        this.description = description;
        this.image = new MediaResource(imageUri, imagePath);
    }

    public LinkContent() {
    }

    public String getDescription() {
        return description;
    }

    public MediaResource getImage() {
        return image;
    }

    /**
     * Returns null both when no cover object exists and when the cover has no path.
     */
    public String getImagePath() {
        return image == null ? null : image.getPath();
    }

    public String getImageUri() {
        return image == null ? null : image.getUri();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so either one in the title or the url makes
        // the link invalid.
        return super.isValid() && !TextUtils.isEmpty(url);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(MediaResource image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
