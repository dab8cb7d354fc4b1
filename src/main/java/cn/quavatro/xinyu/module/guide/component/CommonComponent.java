/*
 * Describes a guide component as plain values: a layout resource to inflate, plus the anchor, fit
 * position and x/y offsets that the getters return to the guide library. The three-argument
 * constructor sets both offsets to 0.
 */
package cn.quavatro.xinyu.module.guide.component;

import android.view.LayoutInflater;
import android.view.View;

import cn.quavatro.guideview.Component;

public class CommonComponent implements Component {
    private int mLayoutId;
    private int mAnchor, mFitPosition;
    private int mOffsetX, mOffsetY;

    public CommonComponent(int layoutId, int anchor, int fitPosition) {
        this(layoutId, anchor, fitPosition, 0, 0);
    }

    public CommonComponent(int layoutId, int anchor, int fitPosition, int offsetX, int offsetY) {
        mLayoutId = layoutId;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mAnchor = anchor;
        mFitPosition = fitPosition;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflating with a null parent ignores the layout_ attributes on the layout's root view.
        return inflater.inflate(mLayoutId, null);
    }

    @Override
    public int getAnchor() {
        return mAnchor;
    }

    @Override
    public int getFitPosition() {
        return mFitPosition;
    }

    @Override
    public int getXOffset() {
        return mOffsetX;
    }

    @Override
    public int getYOffset() {
        return mOffsetY;
    }

}
