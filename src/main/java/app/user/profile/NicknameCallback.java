/*
 * Passes a Boolean response to the fragment's submitName together with the nickname and user
 * detail captured at construction.
 */
package app.user.profile;

import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.ui.user.common.page.UserProfilePageFragment;

import app.util.Consumer;
import app.util.Dispatcher;

public final class NicknameCallback implements Consumer {
    public final UserProfilePageFragment fragment;
    public final String nickname;
    public final UserDetailBean userDetail;

    public NicknameCallback(UserProfilePageFragment fragment,
                           String nickname,
                           UserDetailBean userDetail) {
        this.fragment = fragment;
        this.nickname = nickname;
        this.userDetail = userDetail;
    }

    /**
     * The response must be a Boolean or the cast throws ClassCastException.
     */
    @Override
    public final void accept(Object response) {
        fragment.submitName(
            nickname,
            userDetail,
            (Boolean) response);
    }

    /**
     * Keyed entries are forwarded to Dispatcher.dispatch together with this callback.
     */
    @Override
    public void acceptEntry(String key, Object value) {
        Dispatcher.dispatch(this, key, value);
    }
}
