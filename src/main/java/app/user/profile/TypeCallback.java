/*
 * Passes an Integer response to the fragment's onNameUpdated together with the string value and
 * user detail captured at construction.
 */
package app.user.profile;

import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.ui.user.common.page.UserProfilePageFragment;

import app.util.Consumer;
import app.util.Dispatcher;

public final class TypeCallback implements Consumer {
    public final UserProfilePageFragment fragment;
    public final String value;
    public final UserDetailBean userDetail;

    public TypeCallback(UserProfilePageFragment fragment,
                                 String value,
                                 UserDetailBean userDetail) {
        this.fragment = fragment;
        this.value = value;
        this.userDetail = userDetail;
    }

    /**
     * A response that is not an Integer fails the cast with ClassCastException.
     */
    @Override
    public final void accept(Object type) {
        fragment.onNameUpdated(
            value,
            userDetail,
            (Integer) type);
    }

    /**
     * Keyed entries are forwarded to Dispatcher.dispatch together with this callback.
     */
    @Override
    public void acceptEntry(String key, Object value) {
        Dispatcher.dispatch(this, key, value);
    }
}
