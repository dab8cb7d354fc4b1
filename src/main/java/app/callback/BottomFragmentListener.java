/*
 * Declares the callback through which a BottomFragment instance is handed to a listener.
 */
package app.callback;

import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;

public interface BottomFragmentListener {

    void onBottomFragment(BottomFragment fragment);

}
