/*
 * Passes a StoreDataResult response to the fragment's onAvatarUploaded, along with the user detail
 * and file this callback was built with.
 */
package app.user.profile;

import cn.quavatro.core.bean.core.StoreDataResult;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.ui.user.common.page.UserProfilePageFragment;

import java.io.File;

import app.util.Consumer;
import app.util.Dispatcher;

public final class BackgroundUploadCallback implements Consumer {
    public final UserProfilePageFragment fragment;
    public final UserDetailBean userDetail;
    public final File file;

    public BackgroundUploadCallback(UserProfilePageFragment fragment,
                               UserDetailBean userDetail,
                               File file) {
        this.fragment = fragment;
        this.userDetail = userDetail;
        this.file = file;
    }

    /**
     * The argument order is userDetail, file, then the cast response; a response that is not a
     * StoreDataResult fails the cast.
     */
    @Override
    public final void accept(Object response) {
        fragment.onAvatarUploaded(
            userDetail,
            file,
            (StoreDataResult) response);
    }

    /**
     * Keyed entries are forwarded to Dispatcher.dispatch together with this callback.
     */
    @Override
    public void acceptEntry(String key, Object value) {
        Dispatcher.dispatch(this, key, value);
    }
}
