/*
 * Robolectric tests of FragmentContainerActivity. An intent from createDefaultFragmentIntent shows
 * the named fragment class in the frame with the given arguments bundle. A bare intent with no
 * fragment class finishes the screen during setup.
 */
package cn.quavatro.xinyu.ui.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.user.member.MemberPayFragment;

@RunWith(RobolectricTestRunner.class)
public class FragmentContainerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fragmentOfTheIntentIsShownWithItsArguments() {
        Bundle args = new Bundle();
        args.putString("from", "test");
        Intent intent = FragmentContainerActivity.createDefaultFragmentIntent(app, MemberPayFragment.class, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        // Lets the fragment commit before the frame is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(shown instanceof MemberPayFragment);
        // The "from" entry shows the arguments bundle reached the fragment, not only its class.
        assertTrue("test".equals(shown.getArguments().getString("from")));
    }

    @Test
    public void withoutAFragmentClassTheScreenCloses() {
        // A bare intent for the class, without the fragment class or arguments extras.
        Intent intent = new Intent(app, FragmentContainerActivity.class);
        assertTrue(Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get().isFinishing());
    }
}
