/*
 * Serializable media bucket with a type, numeric id, display name, thumbnail and item count. Two
 * buckets count as equal when their id and type match, ignoring name, thumb and count, and
 * hashCode is built from the same two fields. getName falls back to the id as text when no name is
 * set.
 */
package app.model.media;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

public class BucketEntity implements Serializable {

    private static final long serialVersionUID = 7766748262042066060L;

    private String type;

    private long id;

    private String name;

    private String thumb;

    private int count;

    public BucketEntity(String type, long id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    public BucketEntity(String type, long id, String name, String thumb, int count) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.thumb = thumb;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public long getId() {
        return id;
    }

    /**
     * The fallback is written back to the field, so toString shows it afterwards; for example, id
     * 42 with a null name returns "42" and keeps it.
     */
    public String getName() {
        if (null == name || name.isEmpty()) {
            name = (id + "");
        }
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean equals(@Nullable Object obj) {
        if (this == obj)
            return true;
        // Requires the exact same class, so a subclass instance never equals a BucketEntity.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final BucketEntity other = (BucketEntity) obj;
        // TextUtils.equals treats two null types as equal.
        return this.id == other.id && TextUtils.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int, then mixes in the type; for example, id 5 with a null
        // type gives 5, then 31 * 5 + 0 = 155.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "BucketEntity{" +
                "type='" + type + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", thumb='" + thumb + '\'' +
                ", count=" + count +
                '}';
    }
}
