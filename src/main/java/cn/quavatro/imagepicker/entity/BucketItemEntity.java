/*
 * Holds one media folder for the picker: a display name, a cover path and the media items it
 * contains, which are added one at a time through addMedia.
 */
package cn.quavatro.imagepicker.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片媒体分组信息
 */
public class BucketItemEntity {

    private String name;//分组名称

    private String cover;//分组封面地址

    private List<MediaItemEntity> medias;//文件列表


    public BucketItemEntity(String name, String cover) {
        this.name = name;
        this.cover = cover;
        this.medias = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public List<MediaItemEntity> getMedias() {
        return medias;
    }

    public void setMedias(List<MediaItemEntity> medias) {
        this.medias = medias;
    }

    /**
     * Returns 0 instead of throwing when the list was set to null.
     */
    public int getCount() {
        return this.medias == null ? 0 : this.medias.size();
    }

    /**
     * Recreates the list if setMedias had set it to null; duplicates are not checked, so adding
     * the same item twice counts it twice.
     */
    public void addMedia(MediaItemEntity item) {
        if (this.medias == null) {
            this.medias = new ArrayList<>();
        }
        this.medias.add(item);
    }
}
