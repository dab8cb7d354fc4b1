/*
 * Gradient parameter type with no fields; isValid returns false for every instance, so any
 * validity check treats a gradient as absent.
 */
package cn.quavatro.drawing.board.bean.params;

import java.io.Serializable;

public class GradientBean implements Serializable {

    private static final long serialVersionUID = 5677507218819499664L;
    public boolean isValid(){
        return false;
    }
}
