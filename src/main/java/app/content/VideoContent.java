/*
 * Video share content: a link with title, description, cover and url, plus one attached media
 * resource whose uri the constructors set with no local path.
 */
package app.content;

/**
 * 视频内容
 */
public class VideoContent extends LinkContent {


    /**
     * 附属媒体文件
     */
    private MediaResource media;

    public VideoContent(String title, String description, String imagePath, String imageUri, String url, String mediaUri) {
        super(title, description, imagePath, imageUri, url);
        this.setMedia(mediaUri, null);
    }

    public VideoContent(String uri) {
        // This constructor sets only the media, so title and url stay unset and the inherited
        // isValid returns false until both are given.
        this.setMedia(uri, null);
    }


    public MediaResource getMedia() {
        return media;
    }

    public void setMedia(MediaResource media) {
        this.media = media;
    }

    public void setMedia(String uri, String path) {
        this.media = new MediaResource(uri, path);
    }

}
