package cn.quavatro.xinyu.module.bean.layer;

import cn.quavatro.base.bean.common.BaseBean;

/**
 * Entry of a layer menu list that can be the menu's selection. Comparing an entry with the
 * menu's current value (equals or updateSelect) marks it selected when onEquals matches.
 */
public abstract class LayerMenuSelectBean extends BaseBean {

    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Whether this entry stands for the given value (an entry, a key, a uri ...).
     */
    public abstract boolean onEquals(Object obj);

    /**
     * Sets the selected state from the given value; true when the state changed.
     */
    public boolean updateSelect(Object obj) {
        boolean match = onEquals(obj);
        if (match == select) {
            return false;
        }
        select = match;
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        updateSelect(obj);
        return select;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
