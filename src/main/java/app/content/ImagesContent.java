/*
 * Holds an ordered list of image resources, created on the first add or getImages call. The first
 * entry is the primary image, more than one entry makes the content multi, and validity needs at
 * least one entry while the title is ignored.
 */
package app.content;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片内容
 */
public class ImagesContent extends BaseContent {

    private List<MediaResource> images;

    public ImagesContent(String uri) {
        this.add(uri, null);
    }

    public ImagesContent(String path, String uri) {
        this.add(uri, path);
    }

    public ImagesContent() {
    }

    public List<MediaResource> add(String uri, String path) {
        if (images == null) {
            images = new ArrayList<>();
        }
        // When uri and path are both null nothing is added, so new ImagesContent(null) ends with
        // an empty, non-null list that fails isValid.
        if (uri != null || path != null) {
            images.add(new MediaResource(uri, path));
        }
        // The live list is returned, so callers adding to it change this content directly.
        return images;
    }

    public MediaResource getImage() {
        return images != null && images.size() > 0 ? images.get(0) : null;
    }

    public List<MediaResource> getImages() {
        if (images == null) {
            images = new ArrayList<>();
        }
        return images;
    }

    public boolean isMulti() {
        return images != null && images.size() > 1;
    }

    @Override
    public boolean isValid() {
        return images != null && images.size() > 0;
    }

}
