package cn.quavatro.xinyu.ui.user.common.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.nav.FragmentLauncher;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.ui.common.CommonActivity;
import membership.MemberManager;

@RunWith(RobolectricTestRunner.class)
public class UserProfilePageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetUser() {
        MemberManager.destroy();
    }

    private CommonActivity open() {
        FragmentLauncher.openUserProfilePage(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void profileShowsTheShownIdAndName() {
        UserDetailBean detail = new UserDetailBean();
        detail.setId(42);
        detail.setName("小明");
        MemberManager.getInstance().updateUserDetail(detail);
        CommonActivity activity = open();
        assertEquals("个人信息", activity.titleView.getText().toString());
        assertEquals("100042", ((TextView) activity.findViewById(R.id.id_user_id_txt)).getText().toString());
        assertEquals("小明", ((TextView) activity.findViewById(R.id.id_user_name_txt)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.id_user_member).getVisibility());
    }

    @Test
    public void withoutUserDetailThePageIsLeft() {
        assertTrue(open().isFinishing());
    }
}
