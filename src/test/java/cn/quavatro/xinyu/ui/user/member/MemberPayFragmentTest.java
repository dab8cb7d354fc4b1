package cn.quavatro.xinyu.ui.user.member;

import static org.junit.Assert.assertEquals;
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

import app.manager.ServiceLocator;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;
import membership.MemberManager;

@RunWith(RobolectricTestRunner.class)
public class MemberPayFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        ServiceLocator.instances.clear();
    }

    @After
    public void tearDown() {
        MemberManager.destroy();
    }

    @Test
    public void payScreenWithoutPayConfigOffersNoGoodsAndAsksToSignInFirst() {
        MemberManager.getInstance().showRewardOrPayDialog(result -> { }, null, "会员", "提示", app, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MemberPayFragment);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.id_goods_container)).getChildCount());
        assertTrue(((TextView) activity.findViewById(R.id.text)).getText().length() > 0);

        activity.findViewById(R.id.id_continue).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAuthorizeActivity.class.getName(), next.getComponent().getClassName());
    }
}
