package server;

import java.util.ArrayList;
import java.util.List;

/** What the server replacement was asked to order, for tests of what the app orders. */
public final class Orders {

    /** Every order taken so far, oldest first, each as "user-goods-number". */
    public static List<String> taken() {
        synchronized (UserCalls.class) {
            List<String> orders = new ArrayList<>();
            for (UserCalls.User user : UserCalls.users.values()) {
                orders.addAll(user.orders);
            }
            return orders;
        }
    }
}
