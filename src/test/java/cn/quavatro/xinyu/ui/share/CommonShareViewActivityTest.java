package cn.quavatro.xinyu.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class CommonShareViewActivityTest {

    @Test
    public void sharedTextShowsUnderTheGivenTitleAndTheErrorPageWithoutServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        App.getInstance2().getLauncher().acceptPrivacy(app);
        Intent intent = new Intent(app, CommonShareViewActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, "新年快乐");
        intent.putExtra("title", "节日海报");

        CommonShareViewActivity share = Robolectric.buildActivity(CommonShareViewActivity.class, intent).setup().get();
        assertFalse(share.isFinishing());
        assertEquals("节日海报", ((TextView) share.findViewById(R.id.title)).getText().toString());
        // No poster server runs here, so the posters' request fails and the error page shows.
        for (int i = 0; i < 500 && !"error".equals(share.pagerHolder.getStatusLayout().status()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("error", share.pagerHolder.getStatusLayout().status());
        assertEquals(0, share.pagerHolder.getAdapter().getItemCount());
    }
}
