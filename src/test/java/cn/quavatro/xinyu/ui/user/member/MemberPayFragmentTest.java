/*
 * Robolectric tests for the membership purchase page, which the reward-or-pay dialog opens in a
 * container activity. Without a pay config or a sign-in, the page lists no goods and its continue
 * button sends the user to the login screen. With the local server, the fetched pay config and a
 * WeChat sign-in, the test picks the yearly plan and orders it with WeChat. It then follows the
 * unpaid answer back to the page. The locator is cleared before each test and the session dropped
 * after it.
 */
package cn.quavatro.xinyu.ui.user.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.account.AccountManager;
import app.manager.ServiceLocator;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.setting.page.PrivacySettingPageFragmentTest;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import cn.quavatro.xinyu.wxapi.WXEntryActivity;
import config.ConfigReader;
import membership.MemberManager;
import server.Orders;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class MemberPayFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        ServiceLocator.instances.clear();
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().saveToken(null);
        MemberManager.destroy();
    }

    @Test
    public void payScreenWithoutPayConfigOffersNoGoodsAndAsksToSignInFirst() {
        MemberManager.getInstance().showRewardOrPayDialog(result -> { }, null, "会员", "提示", app, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MemberPayFragment);
        // Without a fetched pay config there are no goods to list.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.id_goods_container)).getChildCount());
        assertTrue(((TextView) activity.findViewById(R.id.text)).getText().length() > 0);

        activity.findViewById(R.id.id_continue).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Continue with nobody signed in starts the sign-in screen from the activity.
        assertEquals(UserAuthorizeActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Every plan served shows; a signed-in user picks the yearly one and orders it with WeChat: the
     * order names that plan's goods, the WeChat client answers that nothing was paid, the page says
     * so and the account stays a plain one.
     */
    @Test
    public void theMembershipPageStaysUnpaid() throws Exception {
        Server.start();
        // Fetches the pay config that the goods list is built from; the first test shows that
        // nothing is listed without it.
        assertTrue(ConfigReader.fetchNow("https://config.example/api/rest/", "pay_config"));
        UserAuthorizeActivityTest.signIn(app);
        MemberManager.getInstance().showRewardOrPayDialog(result -> { }, null, "会员", "提示", app, false);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MemberPayFragment page = (MemberPayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        ViewGroup goods = activity.findViewById(R.id.id_goods_container);
        assertEquals(2, goods.getChildCount());
        assertTrue(UserAuthorizeActivityTest.shows(goods.getChildAt(0), "月度会员"));
        assertTrue(UserAuthorizeActivityTest.shows(goods.getChildAt(1), "年度会员"));
        // Taps the yearly plan through the other test's helper.
        PrivacySettingPageFragmentTest.tapOnScreen(goods.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(goods.getChildAt(1).isSelected());
        // Selection is exclusive: picking the yearly plan clears the monthly one.
        assertFalse(goods.getChildAt(0).isSelected());

        UserAuthorizeActivityTest.tap(activity.findViewById(R.id.id_continue));
        ItemMenuDialogFragment menu = (ItemMenuDialogFragment) page.getChildFragmentManager().findFragmentByTag(ItemMenuDialogFragment.class.getName());
        // The WeChat row in the payment menu carries the tag "wechat".
        UserAuthorizeActivityTest.tap(menu.getDialog().findViewById(R.id.list).findViewWithTag("wechat"));
        // Peeking leaves the pending start in place, so it can still be taken after the order is
        // checked.
        UserAuthorizeActivityTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        List<String> orders = Orders.taken();
        // The newest order's second dash-separated field names the goods of the yearly plan:
        // "a-6-b" splits to a, 6, b.
        assertEquals("6", orders.get(orders.size() - 1).split("-")[1]);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building the entry activity delivers the WeChat client's unpaid answer to the app.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UserAuthorizeActivityTest.shows(activity.getWindow().getDecorView(), "支付失败:未支付"));
        // After the failure, the status layout is back to empty.
        assertEquals("", page.statusLayout.status());
        UserDetailBean before = MemberManager.getInstance().getUserDetail();
        MemberManager.getInstance().refreshUserDetail();
        UserAuthorizeActivityTest.waitFor(() -> MemberManager.getInstance().getUserDetail() != before);
        // A fresh detail from the server still shows no membership.
        assertFalse(MemberManager.getInstance().isUserMember());
    }
}
