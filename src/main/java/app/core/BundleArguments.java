/*
 * Collects screen arguments into one Bundle, choosing the typed put from the value's runtime
 * class, while putFor parks values in TempDataCache under the receiving class instead. Every put
 * returns this, so calls chain; build and toBundle return the same Bundle instance.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Builds a screen's argument Bundle by chained puts. Values too large for a Bundle are handed
 * over through TempDataCache for the receiving class instead.
 */
public class BundleArguments {

    public final Bundle bundle = new Bundle();

    /**
     * Order of checks matters: a class that is both Parcelable and Serializable is stored as
     * Parcelable, and String is matched before the wider CharSequence.
     */
    public BundleArguments put(String key, Object value) {
        if (value == null) {
            // A null value still creates the key, stored as a null String.
            bundle.putString(key, null);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof String[]) {
            bundle.putStringArray(key, (String[]) value);
        } else if (value instanceof CharSequence) {
            bundle.putCharSequence(key, (CharSequence) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else {
            // Any other type, such as a plain Object or an int array, fails here.
            throw new IllegalArgumentException("Unsupported argument " + key + ": " + value.getClass().getName());
        }
        return this;
    }

    /**
     * Hands the value to the receiving class through TempDataCache.
     */
    public BundleArguments putFor(Class<?> owner, String key, Object value) {
        // Nothing enters the bundle; the receiver must read it from TempDataCache by the same
        // owner class and key.
        TempDataCache.get().put(owner, key, value);
        return this;
    }

    /**
     * Later puts still change the returned Bundle, since no copy is made.
     */
    public Bundle build() {
        return bundle;
    }

    public Bundle toBundle() {
        return bundle;
    }
}
