package cn.quavatro.core.bean.user;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The signed-in account as the login service returns it: user id, session token and the public
 * profile. Stored as JSON by AccountManager.
 */
public class UserToken implements Serializable {

    public long uid;
    public String token;
    public String name;
    public String avatar;
    public boolean admin;

    public long getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isAdmin() {
        return admin;
    }

    /**
     * A token is usable when it names a user and carries a session.
     */
    public boolean isValid() {
        return uid > 0 && !TextUtils.isEmpty(token);
    }
}
