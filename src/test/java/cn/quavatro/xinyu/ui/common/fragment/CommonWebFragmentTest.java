package cn.quavatro.xinyu.ui.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonSettingActivity;

@RunWith(RobolectricTestRunner.class)
public class CommonWebFragmentTest {

    @Test
    public void webPageLoadsTheAddressItWasGiven() {
        Application app = RuntimeEnvironment.getApplication();
        CommonSettingActivity.start(app, "web", "https://app.example/app/privacy", "用户及隐私协议");
        CommonSettingActivity activity = Robolectric.buildActivity(CommonSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonWebFragment page = (CommonWebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        // The page's root holds the X5 view, which hands on to Android's own web view.
        ViewGroup x5 = (ViewGroup) ((ViewGroup) page.getView()).getChildAt(0);
        assertEquals("https://app.example/app/privacy", shadowOf((WebView) x5.getChildAt(0)).getLastLoadedUrl());
    }
}
