/*
 * Contract for a serializable tag that exposes its display text.
 */
package cn.quavatro.base.module.tagdrag.bean;

import java.io.Serializable;

public interface TagInterface extends Serializable {
    /**
     * 获取tag文本名
     */
    public String getName();
}
