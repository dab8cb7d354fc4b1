/*
 * Full-screen viewer for a single image URL. start checks the URL and context, puts the URL in the
 * intent, and uses a shared-element scene transition only when it is called from an Activity with
 * a source view on Lollipop or later, also passing that view's width and height. onCreate sets a
 * translucent status bar, requests content transitions before any content view exists, then
 * finishes if the URL is missing or builds the layout. The layout has a download button that saves
 * the image and a zoomable PhotoDraweeView, and tapping either the photo or the view around it
 * goes back.
 */
package cn.quavatro.base.module.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.view.ViewCompat;

import cn.quavatro.base.R;
import cn.quavatro.base.core.download.IDownloadCallback;
import cn.quavatro.base.core.ui.activity.BaseActivity;
import cn.quavatro.base.module.photos.utils.PhotoUtils;
import cn.quavatro.base.utills.StatusBarUtil;
import cn.quavatro.base.utills.ToastUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class PhotoActivity extends BaseActivity {

    TextView mDownloadBtn;
    @Override
    protected int getLayoutViewId() {
        // Returns 0; the content view is set in initIconView instead, after the window feature
        // request.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this,false);
        initWindowTransitions();
        String iconUrl = getIconUrl(getIntent());
        if (TextUtils.isEmpty(iconUrl)){
            // Finishing here happens before any layout is inflated.
            finish();
            return;
        }
        // w and h default to -1 when start took the path without a source view.
        initIconView(iconUrl,getIntent().getIntExtra("w",-1),getIntent().getIntExtra("h",-1));
    }

    protected void initIconView(String iconUrl,int w,int h) {
        setContentView(R.layout.activity_photo_view);
        mDownloadBtn = findViewById(R.id.download);
        mDownloadBtn.setTag(iconUrl);
        mDownloadBtn.setOnClickListener(v -> {
            PhotoUtils.downloadImage(mCtx, iconUrl, new IDownloadCallback() {
                @Override
                public void onStart() {
                    // The button stays disabled until onFinish or onError re-enables it, so
                    // repeated taps during a download are ignored.
                    mDownloadBtn.setEnabled(false);
                }

                @Override
                public boolean onFinish(File file) {
                    mDownloadBtn.setEnabled(true);
                    if (file!=null){
                        ToastUtil.s("图片保存至:"+file.getAbsolutePath());
                    }
                    return false;
                }

                @Override
                public void onProgress(float progress, long max) {

                }

                @Override
                public void onError(String error) {
                    mDownloadBtn.setEnabled(true);
                    ToastUtil.s("图片下载失败:"+error);
                }
            });
        });
        final PhotoDraweeView photoDraweeView = findViewById(R.id.photo_drawee_view);
        // Uses the same name that start gives the source view, so the two match as one shared
        // element.
        ViewCompat.setTransitionName(photoDraweeView, SHARED_ELEMENT_NAME);
        // Both sizes must be above 1, so the -1 defaults and a source view that measured 0 skip
        // update.
        if (w>1 && h>1){
            photoDraweeView.update(w,h);
        }
        photoDraweeView.setPhotoUri(Uri.parse(iconUrl));
        photoDraweeView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Both the tap on the photo and the tap beside it close the viewer through
                // onBackPressed.
                onBackPressed();
            }
        });
        photoDraweeView.setOnViewTapListener((view,x,y)->{
            onBackPressed();
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Also runs when onCreate finishes early, so that exit fades too.
        overridePendingTransition(R.anim.fade, R.anim.fade_out);
    }


    private String getIconUrl(Intent intent){
        if (intent==null){
            return null;
        }
        return intent.getStringExtra("url");
    }


    public static final String SHARED_ELEMENT_NAME = "SHARED_ICON";

    /**
     * Left empty without a super call, so BaseActivity's version of this step does not run here.
     */
    @Override
    protected void onPreResume() {

    }

    /**
     * requestFeature 需在 setContentView 之前调用
     */
    private void initWindowTransitions() {
        // Any exception from the feature request or transition setup is swallowed, and the viewer
        // then opens without transitions.
        try {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Transition transition = new AutoTransition();
                getWindow().setSharedElementEnterTransition(transition);
                getWindow().setSharedElementExitTransition(transition);

                ActivityCompat.setEnterSharedElementCallback(this, new SharedElementCallback() {
                    @Override
                    public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                        // At the end of the enter transition the photo's zoom is animated back to
                        // scale 1.
                        for (View view : sharedElements) {
                            if (view instanceof PhotoDraweeView){
                                ((PhotoDraweeView)view).setScale(1,true);
                            }
                        }
                    }
                });
            }
        }catch (Exception ex){
        }
    }

    /**
     * Without a view, no shared-element animation is used.
     */
    public static void start(Context context, String iconUrl){
        start(context, null, iconUrl);
    }

    /**
     * 启动浏览图片
     * @param view 动画绑定View
     */
    public static void start(Context context, View view, String iconUrl){
        if (TextUtils.isEmpty(iconUrl) || context==null){
            return;
        }
        boolean isActivity = (context instanceof Activity);
        final Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra("url", iconUrl);
        //判断是否需要激活栈
        if (!isActivity){
            // A non-Activity context has no task to start into, so a new one is requested.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        //判断是否需要启用动画
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !isActivity || view==null){
            context.startActivity(intent);
            if (isActivity){
                ((Activity)context).overridePendingTransition(R.anim.fade_in,R.anim.fade);
            }
            return;
        }
        // The source view's size travels as w and h and is later handed to PhotoDraweeView.update.
        intent.putExtra("w",view.getWidth());
        intent.putExtra("h",view.getHeight());
        start((Activity)context,view,intent);
    }

    private static void start(Activity activity, View view, Intent intent){
        ViewCompat.setTransitionName(view, SHARED_ELEMENT_NAME);
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(activity, view, SHARED_ELEMENT_NAME);

        // At the end of the exit transition, any SimpleDraweeView among the shared elements in the
        // launching activity is made visible again.
        ActivityCompat.setExitSharedElementCallback(activity, new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                for (View view: sharedElements) {
                    if (view instanceof SimpleDraweeView){
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }
}
