/*
 * When a Boolean result arrives, hands it to the profile fragment's uploadAvatarFile together with
 * the file and user detail captured at construction.
 */
package app.user.profile;

import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.ui.user.common.page.UserProfilePageFragment;

import java.io.File;

import app.util.Consumer;
import app.util.Dispatcher;

public final class AvatarUploadCallback implements Consumer {
    public final UserProfilePageFragment fragment;
    public final File avatarFile;
    public final UserDetailBean userDetail;

    public AvatarUploadCallback(UserProfilePageFragment fragment,
                               File avatarFile,
                               UserDetailBean userDetail) {
        this.fragment = fragment;
        this.avatarFile = avatarFile;
        this.userDetail = userDetail;
    }

    /**
     * The cast throws ClassCastException if the response is not a Boolean.
     */
    @Override
    public final void accept(Object avatarResponse) {
        fragment.uploadAvatarFile(avatarFile,
            userDetail, (Boolean) avatarResponse);
    }

    /**
     * Keyed entries are forwarded to Dispatcher.dispatch together with this callback.
     */
    @Override
    public void acceptEntry(String key, Object value) {
        Dispatcher.dispatch(this, key, value);
    }
}
