/*
 * Reads the device's OpenGL ES version once and maps it to a coarse capability level. detect
 * caches the result in glVersion, so later calls return at once.
 */
package app.gl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public class GlCapability {
    public float glVersion;
    public int glLevel;

    public GlCapability() {
        this.glVersion = 0;
    }

    public void detect(Context context) {
        // A nonzero glVersion means detection already ran. A null context leaves it at 0, so a
        // later call can still try.
        if (this.glVersion != 0) return;
        if (context == null) return;
        // This default of 2 is kept when the version string is null or reading it throws, which
        // gives level 3.
        float version = 2;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            String versionString = info.getGlEsVersion();
            if (versionString != null) {
                version = Float.parseFloat(versionString);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        this.glVersion = version;
        this.glLevel = this.glLevelFor(version);
    }

    /**
     * 将OpenGL版本转换为等级
     *
     * @return int
     */
    public int glLevelFor(float version) {
        // Traced values: above 4 gives 10, exactly 4 gives 9, 3.2 up to 4 gives 8, 3.1 gives 7,
        // 3.0 gives 6, 2.x gives 3, and anything below 2 keeps this 8.
        int gl_level = 8;
        if (version > 4) {
            gl_level = 10;
        } else if (version >= 4) {
            gl_level = 9;
        } else if (version >= 3.2) {
            gl_level = 8;
        } else if (version >= 3.1f) {
            gl_level = 7;
        } else if (version >= 3) {
            gl_level = 6;
        } else if (version >= 2) {
            gl_level = 3;
        }
        return gl_level;
    }
}
