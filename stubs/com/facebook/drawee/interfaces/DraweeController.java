// Stand-in for Fresco's com.facebook.drawee.interfaces.DraweeController: loads an image into a hierarchy while attached.
package com.facebook.drawee.interfaces;

import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public interface DraweeController {

    GenericDraweeHierarchy getHierarchy();

    void setHierarchy(GenericDraweeHierarchy hierarchy);

    void onAttach();

    void onDetach();

    boolean onTouchEvent(MotionEvent event);
}
