/*
 * Passes an Integer status to the fragment's onAvatarUpdated, along with the store data and user
 * detail captured at construction.
 */
package app.user.profile;

import cn.quavatro.core.bean.core.StoreDataResult;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.ui.user.common.page.UserProfilePageFragment;

import app.util.Consumer;
import app.util.Dispatcher;

public final class StatusCallback implements Consumer {
    public final UserProfilePageFragment fragment;
    public final StoreDataResult storeData;
    public final UserDetailBean userDetail;

    public StatusCallback(UserProfilePageFragment fragment,
                                StoreDataResult storeData,
                                UserDetailBean userDetail) {
        this.fragment = fragment;
        this.storeData = storeData;
        this.userDetail = userDetail;
    }

    /**
     * A response that is not an Integer fails the cast with ClassCastException.
     */
    @Override
    public final void accept(Object status) {
        fragment.onAvatarUpdated(
            storeData,
            userDetail,
            (Integer) status);
    }

    /**
     * Keyed entries are forwarded to Dispatcher.dispatch together with this callback.
     */
    @Override
    public void acceptEntry(String key, Object value) {
        Dispatcher.dispatch(this, key, value);
    }
}
