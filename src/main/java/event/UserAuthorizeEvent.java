package event;

import app.account.AccountManager;

import cn.quavatro.core.bean.user.UserToken;

/**
 * Posted on the EventBus when the account signs in or out. State 0 is signed in, any other state
 * signed out; a signed-in event carries the token that was current when it was made.
 */
public class UserAuthorizeEvent {

    public final long userId;
    public final int state;
    public final UserToken token;

    public UserAuthorizeEvent(long userId, int state) {
        this.userId = userId;
        this.state = state;
        this.token = state == 0 ? AccountManager.getInstance().getUserToken() : null;
    }

    public long getUserId() {
        return userId;
    }

    public int getState() {
        return state;
    }

    public UserToken getToken() {
        return token;
    }
}
