package cn.quavatro.xinyu.ui.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.manager.ServiceLocator;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonSettingActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    @Test
    public void feedbackPageShowsItsFormUnderItsTitle() {
        CommonSettingActivity activity = open();
        assertEquals("意见反馈", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FeedbackFragment);
        assertEquals("提交", ((TextView) activity.findViewById(R.id.btn)).getText().toString());
    }

    /**
     * Less than two characters are not sent.
     */
    @Test
    public void aOneCharacterTextIsRefused() {
        CommonSettingActivity activity = open();
        ((TextView) activity.findViewById(R.id.text)).setText("好");
        activity.findViewById(R.id.btn).performClick();
        assertEquals("反馈的内容不能为空哦！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The server is not reached: the page says how else to get in touch and stays open.
     */
    @Test
    public void anUnreachableServerShowsTheFailureToast() throws InterruptedException {
        CommonSettingActivity activity = open();
        ((TextView) activity.findViewById(R.id.text)).setText("模板太少");
        activity.findViewById(R.id.btn).performClick();
        String failed = "反馈失败，请通过QQ，微信公众号等方式联系我们！";
        for (int i = 0; i < 500 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    private CommonSettingActivity open() {
        CommonSettingActivity.start(app, "feedback");
        CommonSettingActivity activity = Robolectric.buildActivity(CommonSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
