/*
 * Pairs a serializable configuration value with a version number. It is valid whenever the value
 * is set, whatever the version.
 */
package cn.quavatro.base.bean.common;

import java.io.Serializable;

/**
 * 核心配置类
 */
public class ConfigModel<T extends Serializable> extends BaseBean {

    private long ver;
    private T config;

    public long getVer() {
        return ver;
    }

    public void setVer(long ver) {
        this.ver = ver;
    }

    public T getConfig() {
        return config;
    }

    public void setConfig(T config) {
        this.config = config;
    }

    /**
     * A version of 0, the default for an unset long, still passes as long as config is non-null.
     */
    @Override
    public boolean isValid() {
        return this.config != null;
    }

    @Override
    public String toString() {
        return "ConfigModel{" +
                "ver=" + ver +
                ", config=" + config +
                '}';
    }
}
