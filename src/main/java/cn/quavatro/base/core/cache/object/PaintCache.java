/*
 * Keeps Paint objects by key and creates missing ones with preset flags and anti-aliasing.
 */
package cn.quavatro.base.core.cache.object;

import android.graphics.Paint;

public class PaintCache extends ObjectCache<Paint>{

    @Override
    public Paint get(String key) { return get(key, Paint.class); }

    @Override
    protected Paint createObjInstance(String key, Class<Paint> clazz) {
        Paint p = super.createObjInstance(key, clazz);
        // setFlags replaces every flag, so anti-aliasing must be turned on after it.
        p.setFlags(1283);
        p.setAntiAlias(true);
        return p;
    }

}
