/*
 * Crops one image, given as a serialized CropResult in the "data" extra, with a tab of preset
 * aspect ratios and a tab with a rotation dial. The static launchers start it in one of two ways:
 * with startActivityForResult and a request code, or through CropResultContract, which returns the
 * cropped CropResult on RESULT_OK. After initViews wires the views, applyIntentData reads the
 * extras, fills the ratio list and may start a masking load. A digits-only uri is first resolved
 * through ImageRequest, and the result goes to applyCropConfig, which loads cropView. Submit
 * returns the crop with the caller's flag; back, cancel and a failed load return RESULT_CANCELED.
 */
package cn.quavatro.xinyu.ui.crop;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.widget.navigator.NavigatorView;
import cn.quavatro.core.widget.navigator.TextNavigatorAdapter;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.DegreeSeekBar;

import java.io.Serializable;
import java.util.HashMap;

import cache.ServiceRegistry;
import cache.WeakDisposableObserver;

import app.image.BitmapResult;
import app.image.ImageRequest;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import resource.ClickGuard;
import systembar.NavigationBarHeight;

import app.display.DisplayUtils;

import tabstyle.NavigatorTextStyle;


public class ImageCropActivity extends BaseActivity implements View.OnClickListener, DegreeSeekBar.ScrollingListener, NavigatorView.OnItemListener {
    /**
     * Gives the static UriObserver a way to reach applyCropConfig with the uri string it resolved;
     * the boolean it returns decides whether the observer cancels the screen.
     */
    public static boolean applyCropData(ImageCropActivity activity, ImageCropView.CropResult config, String uri) {
        return activity.applyCropConfig(config, uri);

    }
    /**
     * Shared by launchCrop, launchCropWithFlag and launchCropFromFragment, so a caller's
     * onActivityResult can match this value.
     */
    public static final int REQUEST_CODE = 3245;

    public static ActivityResultContract<ImageCropView.CropResult, ImageCropView.CropResult> createCropContract() {
        return new CropResultContract();
    }

    /**
     * Sends an empty flag, so on submit the result's "flag" extra is "".
     */
    public static void launchCrop(Activity activity, ImageCropView.CropResult cropData) {
        launchCropForResult(activity, "", cropData, REQUEST_CODE);
    }

    public static void launchCropWithFlag(Activity activity, String flag, ImageCropView.CropResult cropData) {
        launchCropForResult(activity, flag, cropData, REQUEST_CODE);
    }

    /**
     * A null activity is ignored without error. cropData is not checked here; if it is null or
     * invalid, applyIntentData returns false and initViews cancels and finishes the screen.
     */
    public static void launchCropForResult(Activity activity, String flag, ImageCropView.CropResult cropData, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("data", cropData);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade);
    }
    /**
     * Registers a new launcher on every call, so the Activity Result API needs the activity not
     * yet to be STARTED. A null or invalid input makes the call return without launching anything.
     */
    public static void launchCropWithCallback(AppCompatActivity activity, ImageCropView.CropResult cropData, ActivityResultCallback<ImageCropView.CropResult> callback) {
        if (activity == null || cropData == null || !cropData.isValid() || callback == null) {
            return;
        }
        // The contract puts only "data" in the intent, so this path carries no flag, and the
        // callback gets null when the user cancels.
        activity.registerForActivityResult(createCropContract(), callback).launch(cropData);
        activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade);
    }

    public static void launchCropFromFragmentWithCallback(Fragment fragment, ImageCropView.CropResult cropData, ActivityResultCallback<ImageCropView.CropResult> callback) {
        if (fragment == null || cropData == null || !cropData.isValid() || callback == null) {
            return;
        }
        fragment.registerForActivityResult(createCropContract(), callback).launch(cropData);
        if( fragment.getActivity() != null){
            fragment.getActivity().overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade);
        }
    }

    public static void launchCropFromFragment(Fragment fragment, String flag, ImageCropView.CropResult cropData) {
        launchCropFromFragmentForResult(fragment, flag, cropData, REQUEST_CODE);
    }

    public static void launchCropFromFragmentForResult(Fragment fragment, String flag, ImageCropView.CropResult cropData, int requestCode) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), ImageCropActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("data", cropData);
        fragment.startActivityForResult(intent, requestCode);
        if( fragment.getActivity() != null){
            fragment.getActivity().overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade);
        }
    }

    public void onPreCreate() {

    }

    @Override
    public void applyStatusBarStyle(NavigationBarHeight statusBarHeightUtil) {
        // The style flag is the inverse of isLightColor for colorPrimary; the status bar and the
        // navigation bar both take that same color.
        statusBarHeightUtil.setStatusBarStyle(getWindow(), !statusBarHeightUtil.isLightColor(getResources().getColor(R.color.colorPrimary)));
        statusBarHeightUtil.setStatusBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
        statusBarHeightUtil.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_crop;
    }
    /**
     * The public view fields are assigned in initViews, and switchTab and applyIntentData depend
     * on them being set.
     */
    public ImageCropView cropView;
    public TextView scaleButton;
    public TextView rotateButton;
    public NavigatorView navigator;
    public DegreeSeekBar degreeSeekBar;
    /**
     * Read from the launch intent and echoed in the result; it is sent as "" when null.
     */
    public String flag;
    /**
     * Both observers are kept so they can be released when a new load replaces them and in
     * onDestroy.
     */
    public MaskingObserver maskingObserver;
    public UriObserver uriObserver;

    @Override
    public void initViews() {
        // Every view and listener is bound before switchTab(0) and applyIntentData, because both
        // of those touch the buttons, the navigator, the seek bar and cropView.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        cropView = findViewById(R.id.crop_view);
        scaleButton = findViewById(R.id.id_btn_scale);
        rotateButton = findViewById(R.id.id_btn_rotate);
        navigator = findViewById(R.id.navigator);
        navigator.setOnItemListener(this);
        scaleButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        degreeSeekBar = findViewById(R.id.degree_seek_bar);
        // The dial starts at 0 inside -180..180; applyCropConfig later moves it to config.rotate.
        degreeSeekBar.setDegreeRange(-180, 180);
        degreeSeekBar.setCurrentDegrees(0);
        degreeSeekBar.setScrollingListener(this);
        switchTab(0);
        if (!applyIntentData(getIntent())) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onNavigatorItemSelected(NavigatorView navigatorView, NavigatorView.Adapter adapter, int position) {

        // Ratios from the adapter go to cropView as they are, including -1 for "任意". A null item
        // is skipped, and false is returned on every path.
        RatioItem item = (RatioItem) adapter.getItem(position);
        if (item == null) {
            return false;
        }
        cropView.setRatio(item.ratio);
        return false;
    }

    /**
     * Returns false when cropView is missing, or when "data" is absent, not a CropResult (the
     * ClassCastException is caught) or invalid. Otherwise it configures the navigator and starts
     * the image load.
     */
    public final boolean applyIntentData(Intent intent) {

        if(intent != null){
            flag = intent.getStringExtra("flag");
        }
        ImageCropView.CropResult cropData = null;
        try {
            cropData = (ImageCropView.CropResult) (intent != null ? intent.getSerializableExtra("data") : null);
        } catch (Exception e) {
            cropData = null;
        }
        if (cropView == null || cropData == null || !cropData.isValid()) {
            return false;
        }
        final TextNavigatorAdapter adapter = new TextNavigatorAdapter<RatioItem>();
        // The "默认" entry copies the caller's ratio, except that values below 0.0001 become 0f; for
        // example, 0.00005 becomes 0.
        adapter.getItems().add(new RatioItem("默认", (cropData.ratio < 0.0001 ? 0f : cropData.ratio)));
        adapter.getItems().add(new RatioItem("任意", -1f));
        adapter.getItems().add(new RatioItem("1:1", 1f));
        adapter.getItems().add(new RatioItem("4:3", 4f / 3f));
        adapter.getItems().add(new RatioItem("16:9", 16f / 9f));
        adapter.getItems().add(new RatioItem("3:4", 3f / 4f));
        adapter.getItems().add(new RatioItem("9:16", 9f / 16f));
        adapter.getItems().add(new RatioItem("3:2", 3f / 2f));
        adapter.getItems().add(new RatioItem("2:3", 2f / 3f));
        adapter.getItems().add(new RatioItem("2:1", 2f));
        adapter.getItems().add(new RatioItem("1:2", 1f / 2f));
        adapter.setStyle(new NavigatorTextStyle(DisplayUtils.sp2px(14), 0, getResources().getColor(R.color.colorHint), getResources().getColor(R.color.colorAccent), DisplayUtils.dp2px(0.5f), DisplayUtils.dp2px(26)));

        navigator.setAdapter(adapter);

        // Example: lockRatio is true and ratio is 1.5. Item 0 ("默认") holds 1.5, so the loop stops
        // at index 0 straight away. When the ratio is not locked, or is below 0.001, the else
        // branch selects "任意" instead.
        if (cropData.lockRatio && !(cropData.ratio < 0.001)) {

            int size = adapter.getCount();
            int index = 0;
            for (; index < size; index++) {
                RatioItem item = (RatioItem) adapter.getItem(index);
                if (Math.abs(item.ratio - cropData.ratio) < 0.01) {
                    navigator.setCurrentItem(index, false);
                    break;
                }
            }
            // no item matches the locked ratio: select the first one
            if (index >= size) {
                navigator.setCurrentItem(0, false);
            }
        } else {
            // Index 1 is "任意", the free ratio of -1f.
            navigator.setCurrentItem(1, false);
        }

        // The masking load runs on its own, apart from the image load. Its result is handed to
        // cropView.setMasking on the main thread, so it may arrive before or after the image.
        if (cropData.masking != null && !cropData.masking.isEmpty()) {
            if (maskingObserver != null) {
                maskingObserver.release();
            }
            maskingObserver = new MaskingObserver(cropView);
            ServiceRegistry.get(BitmapResult.class)
                    .load(cropData.masking)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(maskingObserver);
        }
        // A digits-only uri is first resolved through ImageRequest. UriObserver applies the result
        // later, on the main thread where the load delivers, so true here only means the load was
        // started.
        if (TextUtils.isDigitsOnly(cropData.uri)) {
            if (uriObserver != null) {
                uriObserver.release();
            }
            uriObserver = new UriObserver(this, cropData);
            ServiceRegistry.get(ImageRequest.class)
                    .load(cropData.uri).subscribe(uriObserver);
            return true;
        }
        // Any uri that is not digits-only goes straight to cropView.load with a null second
        // argument, so here the return value means the load actually succeeded.
        return applyCropConfig(cropData, null);
    }

    /**
     * Returns false if cropView is missing or load rejects the config. On success the dial shows
     * config.rotate truncated to an int; for example, 90.7 shows as 90.
     */
    public final boolean applyCropConfig(ImageCropView.CropResult config, String uri) {
        if (cropView == null || !cropView.load(config, uri)) {
            return false;
        }
        if (degreeSeekBar != null) {
            degreeSeekBar.setCurrentDegrees((int) config.rotate);
        }
        return true;
    }

    /**
     * Id 0 selects the scale tab and shows the ratio navigator, and id 1 selects the rotate tab
     * and shows the dial. Any other id deselects and hides both.
     */
    public final void switchTab(int id) {
        scaleButton.setSelected(id == 0);
        rotateButton.setSelected(id == 1);
        scaleButton.getPaint().setFakeBoldText(id == 0);
        rotateButton.getPaint().setFakeBoldText(id == 1);

        navigator.setVisibility(id == 0 ? View.VISIBLE : View.GONE);
        degreeSeekBar.setVisibility(id == 1 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onRotationChanged(int rotation) {
        // Each value reported by the dial, within -180..180, is applied to the bitmap at once.
        if (cropView != null) {
            cropView.setBitmapRotation(rotation);
        }
    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onScrollEnd() {

    }

    @Override
    public void finish() {
        super.finish();
        // The fade-out runs after every finish path: back, submit and a failed load.
        overridePendingTransition(R.anim.app_fade, R.anim.app_fade_out);
    }

    public boolean onInterceptExtras(Bundle extras, HashMap<String, Serializable> fillBacks) {
        return false;
    }

    @Override
    public void onBackPressed() {
         // The cancel result is set before super so that a system back also reports
         // RESULT_CANCELED.
         setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard reports as too fast are dropped before any tab switch or submit.
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.id_btn_scale:
                switchTab(0);
                break;
            case R.id.id_btn_rotate:
                switchTab(1);
                break;
            case R.id.submit: {
                // If crop returns null, a toast is shown and the screen stays open; otherwise the
                // flag and the crop are returned with RESULT_OK.
                ImageCropView.CropResult config = cropView.crop();
                if (config == null) {
                    Toast.makeText(AppContext.getContext(), "图片裁剪失败!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("flag", flag == null ? "" : flag);
                    intent.putExtra("data", config);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Passes the loaded masking object, of any type, to the held view's setMasking.
     */
    public static class MaskingObserver extends WeakDisposableObserver<Object, ImageCropView> {
        public MaskingObserver(ImageCropView target) {
            super(target);
        }

        @Override
        public void accept(@NonNull ImageCropView holder, Object data) {
            holder.setMasking(data);
        }
    }

    /**
     * Keeps the original CropResult so that, once the uri is resolved, that config is loaded with
     * the new uri string. If the load is rejected, the activity is cancelled and finished.
     */
    public static class UriObserver extends WeakDisposableObserver<Uri, ImageCropActivity> {
        public final ImageCropView.CropResult cropData;

        public UriObserver(ImageCropActivity target, ImageCropView.CropResult cropData) {
            super(target);
            this.cropData = cropData;
        }

        @Override
        public void accept(@NonNull ImageCropActivity holder, Uri data) {
            if (applyCropData(holder, cropData, data.toString())) {
                return;
            }
            holder.setResult(Activity.RESULT_CANCELED);
            holder.finish();
        }
    }

    /**
     * createIntent puts the input under "data" with no flag. parseResult returns null for a result
     * other than OK, for a missing intent, or for an extra of the wrong type.
     */
    public static class CropResultContract extends ActivityResultContract<ImageCropView.CropResult, ImageCropView.CropResult> {
        @Override
        @NonNull
        public Intent createIntent(@NonNull Context context, ImageCropView.CropResult input) {
            Intent intent = new Intent(context, ImageCropActivity.class);
            intent.putExtra("data", input);
            return intent;
        }

        @Override
        public ImageCropView.CropResult parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                try {
                    return (ImageCropView.CropResult) intent.getSerializableExtra("data");
                } catch (Exception e) {
                    // ignore
                }
            }
            return null;
        }
    }

    public boolean onInterceptState(Bundle instanceState, HashMap<String, Serializable> fillBacks) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Both observers are released and the fields cleared before super.onDestroy.
        if (maskingObserver != null) {
            maskingObserver.release();
            maskingObserver = null;
        }
        if (uriObserver != null) {
            uriObserver.release();
            uriObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntentData(getIntent());
    }

    /**
     * ratio is the first number of the label divided by the second; for example, "16:9" gives
     * 1.777…. The value -1 marks the free ratio, and toString turns a null label into "".
     */
    public static class RatioItem {
        public String label;
        public float ratio;

        public RatioItem(String label, float ratio) {
            this.label = label;
            this.ratio = ratio;
        }

        @Override
        public String toString() {
            return label == null ? "" : label;
        }
    }
}
