/*
 * Checks the web screen: which address it loads, when its close icon shows, how it answers a
 * command link from the page and what happens to a picture the page offers for download. start
 * goes through the static start call and builds the activity from the intent it queued. web,
 * loaded and follow reach the web view inside the container and play the web view's part, calling
 * its client and download listener by hand.
 */
package cn.quavatro.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.app.NotificationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import cn.quavatro.base.core.download.DownloadService;
import cn.quavatro.web.R;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class EdianWebActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private EdianWebActivity start(String url) {
        EdianWebActivity.start(app, url);
        // The static start call queues its intent on the application, and the activity is built
        // from exactly that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        EdianWebActivity activity = Robolectric.buildActivity(EdianWebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The X5 view's stand-in holds the system web view that loads the page. */
    private static WebView web(EdianWebActivity activity) {
        ViewGroup x5 = activity.findViewById(R.id.web);
        // The container holds the web view as its first child, and every shadow call below goes
        // through it.
        return (WebView) x5.getChildAt(0);
    }

    private static String loaded(EdianWebActivity activity) {
        // Reads the URL that the shadow recorded as last passed to the web view for loading.
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** The page follows a link, as the system web view asks its client. */
    private static boolean follow(WebView web, String url) {
        // Builds a main-frame GET request with a gesture and no headers, and returns whether the
        // client took the link over instead of letting the view load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void pageOfTheIntentLoadsWithTheProgressShown() {
        EdianWebActivity activity = start("https://app.example/shop");
        // The progress bar is visible right after setup, while the page counts as loading.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_progress).getVisibility());
        assertEquals("https://app.example/shop", loaded(activity));
    }

    @Test
    public void withoutUrlTheHomePageLoads() {
        EdianWebActivity activity = start(null);
        // A null URL falls back to the home address.
        assertEquals("http://webapp.example", loaded(activity));
    }

    /** Once the page has a history, the close icon shows and closes the screen. */
    @Test
    public void closeShowsOnceThePageCanGoBackAndClosesTheScreen() {
        EdianWebActivity activity = start("https://app.example/shop");
        WebView web = web(activity);
        // The history flag is set first, so it is already true when onPageFinished runs and the
        // icon is checked.
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://app.example/shop/item");
        ImageView close = activity.findViewById(R.id.close);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The icon must have an image as well as being visible.
        assertNotNull(close.getDrawable());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    /** A page's add_wx link asks to add the WeChat account: its button copies the account and opens WeChat. */
    @Test
    public void addWeixinLinkOffersToCopyTheAccountAndOpenWeixin() {
        EdianWebActivity activity = start("https://app.example/shop");
        // A JSON array of commands, where c names the command, p holds its argument and d holds
        // the text shown in the dialog.
        String cmd = "[{\"c\":\"add_wx\",\"p\":\"xinyu01\",\"d\":\"添加客服微信\"}]";
        // The commands are Base64 encoded without line breaks and passed as the e parameter of the
        // cmd path, and follow returns true because the screen handles the link itself.
        assertTrue(follow(web(activity), "https://app.example/url/cmd?e="
                + Base64.encodeToString(cmd.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the d text of the command.
        assertEquals("添加客服微信", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        TextView button = dialog.findViewById(R.id.btn);
        assertEquals("复制并打开微信", button.getText().toString());

        button.performClick();
        // Tapping the button puts the p value on the clipboard and starts an activity in the
        // messaging app's package.
        assertEquals("xinyu01", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /** A picture the page offers for download is saved into the phone's album, and a notification says so. */
    @Test
    public void pictureDownloadedFromThePageIsSavedToTheAlbum() {
        // Server.start() comes first, ahead of the download that fetches the picture URL below.
        Server.start();
        EdianWebActivity activity = start("https://app.example/shop");
        // The listener gets the picture URL, an empty user agent and disposition, the image MIME
        // type and length 0.
        shadowOf(web(activity)).getDownloadListener().onDownloadStart(
                "https://common.service.example/img/feed/card1.png", "", "", "image/png", 0);
        Intent started = shadowOf(app).getNextStartedService();
        // handleIntent runs the download service's work on the test thread, so the album can be
        // checked right after.
        Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
        try (Cursor album = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // The album holds exactly one picture, the one just saved.
            assertEquals(1, album.getCount());
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A notification with the saving-finished title must be among all posted ones; others may
        // be present too.
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "图片保存完成".equals(n.extras.getString("android.title"))));
    }
}
