/*
 * Robolectric tests of PosterExportFragment, reached the way a finished export reaches it.
 * openExportPage writes a 20×30 PNG to the cache directory and passes the file to
 * PosterExportObserver.onNext, which starts FragmentContainerActivity with the page and the file's
 * path. The tests check the saved-poster text and the menu size. After privacy consent, they tap
 * menu entries through PrivacySettingPageFragmentTest.tapOnScreen and follow the share activity
 * that starts: the WeChat answer comes back through WXEntryActivity and the Weibo one through the
 * container's activity result, each ending in a failure toast. A page built with null arguments
 * finishes at once.
 */
package cn.quavatro.xinyu.ui.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;

import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import cn.quavatro.xinyu.wxapi.WXEntryActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sina.weibo.sdk.share.WbShareActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.export.PosterExportObserver;
import app.manager.ServiceLocator;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.setting.page.PrivacySettingPageFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class PosterExportFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        // Emptied before every test so nothing registered by an earlier test carries over.
        ServiceLocator.clear();
    }

    @Test
    public void anExportedPosterIsShownWithItsShareMenu() throws Exception {
        FragmentContainerActivity activity = openExportPage();
        PosterExportFragment page = (PosterExportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        // The "path" argument is the absolute path of the file openExportPage wrote.
        assertEquals(new File(app.getCacheDir(), "poster.png").getAbsolutePath(), page.getArguments().getString("path"));
        assertEquals("海报已保存", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        // Nine-cut, five share targets and "more".
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    /**
     * Once the user has agreed to the privacy terms the platforms are set up: every entry of the menu
     * shows, and 微信 reaches the WeChat stand-in, whose answer (nothing sent) comes back through the
     * app's entry activity as the app's own message.
     */
    @Test
    public void theShareMenuShowsItsEntriesAndWeChatAnswers() throws Exception {
        // Consent must come before openExportPage, since the page is built inside that call.
        App.getInstance2().getLauncher().acceptPrivacy(app);
        FragmentContainerActivity activity = openExportPage();
        RecyclerView menu = activity.findViewById(R.id.recycler);
        // More than one child means the menu has been measured and its rows bound.
        assertTrue(menu.getChildCount() > 1);
        // Child 2 is the third laid-out row, which the next line expects to be the WeChat entry.
        View wx = menu.getChildAt(2);
        assertEquals("微信", ((TextView) wx.findViewById(R.id.text)).getText().toString());
        // The row starts at or after the right edge of the row before it and ends inside the list,
        // so it is fully on screen and does not overlap its neighbour.
        assertTrue(wx.getLeft() >= menu.getChildAt(1).getRight() && wx.getRight() <= menu.getWidth());

        PrivacySettingPageFragmentTest.tapOnScreen(wx);
        // The share may start its activity after background work, so the queue is peeked, which
        // leaves the intent in place, until a WXEntryActivity intent is at its head.
        UserAuthorizeActivityTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && WXEntryActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        // Building the entry activity from that intent is how the reply reaches the app.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享失败:未发送", ShadowToast.getTextOfLatestToast());
    }

    /**
     * 微博 finds no Weibo client: its share comes back failed through the export page's activity
     * result, and the app shows its own failure message.
     */
    @Test
    public void weiboAnswersThroughTheActivityResult() throws Exception {
        App.getInstance2().getLauncher().acceptPrivacy(app);
        FragmentContainerActivity activity = openExportPage();
        RecyclerView menu = activity.findViewById(R.id.recycler);
        // Position 5 may lie past the visible rows; scrolling and then idling lays it out so the
        // loop below can find it.
        menu.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        View weibo = null;
        // Searches the laid-out rows by their text rather than a fixed index; the last match is
        // kept, and weibo stays null if none matches.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (UserAuthorizeActivityTest.shows(menu.getChildAt(i), "微博")) {
                weibo = menu.getChildAt(i);
            }
        }

        PrivacySettingPageFragmentTest.tapOnScreen(weibo);
        UserAuthorizeActivityTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && WbShareActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity share = Robolectric.buildActivity(WbShareActivity.class, started).setup().get();
        // The SDK activity ends during setup, leaving a result code and intent to hand back.
        assertTrue(share.isFinishing());
        // The result is delivered to the container by hand, with the started intent identifying
        // the request.
        shadowOf(activity).receiveResult(started, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享失败，请重试!", ShadowToast.getTextOfLatestToast());
    }

    private FragmentContainerActivity openExportPage() throws Exception {
        File file = new File(app.getCacheDir(), "poster.png");
        // try-with-resources closes the stream, so the PNG is fully written before the observer
        // gets the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // onNext starts the container, so the application's next started activity is that intent.
        new PosterExportObserver().onNext(file);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Without an image there is nothing to share: the screen closes.
     */
    @Test
    public void withoutAnImageTheScreenCloses() {
        // createArguments with three nulls gives the page no image path.
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                FragmentContainerActivity.createDefaultFragmentIntent(app, PosterExportFragment.class,
                        PosterExportFragment.createArguments(null, null, null))).setup().get();
        assertTrue(activity.isFinishing());
    }
}
