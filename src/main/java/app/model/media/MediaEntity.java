/*
 * Serializable record of one media item: id, name, uri, mime type, size and time. Equality and
 * hashCode rest on the id and uri only. isValid requires a positive size and a uri that
 * MediaStoreHelper can open. Fields are protected, so subclasses can change them directly.
 */
package app.model.media;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media2.MediaStoreHelper;

import java.io.Serializable;

public class MediaEntity implements Serializable {

    private static final long serialVersionUID = 4390512767394498440L;

    protected long id;

    protected String name;

    protected String uri;

    protected String mime;

    protected long size;

    protected long time;

    public MediaEntity(long id, String name, String uri, String mime, long size, long time) {
        this.id = id;
        this.name = name;
        this.uri = uri;
        this.mime = mime;
        this.size = size;
        this.time = time;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        // Accepts any MediaEntity subclass, unlike BucketEntity's exact-class check.
        if (obj == null || obj instanceof MediaEntity == false) return false;

        final MediaEntity other = (MediaEntity) obj;
        // Name, mime, size and time do not take part in equality.
        return this.id == other.id && TextUtils.equals(uri, other.uri);

    }

    @Override
    public int hashCode() {
        // Same id-folding scheme as BucketEntity, with uri in place of type.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        return result;
    }

    public long getId() {
        return id;
    }

    public String getMime() {
        return mime;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same uri as getUri here; the two are separate accessors.
     */
    public String getPreviewUri() {
        return uri;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public String getUri() {
        return uri;
    }

    public boolean isValid() {
        // The size test runs first, so entries of size 0 or less never reach the canOpen check.
        return this.size > 0 && MediaStoreHelper.canOpen(uri);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @NonNull
    @Override
    public String toString() {
        return "MediaEntity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", uri='" + uri + '\'' +
                ", mime='" + mime + '\'' +
                ", size=" + size +
                ", time=" + time +
                '}';
    }
}
