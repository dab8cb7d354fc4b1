/*
 * Entry screen for three plugin pages, chosen by the intent's "page" extra: "slicer",
 * "producer_media" and "puzzle_image". canCreate reads that extra and rejects any other value.
 * getLayoutId, initViews and onActivityResult all branch on the page, and getLayoutId also builds
 * the media query that the select button needs. Pressing select requests media permission, and
 * only a full grant launches the picker. The picked URIs then go to the slicer page, the share
 * view or the puzzle page. Membership shows through the vip view, which is refreshed on every
 * resume.
 */
package cn.quavatro.xinyu.ui.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import membership.MemberManager;

import cn.quavatro.mediapicker.ImagePicker;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.puzzle.holder.PuzzleViewHolder;
import cn.quavatro.xinyu.module.plugin.puzzle.page.ImagePuzzlePageFragment;
import cn.quavatro.xinyu.module.plugin.slicer.page.SlicerPageFragment;
import cn.quavatro.xinyu.module.plugin.slicer.page.SlicerRecordFragment;
import cn.quavatro.xinyu.ui.common.CircularRevealActivity;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.share.CommonShareViewActivity;
import cn.quavatro.xinyu.ui.splash.SplashActivity;
import cn.quavatro.xinyu.ui.user.member.MemberPayFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.resources.AppContext;

import app.core.BundleArguments;

import app.manager.ServiceLocator;

import mediapicker.MediaQuery;

import resource.ClickGuard;
import systembar.NavigationBarHeight;

import app.puzzle.PuzzleFragmentFactory;

import slicer.SlicerFragmentFactory;

import app.picker.MediaPickCallback;

import app.media2.MediaStoreHelper;

import app.toast.Alerts;

import cn.quavatro.core.module.permissions.PermissionRequester;

public class PluginSelectMediaActivity extends CircularRevealActivity implements ActivityResultCallback<List<Uri>>, View.OnClickListener {

    public String pageType;
    public String pageName;
    public MediaQuery mediaConfig;
    public ActivityResultLauncher<Boolean> mediaPicker;

    public static void dispatchMemberCheck(PluginSelectMediaActivity target, Activity activity, Boolean isMember) {
        target.checkMemberAndPick(activity, isMember);
    }

    @Override
    public void initData() {

    }

    @Override
    public void applyStatusBarStyle(NavigationBarHeight barHeight) {
        super.applyStatusBarStyle(barHeight);
        // After the base styling, the navigation bar height is applied to the window.
        barHeight.applyTo(getWindow());
    }

    @Override
    public void initViews() {
        // The background is set before super.initViews().
        View contentView = findViewById(R.id.container);
        if(contentView != null){
            contentView.setBackgroundResource(R.color.colorNavigation);
        }
        super.initViews();
        // androidx requires result launchers to be registered before the activity reaches STARTED.
        mediaPicker = registerForActivityResult(new ImagePicker.MultiplePickContract(), this);
        View back = findViewById(R.id.back);
        if(back != null){
            back.setOnClickListener(this);
        }
        View right = findViewById(R.id.right);
        if(right != null){
            right.setOnClickListener(this);
        }
        View select = findViewById(R.id.select);
        if(select != null){
            select.setOnClickListener(this);
        }
        View vip = findViewById(R.id.member_add);
        if(vip != null){
            vip.setOnClickListener(this);
        }
        final ViewGroup imageContainer = findViewById(R.id.image_container);
        final ImageView imageView;
        if(imageContainer != null) {
            // The preview image is added at index 0 so it sits beneath the container's other
            // children and fills it.
            imageView = App.getInstance2().getResourceCache().createViewWithScale(imageContainer, -1, -1, -1, -1, ImageView.ScaleType.CENTER_CROP);
            imageContainer.addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            imageView = null;
        }
        final String mode = getIntent().getStringExtra("mode");
        final TextView title = findViewById(R.id.title);
        final TextView text = findViewById(R.id.text);
        // Mode text and preview image are set only for the puzzle page. Any mode other than
        // "taici" or "horizontal", including none, shows the vertical mode.
        if("puzzle_image".equals(pageType)) {
            if("taici".equals(mode)) {
                title.setText(R.string.string_mode_taici);
                text.setText(R.string.string_mode_taici_desc);
                App.getInstance2().getResourceCache().loadUriWithRatio(imageView, Uri.parse("https://wx1.sinaimg.cn/mw690/007diUchly1hhq5ilgsa2j30rs0tojyd.jpg"), -1, false);
            } else if("horizontal".equals(mode)) {
                title.setText(R.string.string_mode_horizontal);
                text.setText(R.string.string_mode_horizontal_desc);
                App.getInstance2().getResourceCache().loadUriWithRatio(imageView, Uri.parse("https://wx3.sinaimg.cn/mw690/007diUchly1hhq72wbl9zj30k00p0qh8.jpg"), -1, false);
            } else {
                title.setText(R.string.string_mode_vertical);
                text.setText(R.string.string_mode_vertical_desc);
                App.getInstance2().getResourceCache().loadUriWithRatio(imageView, Uri.parse("https://wx3.sinaimg.cn/mw690/007diUchly1hhq72wb061j30k00p0ncn.jpg"), -1, false);
            }
        }
    }

    @Override
    public boolean canCreate(Bundle savedInstanceState) {
        // Until the launcher's permission agreement is accepted, the intent is handed to
        // SplashActivity and this screen is not created.
        if(!App.getInstance2().getLauncher().isPermissionAgreed()){
            SplashActivity.startWithIntent(this, getIntent());
            return false;
        }
        final Intent intent = getIntent();
        pageType = intent == null ? null : intent.getStringExtra("page");
        pageName = intent == null ? null : intent.getStringExtra("name");
        // A missing "page" extra leaves pageType null, which matches no value and refuses
        // creation.
        String[] values = new String[]{"slicer", "producer_media", "puzzle_image"};
        for (String page: values) {
            if(page.equals(pageType)){
                return true;
            }
        }
        return false;
    }

    public final void checkMemberAndPick(Activity activity, Boolean isMember) {
        // Non-members are sent to the payment page. Members get a hint, and the vip view is
        // refreshed.
        if (!MemberManager.getInstance().isUserMember()) {
            startActivity(FragmentContainerActivity.createFragmentIntent(activity, MemberPayFragment.class, null, true));
        } else {
            Alerts.showInfo(activity, R.string.string_task_current_member_hint, Toast.LENGTH_SHORT);
            refreshVipVisibility();
        }
    }

    @Override
    public void onActivityResult(List<Uri> result) {
        // An empty or null pick does nothing.
        if(result != null && result.size() > 0){
            if("slicer".equals(pageType)){
                // The slicer uses only the first URI, passed as the page description.
                PluginContainerActivity.startWithParams(this, SlicerFragmentFactory.class, SlicerPageFragment.class.getName(), result.get(0).toString(), pageName, null, null);
            } else if("producer_media".equals(pageType)){
                final Intent intent = new Intent(this, CommonShareViewActivity.class);
                // Copied into an ArrayList because putParcelableArrayListExtra takes no plain List.
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(result));
                if(!TextUtils.isEmpty(pageName)) {
                    intent.putExtra("title", pageName);
                }
                startActivity(intent);
            } else if("puzzle_image".equals(pageType)){
                // The puzzle page gets every URI as a string under "data", plus the mode as its
                // description.
                final ArrayList<String> paths = new ArrayList<>();
                for (Uri item: result) {
                    paths.add(item.toString());
                }
                PluginContainerActivity.startWithParams(this, PuzzleFragmentFactory.class, ImagePuzzlePageFragment.class.getName(), getIntent().getStringExtra("mode"), pageName, new BundleArguments().put("data", paths).build(), null);
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Besides the layout, this sets mediaConfig as a side effect. Slicer and producer pages
        // allow 1 image. The puzzle page stores the negated PuzzleViewHolder.getMaxImageCount()
        // and uses the default layout. Any other page leaves mediaConfig null.
        if("slicer".equals(pageType)){
            mediaConfig = new MediaQuery(1, MediaStoreHelper.SelectionBuilder.imageSelection(null, 0L), null);
            return R.layout.plugin_page_select_media_slicer_fragment;
        } else if("producer_media".equals(pageType)){
            mediaConfig = new MediaQuery(1, MediaStoreHelper.SelectionBuilder.imageSelection(null, 0L), null);
            return R.layout.plugin_page_select_media_producer_fragment;
        } else if("puzzle_image".equals(pageType)){
            mediaConfig = new MediaQuery(PuzzleViewHolder.getMaxImageCount() * -1, MediaStoreHelper.SelectionBuilder.imageSelection(null, 0L), null);
        }
        return R.layout.plugin_page_select_media_fragment;
    }

    private void onPermissionResult(boolean isAllGranted, List allGrantedPermissions, List allDeniedPermissions, boolean isPermissionDenied){
        if(isAllGranted){
            // The picker is launched with true unless the query's max is exactly 1, so slicer and
            // producer pages pass false.
            mediaPicker.launch(mediaConfig.max() != 1);
        } else if(isPermissionDenied){
            // A toast shows only when isPermissionDenied is set. A partial grant without it does
            // nothing.
            Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard reports as too fast are dropped.
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        final int resId = v.getId();
        if (resId == R.id.back) {
            finish();
        } else if (resId == R.id.right) {
            // The right button acts only on the slicer page, where it opens the record page
            // revealed from the clicked view.
            if ("slicer".equals(pageType)) {
                PluginContainerActivity.startWithParams(this, SlicerFragmentFactory.class, SlicerRecordFragment.class.getName(), null, null, null, v);
            }
        } else if (resId == R.id.member_add) {
            MemberManager.getInstance().checkMember(this, false, new MediaPickCallback(this, this));
        } else if (resId == R.id.select) {
            // With no media query, which happens for any page other than the three, select does
            // nothing.
            if (mediaConfig != null) {
                PermissionRequester.request(getApplicationContext(),
                    AppContext.getString(R.string.permission_tip_storage), false,
                    (isAllGranted, allGrantedPermissions, allDeniedPermissions, isPermissionDenied) -> onPermissionResult(isAllGranted, allGrantedPermissions, allDeniedPermissions, isPermissionDenied),
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                }
            }
        }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume shows a membership bought on the payment page once the user
        // returns.
        refreshVipVisibility();
    }

    public void refreshVipVisibility() {
        View vip = findViewById(R.id.vip);
        if (vip != null) {
            // The vip view is hidden for members and shown otherwise.
            vip.setVisibility(MemberManager.getInstance().isUserMember() ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public boolean saveState(Bundle outState, HashMap<String, Serializable> savedData) {
        return false;
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> savedData) {
        return false;
    }
}
