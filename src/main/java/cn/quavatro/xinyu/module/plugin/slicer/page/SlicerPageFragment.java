/*
 * Hosts the image-slicing editor. It loads the image named by the "url" argument into an
 * ImageSlicerView and keeps that view in step with four PluginViewModel values (space, radii,
 * shape, style), next to a tabbed pager of menu fragments. Tapping the slicer view sends the image
 * and its current crop to the crop activity, and the crop result is written back onto the image
 * layer. Export runs an RxJava chain that slices and saves the image, then hands the result to
 * this fragment's own Observer methods, which open the export page. The pending export
 * subscription is disposed when the view is destroyed.
 */
package cn.quavatro.xinyu.module.plugin.slicer.page;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.widget.navigator.NavigatorBuilder;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.PluginPageFragment;
import cn.quavatro.xinyu.module.plugin.slicer.common.ImageSlicerView;
import cn.quavatro.xinyu.module.plugin.slicer.page.menu.MenuSeekBarFragment;
import cn.quavatro.xinyu.module.plugin.slicer.page.menu.MenuShapeFragment;
import cn.quavatro.xinyu.module.plugin.slicer.page.menu.MenuStyleFragment;
import cn.quavatro.xinyu.common.widget.NavigationTabStrip;
import cn.quavatro.xinyu.ui.crop.ImageCropActivity;
import cn.quavatro.xinyu.ui.crop.ImageCropView;
import cn.quavatro.xinyu.ui.plugin.PluginViewModel;

import app.slicer.ImageSaver;
import app.slicer.ThumbnailSlicer;
import app.toast.Alerts;

import app.drawing.model.CropParams;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.display.DisplayUtils;


import tabrender.IndicatorRenderer;


import tabstyle.IndicatorStyle;


import slicerbean.SlicerResult;
import app.slicer.SlicerStyle;

public class SlicerPageFragment extends PluginPageFragment implements View.OnClickListener, Observer<SlicerResult> {

    /**
     * Registered in onCreate, before the fragment is started, as the Activity Result API requires.
     * It is launched only from the slicer-view branch of onClick.
     */
    public ActivityResultLauncher<ImageCropView.CropResult> imageCropLauncher;

    public ImageSlicerView slicerView;

    /**
     * Set by onSubscribe when an export begins and disposed in onDestroyView, so a save that
     * finishes after the view is gone does not open the export page.
     */
    private Disposable exportDisposable;

    @Override
    public int getLayoutId() {
        return R.layout.plugin_slicer_page_fragment;
    }

    @Override
    public void initViews(View view) {

        slicerView = view.findViewById(R.id.slicer);
        // The view model is scoped to the activity, so these live-data entries are shared with any
        // fragment of the same activity that asks for PluginViewModel. Each observer pushes every
        // change straight into slicerView.
        PluginViewModel viewModel = new ViewModelProvider(getActivity()).get(PluginViewModel.class);
        viewModel.getOrCreateLiveData("space", 0.01f).observe(this, this::applySpaceRatio);//0.005f+0.2f*space
        viewModel.getOrCreateLiveData("radii", 0f).observe(this, this::applyRadiiRatio);
        viewModel.getOrCreateLiveData("shape", (String) null).observe(this, this::applyShape);
        // The fallback style is a 3x3 grid: nine cells listed row by row, each given as four
        // fractions of the image, with offsets stepping 0, 0.333, 0.666 and every size 0.333.
        viewModel.getOrCreateLiveData("style", new SlicerStyle("3x3", 1f, new float[][]{
                new float[]{0, 0, 0.333f, 0.333f}, // 左上
                new float[]{0.333f, 0, 0.333f, 0.333f}, // 正上
                new float[]{0.666f, 0, 0.333f, 0.333f}, // 右上
                new float[]{0, 0.333f, 0.333f, 0.333f},
                new float[]{0.333f, 0.333f, 0.333f, 0.333f},
                new float[]{0.666f, 0.333f, 0.333f, 0.333f},
                new float[]{0, 0.666f, 0.333f, 0.333f},
                new float[]{0.333f, 0.666f, 0.333f, 0.333f},
                new float[]{0.666f, 0.666f, 0.333f, 0.333f}
        })).observe(this, this::applySlicerStyle);
        slicerView.setOnClickListener(this);


        NavigatorBuilder<String> builder = new NavigatorBuilder<>();
        IndicatorStyle indicatorStyle = new IndicatorStyle(
                DisplayUtils.sp2px(15f),
                0f,
                getResources().getColor(R.color.colorHint),
                getResources().getColor(R.color.colorAccentDark),
                DisplayUtils.dp2px(0.5f),
                DisplayUtils.dp2px(26f)
        );
        builder.setIndicatorStyle(indicatorStyle);
        // Tab titles come from the plugin_slicer_menus array, while the page count is fixed at 4
        // by SlicerPagerAdapter.
        builder.setIndicatorDrawer(new IndicatorDrawer());
        for (String menu : getResources().getStringArray(R.array.plugin_slicer_menus)) {
            builder.getTitles().add(menu);
        }
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(new SlicerPagerAdapter(getChildFragmentManager()));
        NavigationTabStrip tabStrip = view.findViewById(R.id.navigator);
        tabStrip.setViewPager(viewPager);


        view.findViewById(R.id.id_export).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);


        // A missing arguments bundle, a missing key and an empty string all lead to closePage, so
        // the editor never stays open without an image.
        BaseBundle bundle = getArguments();
        String url = bundle == null ? null : bundle.getString("url", null);
        if (!TextUtils.isEmpty(url)) {
            // 加载用户选定图片
            slicerView.getImageLayer().loadImage(url);
        } else {
            // 没有图片时关闭页面
            this.closePage();
        }
    }


    @Override
    public void onPageReady() {

    }

    /**
     * Callback of imageCropLauncher. It ignores null or invalid results, and results that arrive
     * while slicerView is unbound. Otherwise it replaces the layer image with the cropped uri plus
     * the crop box and rotation, which onClick later sends back to the crop screen.
     */
    public final void onCropResult(ImageCropView.CropResult result) {
        if (result != null && result.isValid() && slicerView != null) {
            slicerView.getImageLayer().setCroppedImage(result.uri, new CropParams(result.left, result.top, result.right, result.bottom, result.rotate));
        }
    }

    /**
     * Maps the stored value linearly: the default 0.01 gives 0.005 + 0.002 = 0.007, and 1 gives
     * 0.205.
     */
    public final void applySpaceRatio(Float space) {
        slicerView.setSpaceRatio(0.005f + space * 0.2f);
    }

    public final void applyRadiiRatio(Float radii) {
        slicerView.setRadiiRatio(radii);
    }

    public final void applyShape(String code) {
        slicerView.getImageLayer().setShape(code);
    }

    public final void applySlicerStyle(SlicerStyle style) {
        slicerView.setSlicer(style);
    }

    /**
     * Every click first passes the shared fast-click guard, so a double tap cannot start two
     * exports or open two crop screens.
     */
    @Override
    public void onClick(View v) {
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back: {
                this.closePage();
                break;
            }
            case R.id.id_export: {
                exportSlices();
                break;
            }
            case R.id.slicer: {
                // Opens the crop screen on the current image with its width-to-height ratio. A
                // still-valid earlier crop is reapplied, so the user adjusts it instead of
                // starting over.
                ImageCropView.CropResult result = new ImageCropView.CropResult(
                        slicerView.getImageLayer().getImage().getUri(),
                        slicerView.getImageLayer().getImage().getW() / slicerView.getImageLayer().getImage().getH(),
                        true
                );
                CropParams crop = slicerView.getImageLayer().getImage().getCrop();
                if (crop != null && crop.isValid()) {
                    result.crop(crop.left, crop.top, crop.right, crop.bottom, crop.rotation);
                }
                imageCropLauncher.launch(result);
                break;
            }
            default: {
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageCropLauncher = registerForActivityResult(ImageCropActivity.createCropContract(), this::onCropResult);
    }

    /**
     * The image and the slicer boxes, space and radii are read on the calling thread when the
     * chain is built, so edits made afterwards do not change an export already running. Both maps
     * run on the io scheduler, which is the subscribeOn closest to the source. observeOn then
     * delivers onNext or onError on the main thread, where this fragment navigates and shows
     * alerts.
     */
    public final void exportSlices() {

        Observable.just(slicerView.getImageLayer().getImage())
                .subscribeOn(Schedulers.io())
                .map(new ThumbnailSlicer(slicerView.getSlicerStyle().getBoxs(), slicerView.getSpaceRatio(), slicerView.getRadiiRatio()))
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new ImageSaver())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        exportDisposable = d;
    }

    /**
     * Turns the saved part files into absolute paths and opens the export page with a file uri for
     * the thumbnail, then shows the success alert.
     */
    @Override
    public void onNext(@NonNull SlicerResult result) {

        ArrayList<String> parts = new ArrayList<>();
        for (File file : result.getPartFiles()) {
            parts.add(file.getAbsolutePath());
        }
        Fragment fragment = new SlicerExportPageFragment();
        fragment.setArguments(SlicerExportPageFragment.buildArguments(Uri.fromFile(result.getThumbFile()).toString(), parts, null));
        this.startPage(fragment, false);

        Alerts.showSuccess(null, R.string.string_cut_export_success, 0);

    }

    /**
     * Any failure in slicing or saving ends here and shows only the exception's localized message.
     */
    @Override
    public void onError(@NonNull Throwable e) {
        Alerts.showError(null, e.getLocalizedMessage(), null);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onDestroyView() {
        // Cleared after disposing, so a repeated call does nothing.
        if (exportDisposable != null) {
            exportDisposable.dispose();
            exportDisposable = null;
        }
        super.onDestroyView();
    }

    /**
     * Both state hooks store and restore nothing and report success. After recreation, initViews
     * rebuilds the editor from the url argument and the activity-scoped view model.
     */
    @Override
    public boolean saveState(Bundle bundle, HashMap<String, Serializable> tempState) {
        return true;
    }

    @Override
    public boolean restoreState(Bundle bundle, HashMap<String, Serializable> tempState) {
        return true;
    }

    /**
     * 自定义tab draw
     */
    public static class IndicatorDrawer implements IndicatorRenderer {

        public final float indicatorWidth = DisplayUtils.dp2px(52f);

        public final float indicatorHeight = DisplayUtils.dp2px(30f);

        public final float cornerRadius = DisplayUtils.dp2px(3f);
        public final Paint paint;

        public IndicatorDrawer() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        /**
         * Draws a 3dp-thick rounded bar between 9dp and 6dp above the tab bottom, since
         * cornerRadius is 3dp. Its width is 52dp - 30dp = 22dp at progress 0 or 1 and reaches the
         * full 52dp at 0.5. The bar is first centred on x = 0, then moved to a centre interpolated
         * from next_rect at progress 0 to rect at progress 1. For example, centres 200 and 100 at
         * progress 0.25 give 175. With no next tab it sits under rect.
         */
        @Override
        public void draw(@NonNull Canvas c, @NonNull int position, Object tab, Object next, RectF rect, RectF next_rect, float[] measures, float[] scale, float progress) {
            RectF indicator = new RectF(
                    0,
                    rect.bottom - cornerRadius * 3f,
                    indicatorWidth - Math.abs(0.5f - progress) * 2f * indicatorHeight,
                    rect.bottom - cornerRadius * 2f
            );
            indicator.offset(-indicator.width() / 2f, 0);
            if (next_rect != null) {
                indicator.offset(next_rect.centerX() + (rect.centerX() - next_rect.centerX()) * progress, 0);
            } else {
                indicator.offset(rect.centerX(), 0);
            }
            paint.setColor(AppContext.getColor(R.color.colorAccentDark));
            c.drawRoundRect(indicator, cornerRadius, cornerRadius, paint);
        }
    }

    /**
     * 编辑处理工具
     */
    public static class SlicerPagerAdapter extends FragmentStatePagerAdapter {

        public SlicerPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions map to menus: 0 is the style grid, 1 the spacing seek bar, 2 the corner-radius
         * seek bar and 3 the shape. The two seek bars share one class and differ only by the "key"
         * argument, whose values match the live-data keys observed in
         * SlicerPageFragment.initViews. Every fragment receives a Bundle, which stays empty when
         * no key is put.
         */
        @NonNull
        @Override
        public Fragment getItem(int position) {
            Bundle arguments = new Bundle();
            Fragment fragment;
            switch (position) {

                // 图片样式，如3x3、
                case 0: {
                    fragment = new MenuStyleFragment();
                    break;
                }

                // 间距
                case 1: {
                    arguments.putString("key", "space");
                    fragment = new MenuSeekBarFragment();
                    break;
                }

                // 形态，如正方形，圆，倒角
                case 3: {
                    fragment = new MenuShapeFragment();
                    break;
                }

                // 圆角
                case 2: {

                    arguments.putString("key", "radii");
                    fragment = new MenuSeekBarFragment();
                    break;
                }

                default: {
                    fragment = new MenuSeekBarFragment();
                }
            }
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

}
