/*
 * Opens pages inside a shared container activity and builds the fragment for each page. The static
 * open helpers all go through startContainer, which hands CommonActivity.launch this class
 * together with a page key, an optional data string and an optional title. createFragment, the
 * FragmentFactory method, turns such a key back into a fragment: a fully qualified class name
 * selects one settings or user page, and "web" selects CommonWebFragment with the data string as
 * its argument. The same key strings must therefore be used on both the launching side and the
 * building side.
 */
package app.nav;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.ui.common.CommonActivity;
import cn.quavatro.xinyu.ui.setting.page.AboutPageFragment;
import cn.quavatro.xinyu.ui.setting.page.BackupSettingPageFragment;
import cn.quavatro.xinyu.ui.setting.page.CommonWebFragment;
import cn.quavatro.xinyu.ui.setting.page.DrawingConfigPageFragment;
import cn.quavatro.xinyu.ui.setting.page.HeartySettingPageFragment;
import cn.quavatro.xinyu.ui.setting.page.PermissionSettingPageFragment;
import cn.quavatro.xinyu.ui.setting.page.PrivacySettingPageFragment;
import cn.quavatro.xinyu.ui.setting.page.PushPageFragment;
import cn.quavatro.xinyu.ui.setting.page.SettingPageFragment;
import cn.quavatro.xinyu.ui.user.common.page.CancelUserPageFragment;
import cn.quavatro.xinyu.ui.user.common.page.UserAuthorizePageFragment;
import cn.quavatro.xinyu.ui.user.common.page.UserProfilePageFragment;

public class FragmentLauncher implements FragmentHandlerActivity.FragmentFactory {
    // Maps a page key (fragment class name or "web") to a new fragment instance
    @Override
    public Fragment createFragment(String key, String data, String title, Bundle extra) {
        // Stays null when the key matches no branch, so an unknown key returns null and no title
        // is set.
        FragmentHandlerActivity.HandlerFragment fragment = null;
        // Keys are compared against getName(), the fully qualified class name, so a simple class
        // name or any other spelling will not match.
        if (AboutPageFragment.class.getName().equals(key)) {
            fragment = new AboutPageFragment();
            // Every page other than the web page ignores data and gets a fresh, empty argument
            // Bundle.
            fragment.setArguments(new Bundle());
        } else if (PushPageFragment.class.getName().equals(key)) {
            fragment = new PushPageFragment();
            fragment.setArguments(new Bundle());
        } else if (DrawingConfigPageFragment.class.getName().equals(key)) {
            fragment = new DrawingConfigPageFragment();
            fragment.setArguments(new Bundle());
        } else if (SettingPageFragment.class.getName().equals(key)) {
            fragment = new SettingPageFragment();
            fragment.setArguments(new Bundle());
        } else if (PrivacySettingPageFragment.class.getName().equals(key)) {
            fragment = new PrivacySettingPageFragment();
            fragment.setArguments(new Bundle());
        } else if (PermissionSettingPageFragment.class.getName().equals(key)) {
            fragment = new PermissionSettingPageFragment();
            fragment.setArguments(new Bundle());
        } else if (HeartySettingPageFragment.class.getName().equals(key)) {
            fragment = new HeartySettingPageFragment();
            fragment.setArguments(new Bundle());
        } else if (CancelUserPageFragment.class.getName().equals(key)) {
            fragment = new CancelUserPageFragment();
            fragment.setArguments(new Bundle());
        } else if (UserAuthorizePageFragment.class.getName().equals(key)) {
            fragment = new UserAuthorizePageFragment();
            fragment.setArguments(new Bundle());
        } else if (UserProfilePageFragment.class.getName().equals(key)) {
            fragment = new UserProfilePageFragment();
            fragment.setArguments(new Bundle());
        } else if (BackupSettingPageFragment.class.getName().equals(key)) {
            fragment = new BackupSettingPageFragment();
            fragment.setArguments(new Bundle());
        } else if ("web".equals(key)) {
            // The web page is the only one whose arguments carry data, stored under "data";
            // through openWebPage this is the URL.
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            fragment = new CommonWebFragment();
            fragment.setArguments(bundle);
        }
        // Only a null title is skipped. An empty string is still passed to setTitleText.
        if (fragment != null && title != null) {
            fragment.setTitleText(title);
        }
        return fragment;
    }

    public static void startContainer(Context context, String key, String data, String title, View transitionView) {
        // Always passes null for the extra Bundle, so pages opened through these helpers see a
        // null extra in createFragment.
        CommonActivity.launch(context, FragmentLauncher.class, key, data, title, null, transitionView);
    }

    public static void openSettingPage(Context context, View transitionView) {
        startContainer(context, SettingPageFragment.class.getName(), null, null, transitionView);
    }

    public static void openAboutPage(Context context, View transitionView) {
        startContainer(context, AboutPageFragment.class.getName(), null, null, transitionView);
    }

    public static void openWebPage(Context context, String url, String title, View transitionView) {
        // TextUtils.isEmpty covers both null and "", so either one returns without launching
        // anything.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        startContainer(context, "web", url, title, transitionView);
    }

    public static void openUserProfilePage(Context context, View transitionView) {
        // This is the only helper that supplies a fixed title. The others pass null, which leaves
        // the fragment's title unchanged.
        startContainer(context, UserProfilePageFragment.class.getName(), null, "个人信息", transitionView);
    }

    public static void openHeartySettingPage(Context context, View transitionView) {
        startContainer(context, HeartySettingPageFragment.class.getName(), null, null, transitionView);
    }

    public static void openDrawingConfigPage(Context context, View transitionView) {
        startContainer(context, DrawingConfigPageFragment.class.getName(), null, null, transitionView);
    }

}
