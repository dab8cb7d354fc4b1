/*
 * Exercises the UrlRouter singleton, which turns a URL into an action: a web address opens the
 * in-app browser, and "/url/cmd?e=" carries a Base64 JSON array of commands. Each command has a
 * name "c", a type "p" and data "d", and is offered to the registered handlers, the most recently
 * added first. handle returns true when at least one command in the batch was handled. Some tests
 * start a local Server and poll until an activity or toast appears. Handlers added in one test
 * would stay in the singleton, so the router is reset after each test.
 */
package app.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;

import app.account.AccountManager;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonDataViewActivity;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import server.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import cn.quavatro.core.component.web.ui.CustomWebActivity;

@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Removes handlers added by a test, such as the one in laterHandlerIsAskedFirst, so that
        // they cannot catch commands in later tests.
        UrlRouter.reset();
    }

    private static String cmdUrl(String json) {
        // NO_WRAP keeps Base64 from adding line breaks, which would split the query value.
        return "/url/cmd?e=" + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void copyCommandPutsDataOnClipboard() {
        assertTrue(UrlRouter.getInstance().handle(app, null, cmdUrl("[{\"c\":\"copy\",\"d\":\"心语\"}]")));
        assertEquals("心语", clipboardText());
    }

    @Test
    public void webAddressOpensCustomWebActivity() {
        assertTrue(UrlRouter.getInstance().handle(app, null, "https://example.org/page?id=3"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.org/page?id=3", next.getDataString());
    }

    @Test
    public void commandNameIsCaseInsensitiveAndAbsoluteCmdUrlWorks() {
        String url = "quavatro://frame" + cmdUrl("[{\"c\":\"TOAST\",\"d\":\"已保存\"}]");
        assertTrue(UrlRouter.getInstance().handle(app, null, url));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plusInEncodedBatchSurvivesQueryDecoding() {
        // The batch encodes with a '+', which reads back as a space from the query.
        String json = "[{\"c\":\"copy\",\"d\":\">>>\"}]";
        String encoded = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // This guards the premise of the test: if the encoding had no '+', the check below would
        // not cover query decoding.
        assertTrue(encoded.contains("+"));
        assertTrue(UrlRouter.getInstance().handle(app, null, "/url/cmd?e=" + encoded));
        assertEquals(">>>", clipboardText());
    }

    @Test
    public void batchIsHandledWhenAnyCommandIsAndSkipsEntriesWithoutName() {
        // The first entry has no name and is skipped, and "nothing" is not handled, but "copy" is,
        // so the whole batch counts as handled.
        assertTrue(UrlRouter.getInstance().handle(app, null,
                cmdUrl("[{\"d\":\"x\"},{\"c\":\"nothing\"},{\"c\":\"copy\",\"d\":\"b\"}]")));
        assertEquals("b", clipboardText());
        // Here no entry is handled, so the batch as a whole returns false.
        assertFalse(UrlRouter.getInstance().handle(app, null, cmdUrl("[{\"c\":\"nothing\"},{\"d\":\"x\"}]")));
    }

    @Test
    public void laterHandlerIsAskedFirst() {
        final String[] seen = new String[1];
        UrlRouter.getInstance().addHandler(new UrlRouter.UrlHandler() {
            @Override
            public boolean intercept(Context context, Object source, String url, boolean handle) {
                return false;
            }

            @Override
            public boolean execute(Context context, Object source, String cmd, String type, String data) {
                seen[0] = cmd + ":" + type + ":" + data;
                return true;
            }
        });
        // The copy command reaches the added handler as "copy", with "p" as its type and "d" as
        // its data, and the clipboard below stays empty.
        assertTrue(UrlRouter.getInstance().handle(app, null, cmdUrl("[{\"c\":\"copy\",\"p\":\"t\",\"d\":\"z\"}]")));
        assertEquals("copy:t:z", seen[0]);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The handler returned true, so the built-in copy was never asked to run after it.
        assertFalse(clipboard.hasPrimaryClip());
    }

    @Test
    public void commandsThatCannotRunAreNotHandled() {
        UrlRouter router = UrlRouter.getInstance();
        // Each case below returns false: an ftp download, a web command with empty data, a single
        // object instead of an array, an empty URL, and an app-scheme address that matches no
        // route.
        assertFalse(router.handle(app, null, cmdUrl("[{\"c\":\"download\",\"d\":\"ftp://x/a.apk\"}]")));
        assertFalse(router.handle(app, null, cmdUrl("[{\"c\":\"web\",\"d\":\"\"}]")));
        assertFalse(router.handle(app, null, cmdUrl("{\"c\":\"copy\"}")));
        assertFalse(router.handle(app, null, ""));
        assertFalse(router.handle(app, null, "quavatro://frame/home"));
        // None of the rejected URLs started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sessionCommandsNeedTypeAndDataToLoadConfig() {
        SessionUrlCommandHandler session = new SessionUrlCommandHandler();
        // The arguments are the command, then the type, then the data, so an empty type is refused
        // even when the data names a real class.
        assertFalse(session.execute(app, null, "load_config", "", "java.lang.String"));
        assertFalse(session.execute(app, null, "copy", "", "x"));
        // A type and data are enough for load_config to report true, even when the data names a
        // class that does not exist.
        assertTrue(session.execute(app, null, "load_config", "k", "no.such.Type"));
    }

    @Test
    public void regexHelpersFallBackToDefault() {
        // regexGroupOr returns the first captured group when the pattern matches, and the given
        // default when it does not.
        assertEquals("42", UrlRouter.UrlHandler.regexGroupOr("/poster/42", "/poster/(\\d+)", "0"));
        assertEquals("0", UrlRouter.UrlHandler.regexGroupOr("/poster/x", "/poster/(\\d+)", "0"));
        // The match ignores case and may hit anywhere inside the URL, and a null URL never
        // matches.
        assertTrue(UrlRouter.UrlHandler.regexMatches("/URL/CMD", "quavatro://frame/url/cmd?e=1"));
        assertFalse(UrlRouter.UrlHandler.regexMatches("/url/cmd", null));
    }

    /** A data-view link: the view is fetched by its id and its list opens with the items the server pages. */
    @Test
    public void aDataViewLinkOpensItsList() throws Exception {
        Server.start();
        assertTrue(UrlRouter.getInstance().handle(app, null, "/page/view.html?id=1"));
        // The view is fetched from the test server in the background, so the test polls until an
        // activity has been queued.
        UserAuthorizeActivityTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonDataViewActivity.class.getName(), next.getComponent().getClassName());
        CommonDataViewActivity list = Robolectric.buildActivity(CommonDataViewActivity.class, next).setup().get();
        assertEquals("图片精选", ((TextView) list.findViewById(R.id.title)).getText().toString());
        UserAuthorizeActivityTest.waitFor(() -> list.getDataView().getRecyclerView().getAdapter() != null
                && list.getDataView().getRecyclerView().getAdapter().getItemCount() >= 6);
    }

    /** 检查更新 asks the server; with no newer version the user is told the app is up to date. */
    @Test
    public void checkUpdateTellsThatTheAppIsUpToDate() throws Exception {
        Server.start();
        // The check_update command is given a started Activity as its context rather than the
        // Application.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        assertTrue(UrlRouter.getInstance().handle(host, null, cmdUrl("[{\"c\":\"check_update\"}]")));
        UserAuthorizeActivityTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    /** A category's manage link lists the category's templates from the server. */
    @Test
    public void aManageCategoryLinkListsItsTemplates() throws Exception {
        Server.start();
        // The return value is not checked here; the started intent below is what proves the route
        // was taken.
        UrlRouter.getInstance().handle(app, null, "/poster/manage/category/6001");
        CommonDataViewActivity list = Robolectric.buildActivity(CommonDataViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("分类模版", ((TextView) list.findViewById(R.id.title)).getText().toString());
        UserAuthorizeActivityTest.waitFor(() -> list.getDataView().getRecyclerView().getAdapter() != null
                && list.getDataView().getRecyclerView().getAdapter().getItemCount() >= 3);
    }

    /** A logout command, as a page or push sends it, signs the user out. */
    @Test
    public void logoutCommandSignsTheUserOut() {
        UserToken token = new UserToken();
        token.uid = 7;
        token.token = "t";
        // Saving a token with a uid is enough to make isLogin report true, which sets up the
        // logout that follows.
        AccountManager.getInstance().saveToken(token);
        assertTrue(AccountManager.getInstance().isLogin());
        assertTrue(UrlRouter.getInstance().handle(app, null, cmdUrl("[{\"c\":\"logout\"}]")));
        assertFalse(AccountManager.getInstance().isLogin());
    }
}
