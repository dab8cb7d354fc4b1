package app.favorite.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.account.AccountManager;
import app.config2.UserDataHelper;
import cn.quavatro.xinyu.module.bean.favorite.FavorBucketBean;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import membership.MemberManager;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        AccountManager.getInstance().saveToken(null);
        MemberManager.destroy();
    }

    private static List<String> bucketNames() {
        List<String> names = new ArrayList<>();
        for (FavorBucketBean bucket : UserDataHelper.getInstance().getFolders(1)) {
            names.add(bucket.getName());
        }
        return names;
    }

    /**
     * A bucket made on the phone goes to the server at the next sign-in; a phone that has none of the
     * account's favourites gets it back from there, under the same id.
     */
    @Test
    public void favouritesSyncMergesABucketMadeOnThePhone() throws Exception {
        Server.start();
        UserAuthorizeActivityTest.signIn(app);
        long uid = AccountManager.getInstance().getUid();
        UserAuthorizeActivityTest.waitFor(() -> UserDataHelper.getInstance().getSyncTime(uid) > 0);
        long firstSync = UserDataHelper.getInstance().getSyncTime(uid);

        // Made a moment after that sync, as a user does.
        Thread.sleep(1100);
        long travel = UserDataHelper.getInstance().getOrCreateFolder(1, "旅行", true);
        AccountManager.getInstance().logout();
        UserAuthorizeActivityTest.signIn(app);
        UserAuthorizeActivityTest.waitFor(() -> UserDataHelper.getInstance().getSyncTime(uid) > firstSync);

        // Another phone: none of the account's favourites and no sync yet.
        UserDataHelper.getInstance().getWritableDatabase().delete("favorites_folder", "uid=?", new String[]{String.valueOf(uid)});
        assertTrue(bucketNames().isEmpty());
        AccountManager.getInstance().logout();
        UserAuthorizeActivityTest.signIn(app);
        UserAuthorizeActivityTest.waitFor(() -> bucketNames().contains("旅行"));
        assertEquals(travel, UserDataHelper.getInstance().getFolders(1).get(0).getId());
    }
}
