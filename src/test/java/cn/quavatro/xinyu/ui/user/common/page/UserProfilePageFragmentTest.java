/*
 * Robolectric tests for the personal profile page. open() starts the page through the fragment
 * launcher, builds the container activity and idles the main looper. signedInProfile() first
 * starts the local server, clears the locator and signs in with WeChat, so edits reach the server.
 * A rename goes through the name row's bottom sheet. The avatar test hands the page a crop result
 * and reads back the pixel it draws, which needs native graphics mode; each test forgets the user
 * afterwards.
 */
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
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import app.account.AccountManager;
import app.manager.ServiceLocator;
import app.nav.FragmentLauncher;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.ui.common.CommonActivity;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.ui.crop.ImageCropView;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import membership.MemberManager;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class UserProfilePageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetUser() {
        AccountManager.getInstance().saveToken(null);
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
        // The stored id 42 is displayed as 100042.
        assertEquals("100042", ((TextView) activity.findViewById(R.id.id_user_id_txt)).getText().toString());
        assertEquals("小明", ((TextView) activity.findViewById(R.id.id_user_name_txt)).getText().toString());
        // The member badge is hidden for a plain user.
        assertEquals(View.GONE, activity.findViewById(R.id.id_user_member).getVisibility());
    }

    private UserProfilePageFragment signedInProfile() throws Exception {
        Server.start();
        ServiceLocator.instances.clear();
        UserAuthorizeActivityTest.signIn(app);
        CommonActivity activity = open();
        // The profile page is the container's first fragment.
        return (UserProfilePageFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static void rename(UserProfilePageFragment page, String name) {
        UserAuthorizeActivityTest.tap(page.getView().findViewById(R.id.id_user_name));
        // The sheet is found among the page's child fragments, tagged with its class name.
        EditTextBottomDilaogFragment sheet = (EditTextBottomDilaogFragment) page.getChildFragmentManager()
                .findFragmentByTag(EditTextBottomDilaogFragment.class.getName());
        ((EditText) sheet.getDialog().findViewById(R.id.editText)).setText(name);
        UserAuthorizeActivityTest.tap(sheet.getDialog().findViewById(R.id.done));
    }

    /** A new nickname passes the content check, is kept by the server and shown; an empty one the page refuses. */
    @Test
    public void aNicknameChangeIsKeptAndShownAndAnEmptyOneRefused() throws Exception {
        UserProfilePageFragment page = signedInProfile();
        rename(page, "  小明同学 ");
        // Surrounding spaces are trimmed before saving: "  小明同学 " comes back as "小明同学".
        UserAuthorizeActivityTest.waitFor(() -> "小明同学".equals(page.nameText.getText().toString()));
        // Waits for the status layout to settle back to its empty status.
        UserAuthorizeActivityTest.waitFor(() -> "".equals(page.statusLayout.status()));
        // The session token takes the new name too.
        assertEquals("小明同学", AccountManager.getInstance().getUserToken().getName());
        MemberManager.getInstance().refreshUserDetail();
        // A fresh copy of the detail from the server proves the server kept the name.
        UserAuthorizeActivityTest.waitFor(() -> "小明同学".equals(MemberManager.getInstance().getUserDetail().getName()));

        rename(page, "   ");
        UserAuthorizeActivityTest.waitFor(() -> UserAuthorizeActivityTest.shows(page.getActivity().getWindow().getDecorView(), "昵称不能为空!"));
        // An all-space name trims to empty and is refused with a message, and the shown name stays
        // as it was.
        assertEquals("小明同学", page.nameText.getText().toString());
    }

    /** The cropped picture is checked, uploaded and kept by the server; the page shows the image it serves. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAvatarUploadShowsTheServedImage() throws Exception {
        UserProfilePageFragment page = signedInProfile();
        File picture = new File(app.getCacheDir(), "picked.png");
        // Writes a 64 by 64 PNG filled with red 30, green 160, blue 90 as the picked picture.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 160, 90));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent cropped = new Intent().putExtra("data", new ImageCropView.CropResult(Uri.fromFile(picture).toString(), 1f, true));
        // Hands the crop result to the page as if the crop screen had returned it.
        page.onActivityResult(6031, Activity.RESULT_OK, cropped);

        // Upload and save run in the background, so this polls until the detail has an avatar.
        UserAuthorizeActivityTest.waitFor(() -> MemberManager.getInstance().getUserDetail().getAvatar() != null);
        String url = MemberManager.getInstance().getUserDetail().getAvatar();
        assertTrue(url, url.startsWith("https://common.service.example/api/rest/common/storage/"));
        // The token's avatar matches the detail's.
        assertEquals(url, AccountManager.getInstance().getUserToken().getAvatar());
        // What the user sees: the served picture, drawn where the avatar is.
        UserAuthorizeActivityTest.waitFor(() -> Color.green(shownCentre(page.avatarView)) > 120);
        int shown = shownCentre(page.avatarView);
        // Each channel may drift by less than 16: a green of 150 passes, 144 fails.
        assertTrue(Math.abs(Color.green(shown) - 160) < 16 && Math.abs(Color.red(shown) - 30) < 16);
    }

    /**
     * Draws the view's drawable into a fresh 64 by 64 bitmap and returns the centre pixel at 32,
     * 32. What is read is what the drawable paints, whatever the view's own size.
     */
    private static int shownCentre(ImageView view) {
        Bitmap canvas = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        view.getDrawable().setBounds(0, 0, 64, 64);
        view.getDrawable().draw(new Canvas(canvas));
        return canvas.getPixel(32, 32);
    }

    @Test
    public void withoutUserDetailThePageIsLeft() {
        // With no user detail saved, the page finishes itself.
        assertTrue(open().isFinishing());
    }
}
