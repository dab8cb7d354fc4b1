/*
 * Declares an abstract fragment that holds an icon view and a version text view and adds no
 * methods.
 */
package cn.quavatro.xinyu.ui.common.fragment;

import android.widget.TextView;

import cn.quavatro.base.core.ui.fragment.BaseFragment;

import com.facebook.drawee.view.SimpleDraweeView;

public abstract class AboutFragment extends BaseFragment {

    private SimpleDraweeView mIcon;
    private TextView mVersion;

}
