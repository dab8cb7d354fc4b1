/*
 * An adjustable numeric menu entry: icon, text and font go to the shared font menu bean, and the
 * entry keeps float max, min, none and current values.
 */
package cn.quavatro.xinyu.module.drawing.bean.menu;

import android.graphics.Color;

import cn.quavatro.xinyu.module.bean.menu.CommonFontMenuBean;

public class AdjustMenuBean extends CommonFontMenuBean {

    public float max;
    public float min;
    public float none;
    public float val;

    public AdjustMenuBean(int icon,int text,String font,float val,float max,float min,float none){
        super(icon, text, font, "", 0, Color.DKGRAY);

        this.max = max;
        this.min = min;
        this.none = none;
        // The stored value is the given val offset by min, so val 0 with min -100 starts at -100,
        // while setVal later stores its argument unchanged.
        this.val = val + min;
    }


    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public float getNone() {
        return none;
    }

    public float getVal() {
        return val;
    }

    public boolean isNone(){
        // Uses a 0.1 tolerance instead of ==, so val 0.05 against none 0 counts as none.
        return Math.abs(none - val) < 0.1F;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setNone(float none) {
        this.none = none;
    }

    public void setVal(float val) {
        this.val = val;
    }
}
