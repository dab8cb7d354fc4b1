// Stand-in for PhotoDraweeView's me.relex.photodraweeview.OnPhotoTapListener: a tap on the photo itself.
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {

    /**
     * x and y are fractions (0 to 1) of the shown photo's width and height.
     */
    void onPhotoTap(View view, float x, float y);
}
