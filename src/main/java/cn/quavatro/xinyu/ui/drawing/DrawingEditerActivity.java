/*
 * Hosts the drawing editor screen: it loads a PosterSource into a DrawingDataBean, shows it in the
 * inherited editor, and saves, exports or publishes the edited layers. Loading runs on an RxJava
 * io thread, is delivered back to this activity as an Observer, and then lands in setItem, which
 * loads the layers and records an md5 of the editor data as a baseline. closeEditor compares that
 * baseline with the current data to decide whether to ask about unsaved changes, and the scene
 * extra ("result", "export", "edit") chooses which save, export or publish path runs. Builder
 * launches the screen: small values go in the Intent, while larger objects go through ParamStore
 * and are read back in initData and loadFromIntent.
 */
package cn.quavatro.xinyu.ui.drawing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cache.DrawingCache;
import app.result.FileResultCallback;
import app.result.PosterWorksCallback;
import app.result.PublishResultCallback;
import app.result.ValueLoadCallback;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.component.photos.PhotoActivity;
import cn.quavatro.mediapicker.ImagePicker;
import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import cn.quavatro.xinyu.module.bean.drawing.DrawingDataBean;
import cn.quavatro.xinyu.module.drawing.DrawingContentEditActivity;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerAlphaFragment;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;
import app.resources.AppContext;
import app.drawing.design.Design;
import app.editor.group.DrawingLayer;
import app.export2.PosterExporter;
import statusviews.StatusViewFactory;
import resource.ResourceGroups;
import app.function.DrawingResourceCheckFunction;
import app.function.DrawingToElementFunction;
import app.function.ElementPostFunction;
import app.function.PosterSaveFunction;
import app.function.TemplatePostFunction;
import ui.guide.GuideManager;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.drawing2.DrawingLayerHelper;
import app.drawing2.Layer;
import app.drawing.callback.WeakClickListener;
import app.poster.DrawingSourceLoader;
import app.manager.DialogManager;
import manager.ParamStore;
import app.manager.ServiceLocator;
import mapper.BeanMapper;
import mapper.PosterMapper;
import app.mapper.ResultMapper;
import membership.MemberManager;
import menu.DropDownMenu;
import app.nav.FragmentLauncher;
import selection.PickerCallback;
import app.settings.SettingsStore;
import app.page.StatePageView;
import app.menu.ViewPage;
import app.menu.ViewSwitcher;
import resource.ClickGuard;
import systembar.NavigationBarHeight;
import app.toast.Alerts;
import app.editor.toolbar.EditorToolbar;
import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;
import app.geometry.DensityUtil;
import tutorial.DrawingGuide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the load Observer for DrawingDataBean, the listener for status page events, menus and
 * poster save results, and the callback for the multi-image picker.
 */
public class DrawingEditerActivity extends DrawingContentEditActivity implements ViewSwitcher.ChildEventListener, PickerCallback, Observer<DrawingDataBean>, DropDownMenu.Listener, PosterWorksCallback.Listener, ActivityResultCallback<List<Uri>> {
    /**
     * Current drawing being edited; null until the first onNext and reset to null when the data
     * cannot be shown. Its md5 field holds the fingerprint of the last saved or loaded editor
     * data.
     */
    public DrawingDataBean drawingData;
    public EditorToolbar toolPresenter;
    public ViewSwitcher statusLayout;
    public View vipMark;
    /**
     * Publish or export options taken from ParamStore under "visibles"; may stay null when none
     * were supplied.
     */
    public HashMap<String, String> visibles;
    /**
     * Non-null only while a BeanMapper pass started by loadDrawing is pending; setItem clears it,
     * and the cancel button uses it to tell an in-progress load from an idle screen.
     */
    public ValueLoadCallback loadSubscriber;
    /**
     * Launches the multiple image picker; its results arrive in onActivityResult(List<Uri>).
     */
    public ActivityResultLauncher<Boolean> pickLauncher;

    /**
     * Launch mode read from the "scene" extra; compared against "result", "export" and "edit"
     * throughout.
     */
    public String scene;
    /**
     * Subscription of the source load started by loadFromIntent; null when no load is running,
     * which is how onChildEvent avoids starting a second load.
     */
    public Disposable disposable;

    @Override
    public void initData() {
        // A missing or mis-typed ParamStore entry is ignored and leaves visibles null.
        try {
            visibles = ParamStore.getInstance().getParam(this.getClass(), "visibles", null, false);
        } catch (Exception ignore) {

        }
        // An Intent without a readable PosterSource makes loading impossible, so the screen
        // reports the error and closes at once.
        if (!loadFromIntent(getIntent())) {
            Alerts.toastRes(R.string.string_msg_data_load_error);
            finish();
        }
    }

    @Override
    public void applyStatusBarStyle(NavigationBarHeight helper) {
        helper.setLightNavigation(getWindow(), !helper.isLightColor(getResources().getColor(R.color.colorNavigation)));
        helper.setColor(getWindow(), getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void initViews() {
        super.initViews();
        toolPresenter = new EditorToolbar(this, this);
        vipMark = findViewById(R.id.vip_mark);
        statusLayout = findViewById(R.id.statusLayout);
        statusLayout.addPage("error", StatusViewFactory.createPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_error, R.string.string_status_title_load_web_error, R.string.string_status_text_load_web_error, R.string.string_reload, "reload"));
        statusLayout.setEventListener(this);
        vipMark.setOnClickListener(this);
        // Registration happens here, during view setup, because AndroidX only accepts
        // registerForActivityResult calls before the activity is started.
        pickLauncher = registerForActivityResult(new ImagePicker.MultiplePickContract(), this);
    }

    @Override
    public void closeEditor() {
        // Unsaved changes are detected by comparing the md5 of the editor's current data with the
        // stored baseline. In "result" mode, confirming exports the poster and cancelling closes
        // without saving.
        if (presenter != null && drawingData != null && "result".equals(scene)
                && !DensityUtil.md5(presenter.getEditor().toData()).equals(drawingData.getMd5())) {
            Bundle bundle = ConfirmDialogFragment
                    .createArguments(0, R.string.string_drawing_save_change_tip_msg, R.string.string_save, 0);

            ConfirmDialogFragment dialog = DialogManager.getInstance().showDialog(
                    getSupportFragmentManager(),
                    ConfirmDialogFragment.class,
                    bundle
            );
            if (dialog != null) {
                dialog.setOnClickListener(this::onSaveDialogClick);
            }
        } else if (presenter != null && drawingData != null && "export".equals(scene)
                && !DensityUtil.md5(presenter.getEditor().toData()).equals(drawingData.getMd5())) {
            // A works_id above 0 with type 1 marks a drawing already saved as works. It is saved
            // again directly when "drawing_auto_save" is on, and otherwise only after the user
            // confirms.
            if (drawingData.getNumberParam("works_id", 0L) > 0
                    && drawingData.getNumberParam("type", 0L) == 1) {
                if (SettingsStore.getInstance().getBoolean("drawing_auto_save", false)) {
                    setToolbarVisible(true, true);
                } else {
                    Bundle bundle = ConfirmDialogFragment
                            .createArguments(0, R.string.string_drawing_save_change_tip_msg, R.string.string_save, 0);
                    ConfirmDialogFragment dialog = DialogManager.getInstance().showDialog(
                            getSupportFragmentManager(),
                            ConfirmDialogFragment.class,
                            bundle
                    );
                    if (dialog != null) {
                        dialog.setOnClickListener(this::onExitDialogClick);
                    }
                }
            } else {
                // Any other changed "export" drawing gets a dialog whose two buttons both save and
                // exit: submit saves as works, and cancel saves with the stored type (see
                // onDiscardDialogClick).
                Bundle bundle = ConfirmDialogFragment
                        .createArguments(0, R.string.string_drawing_save_tip_msg, 0, 0);
                ConfirmDialogFragment dialog = DialogManager.getInstance().showDialog(
                        getSupportFragmentManager(),
                        ConfirmDialogFragment.class,
                        bundle
                );
                if (dialog != null) {
                    dialog.setOnClickListener(this::onDiscardDialogClick);
                }
            }
        } else {
            // An unchanged drawing, or a scene other than "result" or "export", closes with no
            // prompt.
            super.closeEditor();
        }
    }

    @Override
    public void setLayerManageVisible(boolean visible) {
        super.setLayerManageVisible(visible);
        // The toolbar's actions follow the layer panel, so they stay hidden while a drawing is
        // loading.
        if (toolPresenter != null) {
            toolPresenter.setActionsVisible(visible);
        }
    }

    @Override
    public void onPosterError(boolean asWorks, boolean exitAfter, String message) {
        if (exitAfter && !asWorks) {
            finish();
        } else {
            if (asWorks) {
                Bundle bundle = ConfirmDialogFragment
                        .createArguments(
                                R.string.string_hint,
                                R.string.string_drawing_save_error_tip_msg,
                                R.string.string_retry,
                                0
                        );

                ConfirmDialogFragment dialog = DialogManager.getInstance().showDialog(
                        getSupportFragmentManager(),
                        ConfirmDialogFragment.class,
                        bundle
                );
                if (dialog != null) {
                    dialog.setOnClickListener((view, which) -> onRetryDialogClick(asWorks, exitAfter, view, which));
                }
            } else {
                Alerts.showErrorRes(this, R.string.string_drawing_save_failure_msg, 0);
            }
        }
    }

    @Override
    public void bindOption(Layer current) {
        super.bindOption(current);
        if (toolPresenter != null) {
            toolPresenter.updateSelection(current);
        }
    }

    @Override
    public void onPosterLoaded(boolean asWorks, boolean exitAfter, @NonNull PosterWorksBean data) {
        if (exitAfter) {
            data.setData(null);
            Bundle bundle = null;
            Intent intent = getIntent();
            if (intent != null) {
                bundle = intent.getBundleExtra("request_args");
            }
            Intent resultIntent = new Intent();
            if (bundle != null) {
                resultIntent.putExtra("request_args", bundle);
            }
            resultIntent.putExtra("type", "save_works");
            resultIntent.putExtra("data", data);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else if (data != null) {
            if (drawingData != null) {
                // A save that stays on screen updates the baseline, so closeEditor no longer sees
                // the saved state as changed.
                drawingData.setMd5(DensityUtil.md5(presenter.getEditor().toData()));
            }
            Alerts.showSuccess(this, R.string.string_drawing_save_success_msg, R.string.string_hint);
        }
    }

    /**
     * Called by the login check in onClick; publishing goes ahead only with a valid token.
     */
    public final void onAuthorized(UserToken token) {
        if (token != null && token.isValid()) {
            publishWorks();
        }
    }

    /**
     * Submit repeats the same save with the flags that failed. Cancel closes the screen only if
     * the failed save was meant to exit.
     */
    public final void onRetryDialogClick(boolean asWorks, boolean exitAfter, DialogInterface dialog, int which) {
        if (which == R.id.submit) {
            setToolbarVisible(asWorks, exitAfter);
        } else if (which == R.id.cancel) {
            if (exitAfter) {
                finish();
            }
        }
    }


    public final void onSaveDialogClick(DialogInterface dialog, int which) {
        if (which == R.id.submit) {
            exportPoster();
        } else if (which == R.id.cancel) {
            super.closeEditor();
        }
    }

    public final void onExitDialogClick(DialogInterface dialog, int which) {
        if (which == R.id.submit) {
            setToolbarVisible(true, true);
        } else if (which == R.id.cancel) {
            super.closeEditor();
        }
    }


    /**
     * Both buttons save and exit. Submit saves as works (type 1, not high quality); cancel keeps
     * the drawing's stored type and saves in high quality.
     */
    public final void onDiscardDialogClick(DialogInterface dialog, int which) {
        if (which == R.id.submit) {
            setToolbarVisible(true, true);
        } else if (which == R.id.cancel) {
            setToolbarVisible(false, true);
        }
    }

    @Override
    public void onActivityResult(List<Uri> result) {
        if (result != null && result.size() > 0) {
            List<String> images = new ArrayList<>();
            for (Uri uri : result) {
                images.add(uri.toString());
            }
            DrawingLayerHelper.addLayers(drawingData.getData(), "repeat", "image", images);
            // An empty string rather than null keeps setItem from taking a new baseline after the
            // reload, so the added images count as an unsaved change.
            drawingData.setMd5("");
        }
        ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().showDialog(
                getSupportFragmentManager(),
                ScheduleLoadingDialogFragment.class,
                null
        );
        if (dialog != null) {
            dialog.setCancelButton(getString(R.string.string_cancel_loading), this)
                    .setMessage(getString(R.string.string_poster_loading))
                    .setProgress(99, 5000);
        }
        loadDrawing(drawingData);
    }

    /**
     * Any pending pass is reset before a new ValueLoadCallback is created, so only the latest load
     * is tracked. BeanMapper processes the design off the main thread.
     */
    public void loadDrawing(@NonNull DrawingDataBean source) {
        if (source == null) {
            // A null source only closes the loading dialog; nothing is loaded.
            DialogManager.getInstance().dismissDialog(ScheduleLoadingDialogFragment.class);
        } else {
            if (loadSubscriber != null) {
                loadSubscriber.reset();
            }
            loadSubscriber = new ValueLoadCallback(this);
            Observable.just(source.getData())
                    .subscribeOn(Schedulers.io())
                    .map(new BeanMapper())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loadSubscriber);
        }
    }

    public final void publishWorks() {
        // An empty layer manager cannot be published.
        if (getDrawingView().getLayerManager().isEmpty()) {
            Alerts.showErrorRes(this, R.string.string_msg_invalid_drawing_data, 0);
            return;
        }
        ScheduleLoadingDialogFragment dialog = DialogManager.getInstance()
                .showDialog(
                        getSupportFragmentManager(),
                        ScheduleLoadingDialogFragment.class,
                        null
                );
        if (dialog != null) {
            dialog.setMessage(getString(R.string.string_drawing_publish_loading))
                    .setCancelButton(null, null)
                    .setProgress(99, 5000);
        }

        // The pipeline reads the current layer data, checks its resources, maps it through
        // BeanMapper and ResultMapper, then posts it either as an element or as a template.
        Observable observable = Observable.just(getDrawingView().getLayerManager().toData())
                .subscribeOn(Schedulers.io())
                .map(new DrawingResourceCheckFunction())
                .map(new BeanMapper())
                .map(new ResultMapper());
        if ("element".equals(drawingData.getSource_type())) {
            observable = observable.map(new DrawingToElementFunction())
                    .map(new ElementPostFunction(drawingData.getNumberParam("element_id", -1)));
        } else {
            long id = drawingData.getId();
            long worksId = drawingData.getNumberParam("works_id", 0L);
            // An existing works takes priority over the drawing id. For example, works_id 42 with
            // id 7 builds (0, 42), while works_id 0 with id 7 builds (7, 0).
            TemplatePostFunction builder = new TemplatePostFunction(worksId > 0 ? 0L : id, worksId).setOptions(visibles);
            // Contribution drafts also send their "contribute_id" and "cid" params with the
            // template.
            if ("contribute".equals(drawingData.getSource_type())) {
                builder.putExtra("contribute_id", drawingData.getNumberParam("contribute_id", 0L));
                builder.putExtra("cid", drawingData.getNumberParam("cid", 0L));
            }
            observable = observable.map(builder);
        }
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new PublishResultCallback(this));
    }

    /**
     * Renders the current layers to a file with PosterMapper on an io thread; FileResultCallback
     * receives the outcome on the main thread.
     */
    public final void exportPoster() {
        SettingsStore settings = SettingsStore.getInstance();
        DialogManager.getInstance().showDialog(
                        getSupportFragmentManager(),
                        ScheduleLoadingDialogFragment.class,
                        null
                )
                .setMessage(AppContext.getString(R.string.string_poster_begin_generate))
                .setCancelButton(null, null)
                .onProgressStep(99);
        Observable.just(presenter.getDrawingView().getLayerManager())
                .subscribeOn(Schedulers.io())
                .map(new PosterMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FileResultCallback(this));
    }

    /**
     * Returns false only when the Intent or its "source" extra is missing or unreadable. Otherwise
     * it starts a load, or for an "exception" source hands over to DrawingCache, and returns true.
     */
    public final boolean loadFromIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        scene = intent.getStringExtra("scene");
        // toolPresenter may not exist yet on the first call, so the mode is applied again in
        // restoreState.
        if(toolPresenter != null) {
            toolPresenter.setMode(scene);
        }
        PosterSource source = null;
        try {
            // A cast failure is swallowed and treated the same as a missing source.
            source = (PosterSource) intent.getSerializableExtra("source");
        } catch (Exception e) {
        }
        if (source == null) {
            return false;
        }
        // The layer panel stays hidden until setItem has real data to show.
        setLayerManageVisible(false);
        if ("exception".equals(source.getType())) {
            DrawingCache.openError(this);
        } else {
            ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().showDialog(
                    getSupportFragmentManager(),
                    ScheduleLoadingDialogFragment.class,
                    null);
            if (dialog != null) {
                // Passing this activity as the cancel listener sends the press to onClick, where
                // R.id.cancel handles cancelling a load.
                dialog.setCancelButton(getString(R.string.string_cancel_loading), this)
                        .setMessage(getString(R.string.string_poster_loading))
                        .setProgress(99, 5000);
            }
            // Md5 computation in the loader is turned off because setItem takes the baseline
            // itself after loading.
            DrawingSourceLoader loader = new DrawingSourceLoader().setMd5Enabled(false).setIconCountEnabled(intent.getBooleanExtra("image_fill", false));
            // Each ParamStore value is applied in its own try block, so a missing or mis-typed
            // entry skips only that setting.
            try {
                loader.setProcessor(ParamStore.getInstance().getParam(this.getClass(), "filler", null, false));
            } catch (Exception ignore) {

            }
            try {
                loader.setPreset(ParamStore.getInstance().getParam(this.getClass(), "drawing", null, false));
            } catch (Exception ignore) {

            }
            try {
                loader.setParams(ParamStore.getInstance().getParam(this.getClass(), "attach_param", null, false));
            } catch (Exception ignore) {

            }
            // The loaded DrawingDataBean comes back through onSubscribe, onNext, then onComplete
            // or onError on the main thread.
            Observable.just(source)
                    .subscribeOn(Schedulers.io())
                    .map(loader)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this);
        }
        return true;
    }

    @Override
    public void onNext(DrawingDataBean data) {
        // Clearing md5 makes setItem record a fresh baseline once the layers are loaded.
        data.setMd5(null);
        statusLayout.select("");
        drawingData = data;
        // drawing data written by a newer app version cannot be shown
        if (data.getData().getVersion() > 20221109) {
            // The data is dropped so that later code such as onResume and closeEditor treats the
            // screen as having no drawing.
            drawingData = null;
            DialogManager.getInstance().dismissDialog(ScheduleLoadingDialogFragment.class);
            statusLayout.switchTo("error", StatusViewFactory.createUpdatePage(getString(R.string.string_msg_app_version_lows), getString(R.string.string_msg_drawing_view_version_lows), R.drawable.ic_status_await, "update_version", getString(R.string.string_update_version)));
        } else if ("exception".equals(data.getSource_type())
                || "uri".equals(data.getSource_type())
                || "size".equals(data.getSource_type())) {
            // These source types skip the BeanMapper pass and are shown directly.
            setItem(data.getData());
        } else {
            loadDrawing(data);
        }
    }

    @Override
    public void onChildEvent(ViewPage view, String action, String data) {
        // The "update_version" page sends the user to the app market. Any other reload restarts
        // loading from the original Intent, but only if no load subscription is active.
        if ("reload".equals(action)) {
            if ("update_version".equals(data)) {
                Alerts.toastRes(R.string.string_go_market_update_version);
                ActivityLauncher.openMarket(getApplicationContext(), null);
            } else {
                if (disposable == null || disposable.isDisposed()){
                    loadFromIntent(getIntent());
                }
            }
        }
    }

    @Override
    public void finish() {
        // In "result" mode DrawingCache is left alone. Other modes pass it a null state when the
        // screen closes.
        if (!"result".equals(scene)) {
            DrawingCache.save(null, true);
        }
        super.finish();
    }

    @Override
    public void deliverResult(HashMap state) {
        // The state is restored into a fresh Bundle. On failure the screen closes and shows a
        // toast.
        if (presenter != null && state != null && restoreState(new Bundle(), state)) {
            statusLayout.select("");
            setLayerManageVisible(true);
        } else {
            finish();
            Alerts.toastRes(R.string.string_drawing_exception_restore_failure_msg);
        }
    }

    @Override
    public boolean restoreState(Bundle bundle, HashMap<String, Serializable> state) {
        // Fields are read back under the keys saveState writes; any exception is ignored so the
        // editor part of the state is still restored.
        try {
            scene = (String) state.get("scene");
            drawingData = (DrawingDataBean) state.get("drawing_data");
            drawingData.setData((Design) state.get("_drawing_edit_data"));
            visibles = (HashMap<String, String>) state.get("visibles");
            if (toolPresenter != null) {
                toolPresenter.setMode(scene);
            }
            if (vipMark != null) {
                vipMark.setVisibility(drawingData.isVip() ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ignore) {

        }
        // This calls the parent's hook directly. The onRestoreState override below points back to
        // this method, so calling it here would loop.
        return super.onRestoreState(bundle, state);
    }

    // The state hooks StateHelper calls are this screen's saveState and restoreState, which add
    // the drawing's own state to the editor's part.
    @Override
    public boolean onSaveState(Bundle bundle, HashMap<String, Serializable> state) {
        return saveState(bundle, state);
    }

    @Override
    public boolean onRestoreState(Bundle bundle, HashMap<String, Serializable> state) {
        return restoreState(bundle, state);
    }

    @Override
    public boolean saveState(Bundle bundle, HashMap<String, Serializable> state) {
        // Only a loaded drawing is saved, and the drawing's own keys are added only if the editor
        // part succeeded.
        boolean result = false;
        if (drawingData != null) {
            result = super.onSaveState(bundle, state);
        }
        if (result) {
            state.put("scene", scene);
            state.put("drawing_data", drawingData);
            if (visibles != null) {
                state.put("visibles", visibles);
            }
            if (!"result".equals(scene)) {
                // The second argument is false only for saves tagged "exception". For example,
                // onCancel's bundle leads to DrawingCache.save(state, false), while a bundle with
                // no "state_source" leads to save(state, true).
                DrawingCache.save(state, !"exception".equals(bundle.getString("state_source", "")));
            }
        }
        return result;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_drawing_content;
    }

    @Override
    public void setItem(Design data) {
        DialogManager.getInstance().dismissDialog(ScheduleLoadingDialogFragment.class);
        if (data == null && drawingData != null) {
            data = drawingData.getData();
        }
        if (presenter != null && data != null && data.isValid()) {
            presenter.getDrawingView().getLayerManager().load(data);
            presenter.getDrawingContainer().showLayerHint();
            // Clearing loadSubscriber marks loading as finished, so a later cancel press finishes
            // the activity instead of resetting a load.
            loadSubscriber = null;
            setLayerManageVisible(true);
            statusLayout.select("");
            vipMark.setVisibility(drawingData.isVip() ? View.VISIBLE : View.GONE);
            // VIP drawings that are not free trigger MemberManager's reward prompt.
            if (drawingData.isVip() && !drawingData.isFree()){
                MemberManager.getInstance().showRewardIfNeeded();
            }
            if(drawingData.getMd5() == null) {
                drawingData.setMd5(DensityUtil.md5(presenter.getEditor().toData()));
            }

            ServiceLocator.getService(GuideManager.class).show(this,null, DrawingGuide.class,1, presenter.getDrawingView());
        }
    }

    @Override
    public void onCancel() {
        // Cancelling the loading dialog outside "result" mode stores the current state tagged
        // "exception".
        if (!"result".equals(scene)) {
            Bundle bundle = new Bundle();
            bundle.putString("state_source", "exception");
            saveState(bundle, new HashMap<>());
        }
    }

    @Override
    public void setToolbarVisible(boolean asWorks, boolean exitAfter) {
        ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().showDialog(
                getSupportFragmentManager(),
                ScheduleLoadingDialogFragment.class,
                null
        );
        if (dialog != null) {
            dialog.setMessage(getString(R.string.string_msg_data_save_loading))
                    .setCancelButton(null, null);
            dialog.onProgressStep(99);
        }
        PosterSaveFunction save = new PosterSaveFunction(
                drawingData.getNumberParam("works_id", 0L),
                drawingData.getId(),
                asWorks ? 1 : (int) drawingData.getNumberParam("type", 0L),
                drawingData.isVip(),
                drawingData.isFree()
        ).setHighQuality(!asWorks);
        Observable.just(getDrawingView().getLayerManager())
                .subscribeOn(Schedulers.io())
                .map(save)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PosterWorksCallback(this, asWorks, exitAfter));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are also forwarded to SocialManager, which takes part in the legacy
        // result path.
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onToolSelected(View anchor, String value) {
        if ("region".equals(value)) {
            if (getDrawingViewContainer() != null) {
                getDrawingViewContainer().setSelectMode(true);
                if (toolPresenter != null) {
                    toolPresenter.setSelectContainerVisible(true);
                }
            }
        } else if ("layer".equals(value)) {
            if (presenter != null) {
                presenter.showMenuPopup();
            }
        } else if ("preview".equals(value)) {
            if (drawingData != null) {
                String img = drawingData.getStringParam("thumb", null);
                if (!TextUtils.isEmpty(img)) {
                    PhotoActivity.openPhoto(this, img);
                } else {
                    Alerts.showErrorRes(this, R.string.string_exception_load_failure, 0);
                }
            }
        } else if ("setting".equals(value)) {
            FragmentLauncher.openDrawingConfigPage(this, anchor);
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back first leaves region-select mode; only a second press goes through the normal back
        // handling.
        if (getDrawingViewContainer() != null && getDrawingViewContainer().isSelectMode()) {
            getDrawingViewContainer().setSelectMode(false);
            if (toolPresenter != null) {
                toolPresenter.setSelectContainerVisible(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // Presses are dropped while ClickGuard reports a block.
        if (ServiceLocator.getService(ClickGuard.class).isBlocked()) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.cancel) {
            // During a pending load, cancel abandons the BeanMapper pass and shows the drawing's
            // unprocessed design through setItem(null). When no load is pending, it closes the
            // screen through the base finish, which skips this class's DrawingCache handling.
            if (loadSubscriber != null) {
                loadSubscriber.reset();
                setItem(null);
            } else {
                super.finish();
            }
        } else if (id == R.id.close) {
            if (getDrawingViewContainer() != null) {
                getDrawingViewContainer().setSelectMode(false);
                if (toolPresenter != null) {
                    toolPresenter.setSelectContainerVisible(false);
                }
            }
        } else if (id == R.id.id_delete) {
            if (presenter != null && presenter.getCurrentLayer() != null) {
                // The delete confirmation is looked up under this class's name, and onDestroy
                // removes it under the same name. WeakClickListener ties the chosen layer to the
                // presenter.
                ConfirmDialogFragment dialog = DialogManager.getInstance().findDialog(
                        getClass().getName(),
                        ConfirmDialogFragment.class
                );
                dialog.showWithListener(
                        getSupportFragmentManager(),
                        R.string.string_layer_delete_hint,
                        R.string.string_layer_delete_tip_msg,
                        R.string.string_layer_delete_submit,
                        0,
                        new WeakClickListener(presenter.getCurrentLayer(), presenter)
                );
            }
        } else if (id == R.id.id_copy) {
            if (presenter != null && presenter.getCurrentLayer() != null) {
                // The copy is shifted 50 units right and down so it does not sit exactly on the
                // original, and is inserted at position -1.
                DrawingLayer layer = LayerCopier.copy(presenter.getCurrentLayer().getData());
                if (layer != null && presenter.getDrawingView() != null) {
                    layer.offset(50, 50);
                    presenter.getDrawingView().getLayerManager().insertLayers(
                            -1,
                            DrawingLayerHelper.toElement(layer)
                    );
                }
            }
        } else if (id == R.id.id_alpha) {
            if (presenter != null && presenter.getCurrentLayer() != null) {
                presenter.showBottomFragment(
                        LayerAlphaFragment.class,
                        presenter.getCurrentLayer(),
                        null
                );
            }
        } else if (id == R.id.id_export) {
            // The export button does something different in each scene: "result" renders a file,
            // "edit" publishes after a login check, and any other scene goes through
            // PosterExporter, which is told whether the drawing is VIP-only.
            if ("result".equals(scene)) {
                exportPoster();
            } else if ("edit".equals(scene)) {
                UserAuthorizeActivity.checkLogin(this, this::onAuthorized);
            } else {
                ServiceLocator.getService(PosterExporter.class).promptRewardThenExport(
                        this,
                        getSupportFragmentManager(),
                        visibles,
                        presenter.getDrawingView().getLayerManager(),
                        drawingData.isVip() && !drawingData.isFree()
                );
            }
        } else if (id == R.id.id_more) {
            String thumb = null;
            // The preview entry is offered only for contribution drafts that have a "thumb" param.
            // The two menus are shown with different x-offsets, 108 dp and 73 dp.
            if (drawingData != null && "contribute".equals(drawingData.getSource_type())) {
                thumb = drawingData.getStringParam("thumb", null);
            }
            if (thumb != null && !thumb.isEmpty()) {
                DropDownMenu.Item[] items = new DropDownMenu.Item[]{
                        new DropDownMenu.Item(R.string.icon_layer_multiple_select, R.string.string_region, "region"),
                        new DropDownMenu.Item(R.string.icon_layer, R.string.string_layer, "layer"),
                        new DropDownMenu.Item(R.string.icon_setting, R.string.string_setting, "setting"),
                        new DropDownMenu.Item(R.string.icon_layer_backgroud, R.string.string_preview, "preview"),
                };
                DropDownMenu menu = new DropDownMenu(this, 1, items).setListener(this);
                menu.showAsDropDown(v, -DisplayUtils.dpToPx(108), -DisplayUtils.dpToPx(12));
            } else {
                DropDownMenu.Item[] items = new DropDownMenu.Item[]{
                        new DropDownMenu.Item(R.string.icon_layer_multiple_select, R.string.string_region, "region"),
                        new DropDownMenu.Item(R.string.icon_layer, R.string.string_layer, "layer"),
                        new DropDownMenu.Item(R.string.icon_setting, R.string.string_setting, "setting"),
                };
                DropDownMenu menu = new DropDownMenu(this, 1, items).setListener(this);
                menu.showAsDropDown(v, -DisplayUtils.dpToPx(73), -DisplayUtils.dpToPx(12));
            }
        } else if (id == R.id.vip_mark) {
            Alerts.showInfo(this, R.string.string_msg_vip_poster,R.string.string_hint);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onComplete() {
        // After a successful load the launch parameters in ParamStore are cleared. onError does
        // not clear them, so a reload can reuse them.
        ParamStore.getInstance().clearParams(getClass());
        disposable = null;
    }

    @Override
    public void onDestroy() {

        // Closes the dialogs this screen owns, then stops any running load and resets the pending
        // BeanMapper pass.
        DialogManager.getInstance().dismissDialog(ScheduleLoadingDialogFragment.class);
        DialogManager.getInstance().removeDialog(getClass().getName());

        if (toolPresenter != null) {
            toolPresenter.refresh();
        }
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        if (loadSubscriber != null) {
            loadSubscriber.clear();
            loadSubscriber.reset();
            loadSubscriber = null;
        }
        super.onDestroy();
    }

    @Override
    public void onError(Throwable e) {
        Alerts.showError(this, e.getLocalizedMessage(), getString(R.string.string_error));
        DialogManager.getInstance().dismissDialog(ScheduleLoadingDialogFragment.class);
        statusLayout.switchTo("error", StatePageView.buildArgs(getString(R.string.string_poster_loading_retry_error), 0));
        disposable = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // Editor settings are read again on each resume, so changed settings take effect when
            // the screen returns. The layer panel is shown only if its setting is on and a drawing
            // is loaded.
            presenter.getDrawingContainer().setStickMove(SettingsStore.getInstance().getBoolean("drawing_stick_move", true));
        }

        if (layerManageView != null) {
            layerManageView.setVisibility(
                    SettingsStore.getInstance().getBoolean("drawing_layout_layer", true)
                            && drawingData != null

                            ? View.VISIBLE
                            : View.GONE

            );
        }

    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    /**
     * Starts the editor in "export" mode and returns the saved works that onPosterLoaded placed
     * under "data", or null. The result code is not checked.
     */
    public static final class WorksContact extends ActivityResultContract<PosterSource, PosterWorksBean> {
        @Override
        @NonNull
        public Intent createIntent(@NonNull Context context, PosterSource source) {
            return new Builder(context, source, "export").build();
        }

        @Override
        public PosterWorksBean parseResult(int resultCode, @Nullable Intent intent) {
            if (intent != null) {
                Serializable data = intent.getSerializableExtra("data");
                if (data instanceof PosterWorksBean) {
                    return (PosterWorksBean) data;
                }
            }
            return null;
        }
    }

    /**
     * Starts the editor in "result" mode and returns the Intent's data Uri, or null when no Intent
     * came back.
     */
    public static final class ResultContact extends ActivityResultContract<PosterSource, Uri> {
        @Override
        @NonNull
        public Intent createIntent(@NonNull Context context, PosterSource source) {
            return new Builder(context, source, "result").build();
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            if (intent != null) {
                return intent.getData();
            }
            return null;
        }
    }

    /**
     * Builds the launch intent; large arguments are handed over through {@link ParamStore}.
     */
    public static class Builder {
        public final Intent intent;

        public Builder(@NonNull Context context, @NonNull PosterSource source) {
            this(context, source, null);
        }

        public static Builder create(@NonNull Context context, @NonNull PosterSource source) {
            return new Builder(context, source);
        }

        public static Builder createForScene(@NonNull Context context, @NonNull PosterSource source, String scene) {
            return new Builder(context, source, scene);
        }

        /**
         * Empty or null values are not stored, so the activity's ParamStore lookup finds nothing
         * for that key.
         */
        public Builder setAttachParams(Map<String, String> params) {
            if (params != null && params.size() > 0) {
                ParamStore.getInstance().putParam(DrawingEditerActivity.class, "attach_param", params);
            }
            return this;
        }

        public Intent build() {
            return intent;
        }

        public Builder setDrawing(Design drawing) {
            if (drawing != null && drawing.isValid()) {
                ParamStore.getInstance().putParam(DrawingEditerActivity.class, "drawing", drawing);
            }
            return this;
        }

        public Builder setFiller(ResourceGroups filler) {
            if (filler != null && filler.hasGroups()) {
                ParamStore.getInstance().putParam(DrawingEditerActivity.class, "filler", filler);
            }
            return this;
        }

        public Builder setImageFill(boolean imageFill) {
            intent.putExtra("image_fill", imageFill);
            return this;
        }

        /**
         * A Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK before it can start an
         * activity.
         */
        public void start(Context context) {
            if (context == null) {
                return;
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        public Builder setRequestArgs(Bundle args) {
            if (args != null) {
                intent.putExtra("request_args", args);
            }
            return this;
        }

        public Builder setVisibles(HashMap<String, String> visibles) {
            if (visibles != null && visibles.size() > 0) {
                ParamStore.getInstance().putParam(DrawingEditerActivity.class, "visibles", visibles);
            }
            return this;
        }

        public Builder(@NonNull Context context, @NonNull PosterSource source, String scene) {
            // Leftover parameters from an earlier launch are cleared first, so the setters must be
            // called after construction. An empty or null scene becomes "export".
            ParamStore.getInstance().clearParams(DrawingEditerActivity.class);
            intent = new Intent(context, DrawingEditerActivity.class);
            intent.putExtra("scene", TextUtils.isEmpty(scene) ? "export" : scene);
            intent.putExtra("source", source);
        }
    }
}
