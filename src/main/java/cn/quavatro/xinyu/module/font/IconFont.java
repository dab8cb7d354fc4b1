/*
 * Caches string resources by resource id: the first request reads the string from the application
 * context, and later ones return the stored value without another lookup.
 */
package cn.quavatro.xinyu.module.font;

import cn.quavatro.xinyu.App;

import java.util.HashMap;

public class IconFont {

    private static HashMap<Integer, String> mIconFont = new HashMap<>();

    public static String get(int stringRes) {
        if (mIconFont.containsKey(stringRes)) return mIconFont.get(stringRes);
        String iconFont = App.get().getApplicationContext().getString(stringRes);
        mIconFont.put(stringRes, iconFont);
        return iconFont;
    }

}
