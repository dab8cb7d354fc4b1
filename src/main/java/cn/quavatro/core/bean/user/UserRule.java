package cn.quavatro.core.bean.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The permissions the server grants the signed-in account, such as "app:template:post". Posted on
 * the EventBus whenever AccountManager loads or drops them.
 */
public class UserRule implements Serializable {

    public List<String> permissions = new ArrayList<>();

    public boolean contains(String permission) {
        return permissions != null && permissions.contains(permission);
    }
}
