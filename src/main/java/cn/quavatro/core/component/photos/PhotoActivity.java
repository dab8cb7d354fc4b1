/*
 * Full-screen viewer for one image passed by url, with an optional width and height, plus a
 * download button. startPhoto puts the url in the intent. When launched from an Activity with a
 * source view, it also adds that view's size and starts a shared-element transition; otherwise the
 * screen fades in. canCreate takes the image holder from the application's resource cache and
 * parses the intent, and initContentView places the holder's view in the frame and binds the
 * image. A download click asks for permission first, and onDownloadConfirmed then hands the file
 * to DownloadService.
 */
package cn.quavatro.core.component.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.image2.ImageHolder;

import photoview.DownloadButtonCallback;
import photoview.PermissionCallback;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.common.ImageBean;
import cn.quavatro.core.module.download.DownloadService;
import cn.quavatro.core.module.permissions.PermissionRequester;

import java.io.Serializable;
import java.util.HashMap;

import app.manager.ServiceLocator;

import resource.ClickGuard;
import systembar.NavigationBarHeight;

import downloader.DownloadTask;

public class PhotoActivity extends BaseActivity implements View.OnClickListener, ImageHolder.CloseListener {
    public ImageBean image;
    public ImageHolder photoHelper;
    /**
     * Both sides use this name: startWithSharedElement tags the source view and initContentView
     * tags the viewer view, so the transition pairs them.
     */
    public static final String SHARED_ELEMENT_NAME = "SHARED_ICON";
    public TextView downloadView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_view;
    }

    @Override
    public void initContentView() {
        super.initContentView();
        // Returns early when canCreate found no image or no holder.
        if (photoHelper == null || image == null) {
            return;
        }
        photoHelper.setListener(this);
        ViewGroup container = findViewById(R.id.frame);
        View view = photoHelper.obtainViewWithSize(container, image.getW(), image.getH());
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoHelper.bindImage(image.getIconUri(), image.getW(), image.getH(), image.isGif());
        // Width and height default to -1 when the intent lacks them, as when openPhoto passes no
        // view, so no transition runs. A real size from the source view, say 300 by 200, turns the
        // shared transition on.
        boolean hasAnimTransition = image.getW() > 0 && image.getH() > 0;
        if (hasAnimTransition) {
            ViewCompat.setTransitionName(view, SHARED_ELEMENT_NAME);
            setupSharedTransition();
        }
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void applyStatusBarStyle(NavigationBarHeight helper) {
        helper.setImmersive(getWindow());
        helper.setLightStatusBar(getWindow(), false);
        helper.setNavigationBarColor(getWindow(), Color.BLACK);
        helper.setLightNavigationBar(getWindow(), false);
    }

    @Override
    public void initViews() {
        downloadView = findViewById(R.id.download);
        downloadView.setOnClickListener(this);
    }


    public static void startWithSharedElement(Activity activity, View v, Intent intent) {
        ViewCompat.setTransitionName(v, SHARED_ELEMENT_NAME);
        ContextCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, SHARED_ELEMENT_NAME).toBundle());
    }


    public static void startPhoto(Context context, View view, String url) {
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        boolean isActivityContext = context instanceof Activity;
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra("url", url);
        // A non-Activity context cannot start an activity outside a new task, so the flag is added
        // only there.
        if (!isActivityContext) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Only an Activity with a source view gets the size extras and the shared transition. An
        // Activity without a view gets a fade, and any other context gets a plain start.
        if (isActivityContext && view != null) {
            intent.putExtra("w", view.getWidth());
            intent.putExtra("h", view.getHeight());
            startWithSharedElement((Activity) context, view, intent);
        } else if (isActivityContext) {
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openPhoto(Context context, String url) {
        startPhoto(context, null, url);
    }

    @Override
    public boolean canCreate(Bundle savedInstanceState) {
        photoHelper = BaseApplication.getInstance().getResourceCache().getHolder();
        this.image = parseImage(getIntent());
        // When either value is null the result is false, and the screen is not built.
        return this.image != null && this.photoHelper != null;
    }

    /**
     * parse intent.
     *
     * @param intent intent
     * @return the image, or null if it is not valid
    */
    public final ImageBean parseImage(Intent intent) {
        if (intent == null) {
            return null;
        }
        ImageBean bean = new ImageBean(intent.getStringExtra("url"), intent.getIntExtra("w", -1), intent.getIntExtra("h", -1));
        // A bean that fails isValid becomes null, which canCreate then rejects.
        return bean.isValid() ? bean : null;
    }

    public final void setupSharedTransition() {
        // Any exception while setting up the transition is swallowed, so the viewer still opens,
        // just without the animation.
        try {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            AutoTransition trans = new AutoTransition();
            getWindow().setSharedElementEnterTransition(trans);
            getWindow().setSharedElementExitTransition(trans);
        } catch (Exception ignore) {

        }
    }


    @Override
    public void finish() {
        super.finish();
        // The fade runs on every exit, including onClose from the holder.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public boolean saveState(Bundle outState, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> data) {
        return false;
    }


    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped by the shared click guard.
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        if (image != null && downloadView != null) {
            PermissionRequester.request(this, new PermissionCallback(PhotoActivity.this));
        }
    }

    // Called from the permission callback once the request has been answered.
    public static void onDownloadConfirmed(PhotoActivity activity, Boolean isPermitted) {
        activity.startDownload(isPermitted);
    }

    public final void startDownload(Boolean isPermitted) {
        // A null or false answer leaves the button enabled and downloads nothing.
        if (!Boolean.TRUE.equals(isPermitted)) {
            return;
        }
        // A disabled button takes no further clicks, so no second request starts, and the button
        // is handed to DownloadButtonCallback.
        downloadView.setEnabled(false);
        DownloadService.requestDownload(this, new DownloadTask(2, image.getIcon()), new DownloadButtonCallback(downloadView));
    }
}
