/*
 * Hosts an editable drawing board together with a stack of bottom menu fragments that edit the
 * board or its selected layer. On creation it loads a bundled template JSON, a saved edit-history
 * drawing or an empty canvas, chosen from the extras that start sets. Selecting a layer opens a
 * menu fragment picked by the layer's class simple name. Fragments are built on demand, cached by
 * tag through weak references and pushed onto the back stack under that tag, so back navigation
 * walks the menus and an emptied stack clears the selection. Leaving a non-empty board offers to
 * save a draft under mEditHistoryKey, and export writes a JPEG and then opens a save/share dialog.
 */
package cn.quavatro.xinyu.ui.drawing;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.net.NetWork;
import cn.quavatro.base.core.ui.activity.BaseActivity;
import cn.quavatro.base.utills.ColorUtil;
import cn.quavatro.base.utills.Md5;
import cn.quavatro.base.utills.MediaStoreUtil;
import cn.quavatro.base.utills.StatusBarUtil;
import cn.quavatro.base.utills.StorageUtils;
import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.drawing.board.DrawingBoardExportTask;
import cn.quavatro.drawing.board.DrawingBoardLayout;
import cn.quavatro.drawing.board.LayerFactory;
import cn.quavatro.drawing.board.bean.Drawing;
import cn.quavatro.drawing.board.bean.layer.LayerBean;
import cn.quavatro.drawing.board.bean.layer.impl.ImageLayerBean;
import cn.quavatro.drawing.board.bean.params.CropBean;
import cn.quavatro.drawing.board.layer.LayerView;
import cn.quavatro.drawing.board.layer.impl.BackgroundLayer;
import cn.quavatro.drawing.board.layer.impl.ImageLayer;
import cn.quavatro.drawing.board.layer.impl.ShapeLayer;
import cn.quavatro.drawing.board.layer.impl.StickerLayer;
import cn.quavatro.drawing.board.layer.impl.TextLayer;
import cn.quavatro.drawing.board.resource.ResourceManager;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.Util;
import cn.quavatro.xinyu.common.widget.SlideLayout;
import cn.quavatro.xinyu.module.api.AppApi;
import cn.quavatro.xinyu.module.db.AppDatabase;
import cn.quavatro.xinyu.module.fragment.FragmentManage;
import cn.quavatro.xinyu.module.guide.GuideUtil;
import cn.quavatro.xinyu.module.guide.component.CommonComponent;
import cn.quavatro.xinyu.module.guide.component.CommonTextComponent;
import cn.quavatro.xinyu.ui.crop.CropSelectActivity;
import cn.quavatro.xinyu.ui.dilaog.LayerManageWindow;
import cn.quavatro.xinyu.ui.dilaog.common.SaveShareDialogFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.LayerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.MenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.ColorPickerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.ColorSelectMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.ItemSelectMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.LayerSelectAddMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.SeekbarMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.layer.image.ImageLayerFilterMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.layer.image.ImageLayerStyleMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.layer.text.TextLayerAlignMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.layer.text.TextLayerSpaceMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.layer.text.TextLayerStyleMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.menu.BackgroundLayerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.menu.BoardAddLayerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.menu.ImageLayerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.menu.LayerPropertyMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.menu.ShapeLayerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.menu.StickerLayerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.menu.TextLayerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.view.MenuDataView;
import cn.quavatro.xinyu.ui.drawing.fragment.view.MenuView;
import cn.quavatro.xinyu.ui.drawing.holder.MenuFloatButtonViewHolder;
import cn.quavatro.xinyu.ui.drawing.holder.ToolbarViewHolder;
import cn.quavatro.xinyu.ui.drawing.task.AutoSaveTask;
import cn.quavatro.xinyu.ui.drawing.task.DrawingExportTask;
import cn.quavatro.xinyu.ui.drawing.task.UploadDrawingTask;

import cn.quavatro.xinyu.ui.test.Spanny;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The activity is itself the listener for board layer events, the sliding bottom container, the
 * export task, the exit confirm dialog buttons and menu data changes, so each callback below runs
 * on this one instance and shares its fields.
 */
public class DrawingBoardActivity
        extends BaseActivity
        implements GuideUtil.GuideView,
        View.OnClickListener,
        FragmentManager.OnBackStackChangedListener,
        DrawingBoard.LayerListener,
        MenuView,
        SlideLayout.SlideListener,
        DrawingBoardExportTask.OnExportListener,
        DialogInterface.OnClickListener,
        MenuDataView {

    /**
     * Packs the arguments into the extras that onInitIntentData reads back. A positive template id
     * wins over key, because that path replaces the key with a fresh one. w and h only size a new
     * empty canvas. A null context is logged and then ignored.
     */
    public static void start(Context context, String key, long templateId, int w, int h) {
        ELog.w("template:" + templateId);
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DrawingBoardActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("template", templateId);
        intent.putExtra("w", w);
        intent.putExtra("h", h);
        context.startActivity(intent);
    }

    @Override
    protected String[] getMustPermission() {
        return new String[]{Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Menu fragment cache keyed by the same name used as the fragment tag and back-stack entry
     * name, such as "board" or a class simple name. A cleared weak reference makes
     * loadLayerMenuFragment build a new instance and overwrite the entry.
     */
    private final Map<String, WeakReference<MenuFragment>> mLayerMenuFragments = new HashMap<>();
    private DrawingBoardLayout mDrawingBoardLayout;
    private View mBottomBackground;
    private DrawingBoard mDrawingBoard;
    /**
     * Set just before showLayerMenuFragment empties the back stack with popBackStackImmediate. The
     * back-stack callback fired by that pop then only resets the flag, so it neither deselects the
     * layer nor resets the float button while a new home menu is about to be pushed.
     */
    private boolean mPopBackStackImmediate;

    private MenuFloatButtonViewHolder mMenuFloatButtonViewHolder;

    /**
     * Supplies the loading dialog, the exit confirm dialog and the save/share dialog instance used
     * across save, export and upload; it is cleared in onDestroy.
     */
    private final FragmentManage mFragmentManage = new FragmentManage();

    /**
     * Draft key that AutoSaveTask saves under. It comes from the "key" extra, or is the MD5 of a
     * random UUID for templates and new canvases, so those never overwrite an existing draft.
     */
    private String mEditHistoryKey;
    private long mTemplateId;
    private LayerManageWindow mLayerManageWindow;
    private ToolbarViewHolder mToolbarViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for dark status-bar content when ColorUtil reports that dark text suits
        // colorPrimaryDark.
        StatusBarUtil.setStatusBarDarkTheme(this, ColorUtil.isTextColorDark(getResources().getColor(R.color.colorPrimaryDark)));
        // Window.setNavigationBarColor exists only from Lollipop, so older devices keep their
        // default navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.windowBackground));
        }

        setContentView(R.layout.content_drawing_board);

        // Order matters here: initView assigns the board and view holders that initListener
        // (through onSlide) and onInitIntentData both use right away.
        initView();
        initListener();
        onInitIntentData(getIntent());

        // The "drawing" flag starts false, so the guide runs once per install. It is deferred with
        // post rather than shown inside onCreate, and the flag is written as soon as step "0" is
        // shown, so an interrupted guide does not come back.
        if (!GuideUtil.read("drawing", false)) {
            mDrawingBoard.post(() -> {
                onGuideNext("0");
                GuideUtil.save("drawing", true);
            });
        }
    }


    /**
     * Wires only the export button to this activity's click handler.
     */
    private void onTest() {
        findViewById(R.id.id_export).setOnClickListener(this);
    }

    /**
     * Three cases, checked in order. A template id above 0 loads the asset "example/<id>.json".
     * Otherwise a non-empty key loads the draft from the database. Otherwise the board starts
     * empty. A null intent returns early, leaving the key null until onSaveDrawingBoard generates
     * one.
     */
    protected void onInitIntentData(Intent intent) {
        if (intent == null) {
            return;
        }
        mEditHistoryKey = intent.getStringExtra("key");
        mTemplateId = intent.getLongExtra("template", 0);
        // Template path: if the asset is empty, fails to parse (null) or parses to an invalid
        // drawing, it falls back to an empty canvas sized by the extras. For example, start(ctx,
        // null, 7, 1080, 1920) with no valid example/7.json gives loadEmpty(1080, 1920).
        if (mTemplateId > 0) {
            mEditHistoryKey = Md5.md5(UUID.randomUUID().toString());
            ELog.w("mTemplateId:" + mTemplateId);

            String json = Util.getJson(getApplicationContext(), "example/" + mTemplateId + ".json");
            Drawing drawing = TextUtils.isEmpty(json) ? null : LayerFactory.parseJson(json);
            if (drawing != null && drawing.isValid()) {
                mDrawingBoard.load(drawing);
            } else {
                // Missing "w"/"h" extras read as 0 and are passed on unchanged.
                int w = intent.getIntExtra("w", 0);
                int h = intent.getIntExtra("h", 0);
                mDrawingBoard.loadEmpty(w, h);
            }
        } else if (!TextUtils.isEmpty(mEditHistoryKey)) {

            // Draft path: a key with no stored drawing opens a fixed 1280 by 1280 empty canvas,
            // ignoring any w and h extras.
            Drawing drawing = AppDatabase.get().get_edit_history(mEditHistoryKey);
            ELog.w("onInitIntentData:" + mEditHistoryKey + "    " + drawing);
            if (drawing == null) {
                mDrawingBoard.loadEmpty(1280, 1280);
            } else {
                mDrawingBoard.load(drawing);
            }
        } else {
            mEditHistoryKey = Md5.md5(UUID.randomUUID().toString());
            int w = intent.getIntExtra("w", 0);
            int h = intent.getIntExtra("h", 0);
            mDrawingBoard.loadEmpty(w, h);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed and both caches are dropped before super.onDestroy, so no
        // back-stack callback or cached fragment outlives the activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        mLayerMenuFragments.clear();
        mFragmentManage.clear();
        ResourceManager.exit();
        super.onDestroy();
    }

    private void initView() {
        mDrawingBoardLayout = findViewById(R.id.drawerLayout);
        mDrawingBoard = findViewById(R.id.drawerBoard);
        mBottomBackground = findViewById(R.id.bottomBackground);
        mMenuFloatButtonViewHolder = new MenuFloatButtonViewHolder(findViewById(R.id.floatMenuButton), this);
        mToolbarViewHolder = new ToolbarViewHolder(this, this);
    }

    private void initListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        mDrawingBoard.setLayerListener(this);
        SlideLayout slideLayout = findViewById(R.id.bottomContainer);
        slideLayout.setSlideListener(this);
        // Applies the container's current translation once, so the background, float button and
        // board start aligned before any real slide event arrives.
        onSlide(0, slideLayout.getTranslationY(), 0, 0);
    }

    /**
     * Called by the board when the selection changes. A layer opens the menu tagged with its class
     * simple name; for example, a TextLayer opens TextLayerMenuFragment under tag "TextLayer". A
     * layer class with no entry in loadLayerMenuFragment gets no fragment, so every menu is
     * popped. A null selection also pops every menu.
     */
    @Override
    public void onSelectLayer(LayerView layerView) {
        ELog.w("onSelectLayer:" + layerView);

        if (mToolbarViewHolder != null) {
            mToolbarViewHolder.onSelectLayer(layerView);
        }
        if (layerView != null) {
            showLayerMenuFragment(layerView, layerView.getClass().getSimpleName(), null, null);
        } else {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // An empty board exits at once. Otherwise the save-draft confirm dialog is shown,
                // and its buttons come back to onClick(DialogInterface, int).
                if (!mDrawingBoard.isEmpty()) {
                    mFragmentManage.showConfirmDialog(getSupportFragmentManager(), "保存到草稿?", "退出后可以返回到设计页继续设计", "保存并退出", "直接退出", this);
                } else {
                    finish();
                }

                break;
            case R.id.id_copy:
                // The background layer cannot be copied. The copy clones the layer's measured
                // data, gets a unique name from genLayerName based on the original name plus a
                // suffix, and is shifted 36 by 36 so it does not sit exactly on top of the
                // original.
                LayerView copyTarget = mDrawingBoard.getSelectLayer();
                if (copyTarget != null && !(copyTarget instanceof BackgroundLayer)) {
                    LayerBean newBean = Util.clone(copyTarget.measureLayerData());
                    newBean.setName(mDrawingBoard.genLayerName(newBean.getName() + " 复制 "));
                    if (newBean != null) {
                        mDrawingBoard.addLayer(newBean.offset(36, 36));
                    }
                }
                break;

            case R.id.id_layer:
                // The layer manager window is created on first use and reused afterwards, anchored
                // to the toolbar content view.
                if (mLayerManageWindow == null) {
                    mLayerManageWindow = new LayerManageWindow(this, mDrawingBoard);
                }
                mLayerManageWindow.show(findViewById(R.id.toolbar_contnet));
                break;

            case R.id.id_alpha:
                LayerView layerView = mDrawingBoard.getSelectLayer();
                if (layerView != null) {
                    // Layer alpha is stored as 0 to 1 and scaled to the seekbar's 0 to 100 range;
                    // for example, 0.4 opens the bar at 40. Changes return through
                    // onMenuDataChange with tag SeekbarMenuFragment and key "alpha".
                    Bundle bundle = SeekbarMenuFragment.getBundle("alpha", "图层不透明度", "Alpha : %.0f%%", 0, 100, layerView.getData().getAlpha() * 100, "common");
                    showMenuFragment(SeekbarMenuFragment.class.getSimpleName(), bundle, this);
                }
                break;

            case R.id.floatMenuButton:
                if (mMenuFloatButtonViewHolder == null) {
                    return;
                }
                // The float button toggles the board menu. In STATUS_CLOSE a tap clears every
                // menu. Otherwise it deselects any layer and opens the board's add-layer menu as a
                // home menu.
                if (mMenuFloatButtonViewHolder.getStatus() == MenuFloatButtonViewHolder.STATUS_CLOSE) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    mDrawingBoard.selectLayer(null);
                    showLayerMenuFragment(null, "board", null, null);
                }
                break;

            case R.id.id_export:
                mFragmentManage.showLoadingDialog(getSupportFragmentManager());
                // The file name carries a timestamp down to the millisecond under the app's
                // pictures directory. It is written as JPEG at quality 100, and the result arrives
                // in onSuccess or onFailed, which both hide the loading dialog.
                File export = new File(StorageUtils.getFilesDirectory(getApplicationContext(), Environment.DIRECTORY_PICTURES), "IMG_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())) + ".jpg");
                new DrawingBoardExportTask(mDrawingBoard, Bitmap.CompressFormat.JPEG, export, 100, this).execute();
                break;

            case R.id.id_upload:
                mFragmentManage.showLoadingDialog(getSupportFragmentManager());
                // Two steps: DrawingExportTask turns the board into a Drawing, and that drawing is
                // then uploaded. The loading dialog is hidden only in the upload listener.
                DrawingExportTask exportTask = new DrawingExportTask(mDrawingBoard);
                exportTask.execute(drawing -> {
                    UploadDrawingTask task = new UploadDrawingTask(0, "", "", 0);
                    task.setUploadListener(result -> {
                        ELog.w("UploadDrawingTask:" + result);
                        mFragmentManage.hideLoadingDialog();
                    });
                    task.execute(drawing);
                });
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the image crop page
        if (requestCode == CropSelectActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            // A crop result is applied to the first target that fits: the selected ImageLayer gets
            // the new crop; else a "background" flag sends it to the background layer; else a new
            // image layer is added.
            CropBean cropBean = (CropBean) data.getSerializableExtra("data");
            if (cropBean != null && cropBean.isValid()) {
                LayerView layerView = mDrawingBoard.getSelectLayer();
                if (layerView != null && layerView instanceof ImageLayer) {
                    ((ImageLayer) layerView).setImageConfig(cropBean);
                } else if ("background".equals(data.getStringExtra("flag"))) {
                    mDrawingBoardLayout.getView().getBackgroundLayer().setImageConfig(cropBean);
                } else {
                    // Size for a new image layer: half the board's shorter side, but at least 200.
                    // For example, a 1080 by 1920 board gives max(200, 540) = 540, and a 300 by
                    // 300 board gives max(200, 150) = 200.
                    int min = Math.max(200, Math.min(mDrawingBoard.getWidth(), mDrawingBoard.getHeight()) / 2);
                    mDrawingBoard.addLayer(ImageLayerBean.create(min, cropBean));
                }
            }
        } else {
            // Crop results are consumed above without reaching super. Every other result goes to
            // super and to the share library, so share flows can deliver their results.
            super.onActivityResult(requestCode, resultCode, data);
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Shows the loading dialog, then saves the board under mEditHistoryKey, creating that key if
     * the intent never set it. The callback always hides the dialog. A null bean means failure: a
     * toast is shown and the activity stays open. On success it either finishes (exit flow) or
     * just confirms with a toast.
     */
    private void onSaveDrawingBoard(boolean isFinish) {
        if (mDrawingBoard == null) {
            return;
        }
        mFragmentManage.showLoadingDialog(getSupportFragmentManager());
        if (mEditHistoryKey == null) {
            mEditHistoryKey = Md5.md5(UUID.randomUUID().toString());
        }
        AutoSaveTask task = new AutoSaveTask(mDrawingBoard, mEditHistoryKey);
        task.save(bean -> {
            mFragmentManage.hideLoadingDialog();
            ELog.w("AutoSaveTask:" + bean);
            if (bean == null) {
                ToastUtil.s("草稿保存失败，请稍后重试!");
            } else {
                if (isFinish) {
                    finish();
                } else {
                    ToastUtil.s("草稿保存成功！");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The exit prompt appears only when no menu is stacked and the board has content.
        // Otherwise the base handling pops the top menu first, so back closes menus one at a time
        // before it can leave.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && mFragmentManage != null && !mDrawingBoard.isEmpty()) {
            mFragmentManage.showConfirmDialog(getSupportFragmentManager(), "保存到草稿?", "退出后可以返回到设计页继续设计", "保存并退出", "直接退出", this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        // Swallows the one callback caused by the immediate pop in showLayerMenuFragment.
        if (mPopBackStackImmediate) {
            mPopBackStackImmediate = false;
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        // Closing the last menu also clears the board selection, so the toolbar and the menus stay
        // consistent with an empty stack.
        if (count == 0) {
            if (mDrawingBoard != null) {
                mDrawingBoard.selectLayer(null);
            }
        }
        if (mMenuFloatButtonViewHolder == null) {
            return;
        }
        // STATUS_CLOSE means the board's add-layer menu is the only open menu. In that state a tap on
        // the float button closes every menu instead of opening the board menu again.
        boolean isEdit = count == 1 && fragmentManager.findFragmentByTag("board") != null;
        // The second argument tells the holder whether more than one menu is stacked.
        mMenuFloatButtonViewHolder.setStatus(isEdit ? MenuFloatButtonViewHolder.STATUS_CLOSE : MenuFloatButtonViewHolder.STATUS_NORMAL, count > 1);
    }

    @Override
    public void showMenuFragment(String name, Bundle bundle, MenuDataView listener) {
        // Lets menu fragments push sub-menus through the same path as layer menus, with no layer
        // bound and with the given listener receiving data changes.
        showLayerMenuFragment(null, name, bundle, listener);
    }

    @Override
    public DrawingBoard getMenuDrawingBoard() {
        return mDrawingBoard;
    }

    //显示指定图层的属性菜单
    public void showLayerPropertyMenuFragment(LayerView layerView) {

        // Unlike showLayerMenuFragment, this keeps the fragment's existing arguments and listener,
        // skips the home-menu handling and always pushes on top of the current menus. The cached
        // fragment is cast to LayerMenuFragment to bind the layer.
        String tag = LayerPropertyMenuFragment.class.getSimpleName();
        MenuFragment fragment = loadLayerMenuFragment(tag);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragment == null) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }
        ((LayerMenuFragment) fragment).setLayerView(layerView);
        ELog.w("直接加载");
        fragmentManager.beginTransaction()
                .replace(R.id.bottomContainer, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * A name with no known fragment pops every menu. A cached fragment is reused, so its
     * arguments, listener and bound layer are replaced on every call before it is shown.
     */
    private void showLayerMenuFragment(LayerView layerView, String name, Bundle bundle, MenuDataView listener) {
        MenuFragment fragment = loadLayerMenuFragment(name);
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragment == null) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }

        fragment.setArguments(bundle);
        fragment.setListener(listener);
        if (layerView != null && fragment instanceof LayerMenuFragment) {
            ((LayerMenuFragment) fragment).setLayerView(layerView);
        }
        // Home menus always sit at the bottom of the stack. If the same home menu is already
        // there, the stack is popped back to its entry (flag 0 keeps it) and no new transaction is
        // made. For example, selecting another TextLayer while a seekbar is open over the
        // TextLayer menu pops the seekbar and shows the rebound menu. Otherwise any other menus
        // are removed at once before the push.
        if (fragment.isHomeMenu()) {

            if (fragment.isAdded() || fragmentManager.findFragmentByTag(name) != null) {
                fragmentManager.popBackStack(name, 0);
                return;
            } else if (fragmentManager.getBackStackEntryCount() > 0) {
                mPopBackStackImmediate = true;
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        // Non-home menus land here directly and stack on top of whatever is open, each entry named
        // by its tag.
        fragmentManager.beginTransaction()
                .replace(R.id.bottomContainer, fragment, name)
                .addToBackStack(name)
                .commitAllowingStateLoss();
    }

    /**
     * Returns the cached fragment when its reference is still alive. Otherwise it builds one from
     * the name ("board" or a fragment or layer class simple name) and caches it. An unknown name
     * returns null and caches nothing.
     */
    private MenuFragment loadLayerMenuFragment(String name) {
        MenuFragment menuFragment = null;
        WeakReference<MenuFragment> weakReference = null;
        if (mLayerMenuFragments.containsKey(name)) {
            weakReference = mLayerMenuFragments.get(name);
            menuFragment = weakReference == null ? null : weakReference.get();
        }
        ELog.w("loadLayerMenuFragment:" + name + "    cache:" + (menuFragment != null));
        if (menuFragment == null) {

            if ("board".equals(name)) {
                menuFragment = new BoardAddLayerMenuFragment();
            } else if (BackgroundLayer.class.getSimpleName().equals(name)) {
                menuFragment = new BackgroundLayerMenuFragment();
            } else if (ImageLayer.class.getSimpleName().equals(name)) {
                menuFragment = new ImageLayerMenuFragment();
            } else if (TextLayer.class.getSimpleName().equals(name)) {
                menuFragment = new TextLayerMenuFragment();
            } else if (ShapeLayer.class.getSimpleName().equals(name)) {
                menuFragment = new ShapeLayerMenuFragment();
            } else if (StickerLayer.class.getSimpleName().equals(name)) {
                menuFragment = new StickerLayerMenuFragment();
            } else if (SeekbarMenuFragment.class.getSimpleName().equals(name)) {
                menuFragment = new SeekbarMenuFragment();
            } else if (ColorPickerMenuFragment.class.getSimpleName().equals(name)) {
                menuFragment = new ColorPickerMenuFragment();
            } else if (ColorSelectMenuFragment.class.getSimpleName().equals(name)) {
                menuFragment = new ColorSelectMenuFragment();
            } else if (ImageLayerStyleMenuFragment.class.getSimpleName().equals(name)) {
                menuFragment = new ImageLayerStyleMenuFragment();
            } else if (ItemSelectMenuFragment.class.getSimpleName().equals(name)) {
                menuFragment = new ItemSelectMenuFragment();
            } else if (TextLayerAlignMenuFragment.class.getSimpleName().equals(name)) {
                menuFragment = new TextLayerAlignMenuFragment();
            } else if (TextLayerStyleMenuFragment.class.getSimpleName().equals(name)) {
                menuFragment = new TextLayerStyleMenuFragment();
            } else if (TextLayerSpaceMenuFragment.class.getSimpleName().equals(name)) {
                menuFragment = new TextLayerSpaceMenuFragment();
            } else if (LayerSelectAddMenuFragment.class.getSimpleName().equals(name)) {
                menuFragment = new LayerSelectAddMenuFragment();
            } else if (LayerPropertyMenuFragment.class.getSimpleName().equals(name)) {
                menuFragment = new LayerPropertyMenuFragment();
            } else if (ImageLayerFilterMenuFragment.class.getSimpleName().equals(name)) {
                menuFragment = new ImageLayerFilterMenuFragment();
            }

            if (menuFragment != null) {
                mLayerMenuFragments.put(name, new WeakReference<>(menuFragment));
            }
        }


        return menuFragment;
    }


    /**
     * Only selection drives the menus, through onSelectLayer, so these board layer events need no
     * action here.
     */
    @Override
    public void onAddLayer(LayerView layerView) {

    }

    @Override
    public void onRemoveLayer(LayerView layerView) {

    }

    @Override
    public void onLayerClick(LayerView layerView) {

    }

    @Override
    public void onLayerChange(LayerView layerView) {

    }

    @Override
    public void onLayerIndexChanged(int fromIndex, int toIndex) {

    }

    /**
     * The background and float button follow the container by the full offset, while the board
     * moves by half; for example, y = 400 moves the board by 200.
     */
    @Override
    public void onSlide(float slideRatio, float y, float slideX, float slideY) {
        mBottomBackground.setTranslationY(y);
        mMenuFloatButtonViewHolder.setTranslationY(y);
        mDrawingBoardLayout.setTranslationY(y / 2f);
    }


    @Override
    public void onSuccess(File result) {
        // Registers the exported file with the media store before telling the user it is done.
        MediaStoreUtil.insertImage(getApplicationContext(), result, null);
        mFragmentManage.hideLoadingDialog();
        SaveShareDialogFragment fragment = mFragmentManage.get(SaveShareDialogFragment.class);
        fragment.setExportFile(result);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The shared dialog instance is removed in a separate transaction before show, so an
        // instance still attached from an earlier export is detached before show adds it again.
        fragmentManager.beginTransaction().remove(fragment).commit();
        fragment.show(fragmentManager, SaveShareDialogFragment.class.getSimpleName());
    }

    @Override
    public void onFailed(String data) {
        // Export failure only hides the loading dialog; no message is shown.
        mFragmentManage.hideLoadingDialog();
    }

    //退出对话框确认

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The confirm dialog reports its save button as R.id.submit, which saves and then
        // finishes. Any other button calls the base back handling directly, bypassing this class's
        // override so the dialog is not raised again.
        if (which == R.id.submit) {
            onSaveDrawingBoard(true);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onMenuDataChange(String tag, String targetKey, boolean showPreview, Object value) {
        // Data changes only target the selected layer; with nothing selected they are dropped.
        LayerView layerView = mDrawingBoard.getSelectLayer();
        if (layerView == null) {
            return;
        }

        if (SeekbarMenuFragment.class.getSimpleName().equals(tag)) {
            if ("alpha".equals(targetKey)) {
                // Converts the seekbar's 0 to 100 Float back to 0 to 1; for example, 40f becomes
                // 0.4.
                layerView.setAlpha(((Float) value) / 100);
            }
        }
    }

    private static void loadTemmplateDrawing(long tempalteId, DrawingExportTask.ExportListener listener) {
        // Ids below 1 and a null listener return without calling the listener at all.
        if (tempalteId < 1) {
            return;
        }
        if (listener == null) {
            return;
        }

        String cache_key = "drawing_template_" + tempalteId;
        try {
            // Cache first: a valid cached drawing is delivered synchronously. Any exception from
            // the cache read is ignored and falls through to the network request.
            Drawing drawing = App.get().getCache().get(cache_key, null);
            if (drawing != null && drawing.isValid()) {
                listener.onExport(drawing);
                return;
            }
        } catch (Exception ignore) {

        }

        // The request runs on the io scheduler and its callbacks run on the main thread, so the
        // toasts and the listener calls below happen on the UI thread.
        NetWork.getApi(AppApi.class)
                .getDawing(tempalteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultModel<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultModel<String> bean) {
                        // A null body, a non-zero code and a transport error each show a toast and
                        // hand null to the listener.
                        if (bean == null) {
                            ToastUtil.s("软件出错，模版加载失败!");
                            listener.onExport(null);
                            return;
                        }

                        if (bean.getCode() != 0) {
                            ToastUtil.s("模版加载失败:" + bean.getMsg());
                            listener.onExport(null);
                            return;
                        }

                        if (bean.getCode() == 0) {
                            // Only a valid parse is written back to the cache (asynchronously).
                            // The parsed value, null or invalid included, is handed to the
                            // listener either way.
                            Drawing drawing = LayerFactory.parseJson(bean.getData());
                            if (drawing != null && drawing.isValid()) {
                                App.get().getCache().setAsync(cache_key, drawing, 0, null);
                            } else {
                                ToastUtil.s("模版解析失败!");
                            }
                            listener.onExport(drawing);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.s("服务器连接失败，模版获取出错!");
                        listener.onExport(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void onGuideNext(String guide) {

        if ("0".equals(guide)) {
            GuideUtil.show(this,
                    mMenuFloatButtonViewHolder.itemView,
                    1,
                    16,
                    new CommonComponent(R.layout.guide_drawing_view_0, 2, Gravity.TOP),
                    "1",
                    this);
        } else if ("1".equals(guide)) {
            GuideUtil.show(this,
                    findViewById(R.id.back),
                    0,
                    0,
                    new CommonComponent(R.layout.guide_drawing_view_1, 4, 16),
                    "2",
                    this);
        } else if ("2".equals(guide)) {
            GuideUtil.show(this,
                    mToolbarViewHolder.mLayerCopy,
                    0,
                    0,
                    new CommonTextComponent(R.layout.guide_drawing_view_2
                            , 4,
                            32, 50, 0, new Spanny("点此快速根据选择图层属性").append(" 复制图层", new RelativeSizeSpan(1.2f), new ForegroundColorSpan(Color.YELLOW)))
                    ,
                    "3",
                    this);
        } else if ("3".equals(guide)) {
            GuideUtil.show(this,
                    mToolbarViewHolder.mLayerAlpha,
                    0,
                    0,
                    new CommonTextComponent(R.layout.guide_drawing_view_2
                            , 4,
                            32, new Spanny("点此可修改图层元素的").append(" 透明度", new RelativeSizeSpan(1.2f), new ForegroundColorSpan(Color.YELLOW)))
                    , "4",
                    this);
        } else if ("4".equals(guide)) {
            GuideUtil.show(this,
                    findViewById(R.id.id_layer),
                    0,
                    0,
                    new CommonTextComponent(R.layout.guide_drawing_view_2
                            , 4,
                            32, -50, 0, new Spanny("点此可以管理添加的所有元素图层\n方便管理元素的").append(" 显示顺序、可见、锁定 ", new RelativeSizeSpan(1.2f), new ForegroundColorSpan(Color.YELLOW)).append("等操作")),
                    "5",
                    this);
        } else if ("5".equals(guide)) {
            GuideUtil.show(this,
                    findViewById(R.id.id_export),
                    0,
                    0,
                    new CommonComponent(R.layout.guide_drawing_view_5, 4, Gravity.TOP),
                    "",
                    this);
        }


    }

}
