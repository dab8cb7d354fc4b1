// Stand-in for PhotoDraweeView's me.relex.photodraweeview.OnViewTapListener: a tap on the view outside the photo.
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
