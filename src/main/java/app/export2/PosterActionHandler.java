/*
 * Turns clicks on list items and menu commands into navigation. handleHintItem first lets the
 * superclass try, then branches on the data type: menu commands, poster collections, contribution
 * editing, copying, favoriting and sharing of wenan entries, poster detail or editing, and
 * template sizes. Screens open through FragmentContainerActivity with circular-reveal extras taken
 * from the touch point or the clicked view. Actions that touch image storage first go through
 * PermissionRequester and continue in static callbacks that open the screen only when every
 * permission passed. resolveContext and resolveFragmentManager derive the context and
 * FragmentManager from the owning Activity or Fragment.
 */
package app.export2;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import membership.MemberManager;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.core.widget.adapter.recycler.RecyclerDataAdapter;
import cn.quavatro.ui.R;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.module.bean.app.PosterBucketBean;
import cn.quavatro.xinyu.module.bean.app.PosterContributeBean;
import cn.quavatro.xinyu.module.bean.app.PosterSizeBean;
import cn.quavatro.xinyu.module.bean.drawing.image.ImageBeanEx;
import cn.quavatro.xinyu.module.bean.menu.CellItemMenuBean;
import cn.quavatro.xinyu.module.bean.menu.ImageMenuBean;
import cn.quavatro.xinyu.module.bean.wenan.WenanBean;
import cn.quavatro.xinyu.module.cell.poster.PosterBucketItemCell;
import cn.quavatro.xinyu.module.cell.wenan.WenanItemCell;
import cn.quavatro.xinyu.module.drawing.dialog.DrawingSizeDialogFragment;
import cn.quavatro.xinyu.module.plugin.producer.page.ProducerPosterPageFragment;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import cn.quavatro.xinyu.ui.feed.FeedDateCardActivity;
import cn.quavatro.xinyu.ui.plugin.PluginContainerActivity;
import cn.quavatro.xinyu.ui.plugin.PluginSelectMediaActivity;
import cn.quavatro.xinyu.ui.poster.NewPosterFragment;
import cn.quavatro.xinyu.ui.poster.PosterCollectionFragment;
import cn.quavatro.xinyu.ui.poster.PosterDetailFragment;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;

import app.observer.BaseObserver;

import app.config2.UserDataHelper;
import app.permission.ImagePickerPermissionCallback;
import app.router.UrlRouter;
import app.toast.Alerts;
import app.toast.CircularReveal;
import app.toast.ShareIntents;

import app.api.ApiClient;
import app.api.ElementApi;

import app.resources.AppContext;

import app.core.BundleArguments;
import app.manager.DialogManager;
import app.manager.ServiceLocator;

import resource.ClickGuard;
import app.media.MediaSaver;

import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;
import uriutil.UriUtils;

import app.host.FragmentHost;
import producer.ProducerPlugin;
import face.ArtisanFacePlugin;
import integration.IntegrationPlugin;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 海报相关的点击事件处理
 */
public class PosterActionHandler extends HintItemClickHandler {

    /**
     * onActivityResult acts only on results that carry this request code.
     */
    public static final int REQUEST_PICK_IMAGE = 1001;

    /**
     * 绘图尺寸选择事件
     */
    public static class SizeSelectListener implements DrawingSizeDialogFragment.OnSizeSubmitListener {
        /**
         * Only one of the two references is set, by whichever constructor was used. Because they
         * are weak, once the launcher or context has been collected, onSizeSubmit does nothing.
         */
        public WeakReference<ActivityResultLauncher<PosterSource>> launcherRef;
        public WeakReference<Context> contextRef;

        /**
         * A null launcher leaves launcherRef null, so onSizeSubmit falls through to the context
         * path, which is also empty here.
         */
        public SizeSelectListener(ActivityResultLauncher<PosterSource> launcherRef) {
            this.launcherRef = launcherRef == null ? null : new WeakReference<>(launcherRef);
        }

        public SizeSelectListener(Context context) {
            this.contextRef = context == null ? null : new WeakReference<>(context);
        }

        /**
         * The launcher takes precedence and receives the chosen size as a PosterSource. Only when
         * no launcher is available does the context path run: it asks for storage permission and
         * opens NewPosterFragment afterwards.
         */
        @Override
        public void onSizeSubmit(int w, int h) {
            ActivityResultLauncher<PosterSource> launcher = launcherRef == null ? null : launcherRef.get();
            if (launcher != null) {
                launcher.launch(PosterSource.source_by_size(w, h));
                return;
            }
            Context context = contextRef == null ? null : contextRef.get();
            if (context != null) {
                // The permission list depends on the platform: READ_MEDIA_IMAGES from Android 13
                // (TIRAMISU) on, and external storage write plus read below it. The same choice is
                // repeated for every storage request in this class.
                PermissionRequester.request(context, AppContext.getString(R.string.permission_tip_storage), false, (r, p, k, l) -> openNewPoster(context, w, h, r, p, k, l),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        }

        /**
         * Unlike the outer openNewPoster, this opens NewPosterFragment without reveal extras. When
         * some permission is denied, the toast appears only if purely is true; otherwise it
         * returns silently.
         */
        public static void openNewPoster(Context context, int w, int h, boolean isAll, List<String> passed, List<String> denied, boolean purely) {
            if (isAll) {
                ActivityLauncher.start(context, FragmentContainerActivity.createDefaultFragmentIntent(context, NewPosterFragment.class, new NewPosterFragment.SizeArguments(w, h).build()));
            } else if (purely) {
                Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
            }
        }

    }

    /**
     * 打开Fragment，宿主支持时直接添加，否则通过容器Activity打开
     *
     * @param owner    Data的所有者
     * @param context  ctx
     * @param clazz    Fragment类型
     * @param bundle   Fragment参数
     * @param x        reveal center x
     * @param y        reveal center y
     * @param adjusted reveal参数
     * @return if ok
     */
    public boolean openFragment(Object owner, Context context, Class<? extends Fragment> clazz, Bundle bundle, int x, int y, boolean adjusted) {
        // A Fragment owner is replaced by its Activity, because only the Activity is tested for
        // FragmentHost. A detached fragment yields null, which leads to the container-activity
        // fallback.
        if (owner != null && owner instanceof Fragment) {
            owner = ((Fragment) owner).getActivity();
        }
        if (owner != null && owner instanceof FragmentHost) {
            try {
                // newInstance needs a public no-argument constructor. Any exception here or in
                // showFragment is swallowed, and the fragment is opened through the container
                // activity instead.
                Fragment fragment = clazz.newInstance();
                fragment.setArguments(bundle);
                ((FragmentHost) owner).showFragment(fragment);
                return true;
            } catch (Exception e) {
                // 创建失败时改用容器Activity打开
            }
        }
        // The fallback's return value is whatever ActivityLauncher.start reports, so false means
        // the activity could not be started.
        return ActivityLauncher.start(context, CircularReveal.putRevealExtrasAdjusted(
                FragmentContainerActivity.createDefaultFragmentIntent(context, clazz, bundle), x, y, adjusted));
    }

    /**
     * 打开Fragment，以点击view为reveal中心
     *
     * @param owner    Data的所有者
     * @param context  ctx
     * @param clazz    Fragment类型
     * @param bundle   Fragment参数
     * @param view     点击view，可为空
     * @param adjusted reveal参数
     * @return if ok
     */
    public boolean openFragmentFromView(Object owner, Context context, Class<? extends Fragment> clazz, Bundle bundle, View view, boolean adjusted) {
        int[] center;
        if (view != null) {
            // The reveal center is the clicked view's on-screen position, computed with the same
            // adjusted flag that is later stored in the intent.
            center = CircularReveal.computeCenterOnScreen(view, adjusted);
        } else {
            // Without a view, the reveal starts from the screen origin (0, 0).
            center = new int[]{0, 0};
        }
        return openFragment(owner, context, clazz, bundle, center[0], center[1], adjusted);
    }

    /**
     * 打开制作海报的界面，检查存储权限
     *
     * @param context ctx
     * @param w       width
     * @param h       height
     * @param x       view center x
     * @param y       view center y
     * @return true
     */
    public boolean openPosterSize(Context context, int w, int h, int x, int y) {
        // Returns true as soon as the request is made. The screen opens later from the permission
        // callback, so true does not mean it was shown.
        PermissionRequester.request(context, AppContext.getString(R.string.permission_tip_storage), false,
                (r, p, k, l) -> openNewPoster(context, w, h, x, y, r, p, k, l),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
        );
        return true;
    }

    /**
     * 打开制作海报的界面
     *
     * @param context   ctx
     * @param w         width
     * @param h         height
     * @param x         reveal center x
     * @param y         reveal center y
     * @param isAll     权限是否全部通过
     * @param passed    which is ok
     * @param denied    which is not ok
     * @param isPurely  为true时提示权限被拒绝
     */
    public static void openNewPoster(Context context, int w, int h, int x, int y, boolean isAll, List<String> passed, List<String> denied, boolean isPurely) {
        // The size travels as NewPosterFragment.SizeArguments, and the reveal starts at x, y with
        // adjusted set to false.
        if (isAll) {
            ActivityLauncher.start(context, CircularReveal.putRevealExtrasAdjusted(
                    FragmentContainerActivity.createDefaultFragmentIntent(
                            context, NewPosterFragment.class, new NewPosterFragment.SizeArguments(w, h).build()
                    ), x, y, false));
        } else if (isPurely) {
            // Reached only when a permission was denied and isPurely is true; a partial denial
            // with isPurely false shows nothing.
            Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
        }
    }

    /**
     * 打开海报集合
     *
     * @param context ctx
     * @param name    集合名称
     * @param type    集合类型，为空时使用 category
     * @param id      集合ID
     * @param update  集合更新时间
     * @param x       view center x
     * @param y       view center y
     * @return isOk
     */
    public boolean openPosterCollection(Context context, String name, String type, long id, long update, int x, int y) {
        // A missing context or an id below 1 (0 or negative) rejects the request before any intent
        // is built.
        if (context == null || id < 1L) {
            return false;
        }
        // A null or empty type becomes "category"; a non-empty type such as "topic" is passed
        // through unchanged.
        if (TextUtils.isEmpty(type)) {
            type = "category";
        }
        BundleArguments arguments = new PosterCollectionFragment.CollectionArgs(type, id, name, update);
        return ActivityLauncher.start(context, CircularReveal.putRevealExtrasAdjusted(
                FragmentContainerActivity.createFragmentIntent(context, PosterCollectionFragment.class,
                        arguments.build(), false
                ), x, y, false));
    }

    /**
     * 打开 artisan_face 对应的插件页面
     *
     * @param context context
     * @param view    点击view
     * @param isAll   权限是否全部通过
     * @param passed  通过的权限
     * @param denied  失败的权限
     * @param purely  为true时提示权限被拒绝
     */
    public static void openArtisanFace(Context context, View view, boolean isAll, List<String> passed, List<String> denied, boolean purely) {
        // The plugin starts only when all requested permissions were granted.
        if (isAll) {
            PluginContainerActivity.start(context, ArtisanFacePlugin.class, view);
        } else if (purely) {
            Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
        }
    }

    /**
     * 打开海报详情，可以预览
     *
     * @param context      ctx
     * @param adapter      list，包含所有要预览的数据
     * @param current      当前要预览的数据，如果空，则取列表中的第一个
     * @param source       数据所在的模块
     * @param x            重点x
     * @param y            重点y
     * @return if ok
     */
    public boolean openPosterDetail(Context context, RecyclerDataAdapter adapter, PosterBean current, String source, int x, int y) {
        // Needs a context and at least one of current or adapter; otherwise there is nothing to
        // preview.
        if (context == null || (current == null && adapter == null)) {
            return false;
        }
        boolean exists = false;
        ArrayList<PosterBean> list = new ArrayList<>();
        Object data;
        PosterBean item;
        if (adapter != null) {
            int count = adapter.getItemCount();
            // Copies every PosterBean from the adapter in order, skips other item types, and
            // records whether an item with the same id as current is already present.
            for (int i = 0; i < count; i++) {
                data = adapter.getItem(i);
                if (data != null && data instanceof PosterBean) {
                    item = (PosterBean) data;
                    list.add(item);
                    if (current != null && current.getId() == item.getId()) {
                        exists = true;
                    }
                }
            }
        }
        // With no current poster, the first collected one becomes current. If the adapter held no
        // posters, nothing opens. Example: current C (id 3) is not among A (id 1) and B (id 2), so
        // the list becomes [C, A, B]; if current were B, the list would stay [A, B].
        if (current == null) {
            if (list.size() > 0) {
                current = list.get(0);
            } else {
                return false;
            }
        } else {
            if (!exists) {
                list.add(0, current);
            }
        }
        // The detail screen receives the current id, the whole list for paging, and the
        // "drawing_scene" extra from the handler (null when unset).
        Bundle arguments = new PosterDetailFragment.ArgsBuilder(current.getId(), source, list)
                .drawingSceneArg(getExtra("drawing_scene", null)).categoryArgs().build();
        return ActivityLauncher.start(context, CircularReveal.putRevealExtrasAdjusted(FragmentContainerActivity.createFragmentIntent(context,
                PosterDetailFragment.class, arguments, false), x, y, false));
    }

    /**
     * 打开海报详情，可以预览
     *
     * @param context      ctx
     * @param current      当前数据
     * @param cname        集合名称
     * @param cid          集合ID
     * @param update       集合更新时间
     * @param source       数据所在的模块
     * @param x            重点x
     * @param y            重点y
     * @return if ok
     */
    public boolean openPosterDetailWithSource(Context context, PosterBean current, String cname, long cid, long update, String source, int x, int y) {
        // current must be non-null because its id is read at once. Instead of a list, the detail
        // screen gets the bean itself plus the collection name, id and update time.
        Bundle arguments = new PosterDetailFragment.ArgsBuilder(current.getId(), source, null)
                .drawingSceneArg(getExtra("drawing_scene", null))
                .dataArg(current).collectionArgs(cname, cid, update).build();
        return ActivityLauncher.start(context, CircularReveal.putRevealExtrasAdjusted(FragmentContainerActivity.createFragmentIntent(context,
                PosterDetailFragment.class, arguments, false), x, y, false));
    }

    /**
     * 处理菜单命令
     *
     * @param context context
     * @param owner   data owner
     * @param cmd     cmd code
     * @return if ok
     */
    public boolean handleMenuCmd(@NonNull Context context, @NonNull Object owner, @NonNull String cmd, String param, View view) {
        // A null or empty cmd does nothing and still returns true.
        if (!TextUtils.isEmpty(cmd)) {
            // Any command containing "://" is treated as a URL and handed to UrlRouter, before any
            // named command is checked.
            if (cmd.contains("://")) {
                UrlRouter.getInstance().handle(context, owner, cmd);
            } else if ("create_drawing".equals(cmd)) {
                // The size dialog needs a FragmentManager. When the owner and context yield none,
                // a page error is shown instead.
                FragmentManager manager = resolveFragmentManager(owner, context, false);
                if (manager == null) {
                    Alerts.showErrorRes(null, cn.quavatro.xinyu.R.string.string_msg_page_ui_error, 0);
                } else {
                    // The listener is built from a context, not a launcher, so after a size is
                    // chosen the permission-then-NewPosterFragment path runs.
                    new DrawingSizeDialogFragment().showWithSize(manager, 0, 0, new SizeSelectListener(resolveContext(owner, context)));
                }
            } else if ("producer_poster".equals(cmd)) {
                // The producer poster plugin opens only after storage permission is granted, with
                // param as its mode.
                PermissionRequester.request(context, AppContext.getString(R.string.permission_tip_storage), false,
                        (r, p, k, l) -> openProducerPoster(context, param, view, r, p, k, l),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
            } else if ("slicer".equals(cmd) || "producer_media".equals(cmd)) {
                // The media picker learns which flow it serves from the "page" extra, which is the
                // command itself.
                CircularReveal.startActivityWithReveal(context, new Intent(context, PluginSelectMediaActivity.class)
                        .putExtra("page", cmd)
                        .putExtra("name", AppContext.getString(cn.quavatro.xinyu.R.string.string_producer_media)), view, true);
            } else if ("hearty".equals(cmd)) {
                FeedDateCardActivity.launch(context, 0L, view);
            } else if ("integration".equals(cmd)) {
                PluginContainerActivity.start(context, IntegrationPlugin.class, view);
            } else if ("artisan_face".equals(cmd)) {
                PermissionRequester.request(context, AppContext.getString(R.string.permission_tip_storage), false,
                        (r, p, k, l) -> openArtisanFace(context, view, r, p, k, l),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
            } else if ("puzzle_image".equals(cmd)) {
                // The puzzle flow also passes param as the "mode" extra, alongside the page and a
                // display name.
                CircularReveal.startActivityWithReveal(context, new Intent(context, PluginSelectMediaActivity.class)
                        .putExtra("page", cmd)
                        .putExtra("mode", param)
                        .putExtra("name", AppContext.getString(cn.quavatro.xinyu.R.string.string_puzzle_name)), view, true);
            } else {
                // An unrecognised command shows an error hint and is the only case in which this
                // method returns false.
                Alerts.showErrorRes(null, cn.quavatro.xinyu.R.string.string_msg_error_update_ver, cn.quavatro.xinyu.R.string.string_hint);
                return false;
            }
        }
        return true;
    }

    /**
     * 打开海报制作插件
     *
     * @param context  context
     * @param isAll    权限是否全部通过
     * @param passed   通过的权限
     * @param denied   失败的权限
     * @param purely   为true时提示权限被拒绝
     * @param mode     页面参数
     * @param view     点击view
     */
    public static void openProducerPoster(Context context, String mode, View view, boolean isAll, List<String> passed, List<String> denied, boolean purely) {
        // mode is forwarded as the plugin page's parameter, and view is used for the launch
        // animation.
        if (isAll) {
            PluginContainerActivity.startWithParams(context, ProducerPlugin.class, ProducerPosterPageFragment.class.getName(), mode, null, null, view);
        } else if (purely) {
            Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
        }
    }

    /**
     * 处理指定Data点击事件
     *
     * @param owner    Data的所有者
     * @param view     RecyclerView
     * @param adapter  RecyclerView.Adapter
     * @param itemView RecyclerView.ViewHolder.itemView
     * @param holder   RecyclerView.ViewHolder
     * @param data     目标数据
     * @param dataIdx  目标数据索引
     * @param tx       x
     * @param ty       y
     * @return 事件是否处理
     */
    @Override
    public boolean handleHintItem(@NonNull Object owner, @NonNull RecyclerView view, @NonNull RecyclerDataAdapter adapter, @NonNull View itemView, @NonNull RecyclerView.ViewHolder holder, @NonNull Object data, int dataIdx, float tx, float ty) {
        // The superclass gets the first chance; if it reports handled, none of the branches below
        // run.
        if (super.handleHintItem(owner, view, adapter, itemView, holder, data, dataIdx, tx, ty)) {
            // 父类已处理
            return true;
        }
        // handled starts as true and stays so unless a branch assigns its own result. A
        // PosterBucketBean reaches openPosterCollection only when the touch lies inside the
        // holder's more view; otherwise it falls to the last branch and is reported unhandled.
        boolean handled = true;
        if (data instanceof ImageMenuBean) {
            // Both menu bean types carry cmd and param and are routed identically, with the item
            // view as the reveal source.
            handled = handleMenuCmd(view.getContext(), owner, ((ImageMenuBean) data).getCmd(), ((ImageMenuBean) data).getParam(), itemView);
        } else if (data instanceof CellItemMenuBean) {
            handled = handleMenuCmd(view.getContext(), owner, ((CellItemMenuBean) data).getCmd(), ((CellItemMenuBean) data).getParam(), itemView);
        } else if (data instanceof PosterBucketBean && holder instanceof PosterBucketItemCell.ViewHolder
                && ServiceLocator.get(ClickGuard.class).contains(((PosterBucketItemCell.ViewHolder) holder).more, tx, ty)) {
            // 处理图片集合的更多
            handled = openPosterCollection(view.getContext(), ((PosterBucketBean) data).getTitle(), ((PosterBucketBean) data).getType(), ((PosterBucketBean) data).getId(), ((PosterBucketBean) data).getUpdate_at(), (int) tx, (int) ty);
        } else if (data instanceof PosterContributeBean) {
            // 打开投稿编辑
            DrawingEditerActivity.Builder.createForScene(view.getContext(), PosterSource.source_by_contribute(((PosterContributeBean) data).getId()), getExtra("drawing_scene", "edit")
            ).start(view.getContext());
        } else if (data instanceof WenanBean && holder instanceof WenanItemCell.ViewHolder) {
            // 处理单条文案的事件
            if (ServiceLocator.get(ClickGuard.class).contains(((WenanItemCell.ViewHolder) holder).copy, tx, ty)) {
                // 复制文案
                DisplayUtils.copyText(view.getContext(), ((WenanBean) data).getContent());
                // Shown after the content has been copied to the clipboard.
                Alerts.toast( "文案复制成功!");
            } else if (ServiceLocator.get(ClickGuard.class).contains(((WenanItemCell.ViewHolder) holder).favor, tx, ty)) {
                // 收藏文案
                UserAuthorizeActivity.checkLogin(view.getContext(), token -> toggleWenanFavor(data, holder, token));
            } else if (ServiceLocator.get(ClickGuard.class).contains(((WenanItemCell.ViewHolder) holder).share, tx, ty)) {
                // 分享文案并配图
                Context context = resolveContext(owner, view.getContext());
                // The owner's context is resolved before branching, so the share dialogs attach to
                // the owning Activity when one exists.
                WenanBean wenanBean = (WenanBean) data;
                List<ImageBeanEx> images = wenanBean.getImages();
                // Zero or one image is shared directly. Two or more, for example three, require
                // MemberManager.checkMember to succeed first.
                if (images == null || images.size() <= 1) {
                    shareWenanImages(context, resolveFragmentManager(owner, view.getContext(), false), wenanBean);
                } else {
                    // 多张配图需要先检查会员
                    MemberManager.getInstance().checkMember(context, false, new HintResultCallback(this, owner, view, context, data));
                }
            }
        } else if (data instanceof PosterBean) {
            // 处理海报的点击
            if ("manage".equals(getExtra("page", null))) {
                // On a page whose "page" extra is "manage", a poster opens in the editor with
                // scene "edit" by default, instead of the detail preview.
                DrawingEditerActivity.Builder.createForScene(view.getContext(), PosterSource.source_by_poster((PosterBean) data), getExtra("drawing_scene", "edit")
                ).start(view.getContext());
            } else {
                // The whole adapter is passed so that the detail screen can page through every
                // poster in the list.
                handled = openPosterDetail(view.getContext(), adapter, (PosterBean) data, null, (int) tx, (int) ty);
            }
        } else {
            // Every remaining data type ends here, and handled is set to false below, whichever
            // case ran.
            if (data instanceof PosterSizeBean) {
                // 处理模板尺寸的点击
                String type = ((PosterSizeBean) data).getType();
                // Type "uri" requests storage permission and passes the owner to
                // ImagePickerPermissionCallback for what follows.
                if ("uri".equals(type)) {
                    PermissionRequester.request(view.getContext(), AppContext.getString(R.string.permission_tip_storage), false,
                            new ImagePickerPermissionCallback(owner),
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                } else if ("custom".equals(type)) {
                    // Type "custom" asks the user for a size through DrawingSizeDialogFragment,
                    // provided a FragmentManager can be found.
                    FragmentManager manager = resolveFragmentManager(owner, itemView.getContext(), false);
                    if (manager == null) {
                        Alerts.showErrorRes(null, cn.quavatro.xinyu.R.string.string_msg_page_ui_error, 0);
                    } else {
                        new DrawingSizeDialogFragment().showWithSize(manager, 0, 0, new SizeSelectListener(resolveContext(owner, itemView.getContext())));
                    }
                } else {
                    // Any other type uses the bean's own width and height, with the reveal
                    // starting at the touch point.
                    openPosterSize(resolveContext(owner, view.getContext()), ((PosterSizeBean) data).getW(), ((PosterSizeBean) data).getH(), (int) tx, (int) ty);
                }
            }
            handled = false;
        }
        return handled;
    }

    /**
     * 处理投稿item菜单
     *
     * @param owner    data owner
     * @param view     recyclerview
     * @param itemView item view
     * @param holder   view holder
     * @param dataIdx  data index
     * @param tx       touch x
     * @param ty       touch y
     * @return if handled
     */
    public boolean showContributeMenu(@NonNull Object owner, RecyclerView view, View itemView, RecyclerView.ViewHolder holder, int dataIdx, float tx, float ty) {
        // Declines when the adapter is missing or not a RecyclerDataAdapter, or when hints are
        // disabled.
        RecyclerView.Adapter adapter = view.getAdapter();
        if (adapter == null || !(adapter instanceof RecyclerDataAdapter) || isHintDisabled()) {
            return false;
        }
        Object data = ((RecyclerDataAdapter) adapter).getItem(dataIdx);
        if (data == null) {
            return false;
        }
        // Only contribution items get a menu; any other data returns false.
        if (data instanceof PosterContributeBean) {
            long id = ((PosterContributeBean) data).getId();
            List<ItemMenuDialogFragment.MenuItem> list = new ArrayList<>();
            list.add(new ItemMenuDialogFragment.MenuItem("delete", "删除投稿"));
            // The menu callback captures the adapter, the index and the contribution id as they
            // were when the menu was shown.
            new ItemMenuDialogFragment().showMenu(resolveFragmentManager(owner, view.getContext(), false), list, (v, c, cmd) -> onContributeMenuAction(adapter, dataIdx, id, v, c, cmd));
            return true;
        }
        return false;
    }

    /**
     * 处理投稿item菜单点击
     *
     * @param adapter ada
     * @param idx     idx
     * @param id      id
     * @param v       view
     * @param c       菜单回调参数
     * @param cmd     cmd code
     */
    public static void onContributeMenuAction(RecyclerView.Adapter adapter, int idx, long id, View v, boolean c, String cmd) {
        // Only "delete" acts. The row is removed from the adapter first, then the contribution is
        // updated on the io scheduler with status -1.
        if ("delete".equals(cmd)) {
            ((RecyclerDataAdapter) adapter).removeItem(idx);
            Map<String, Object> map = new ArrayMap<>();
            map.put("id", id);
            map.put("status", -1);
            ApiClient.create(ElementApi.class).updateData("data", map).subscribeOn(Schedulers.io()).subscribe(new BaseObserver<>());
        }
    }

    /**
     * 分享文案配图
     *
     * @param context ctx
     * @param manager fragment manager
     * @param wenan   文案
     */
    public void shareWenanImages(Context context, FragmentManager manager, WenanBean wenan) {
        // Without images, only the text is shared.
        if (wenan.getImages() == null || wenan.getImages().isEmpty()) {
            ShareIntents.shareToComponent(context, wenan.getContent(), null, null);
        } else {
            List<String> list = new ArrayList<>();
            for (ImageBeanEx item : wenan.getImages()) {
                list.add(item.getUrl());
            }
            if (!list.isEmpty()) {
                // Non-empty text is copied to the clipboard before the images are fetched.
                if (!TextUtils.isEmpty(wenan.getContent())) {
                    DisplayUtils.copyText(context, wenan.getContent());
                }
                // The dialog reference may be null, so the message and progress are set only when
                // one was shown.
                ScheduleLoadingDialogFragment loadingDialog = DialogManager.getInstance()
                        .show(manager, ScheduleLoadingDialogFragment.class, null);
                if (loadingDialog != null) {
                    loadingDialog.setMessage("配图加载中...").setProgress(99, 5000);
                }
                ShareIntents.saveImagesAsync(list, new BaseObserver<List<File>>() {
                    @Override
                    public void onNext(@NonNull List<File> files) {
                        // An empty result means no image could be loaded; the user is told, and
                        // nothing is saved.
                        if (files.isEmpty()) {
                            Alerts.toast( "配图加载失败，请稍后重试！");
                        } else {
                            MediaSaver saver = ServiceLocator.get(MediaSaver.class);
                            for (File item : files) {
                                // Each file is saved into the pictures directory, under a folder
                                // named after the app_name string.
                                saver.save(AppContext.getContext(), 1, item, Environment.DIRECTORY_PICTURES + "/" + AppContext.getString(R.string.app_name), false);
                            }
                            // The tip dialog appears once, after all files have been saved.
                            new ConfirmDialogFragment().showWithListener(manager, -1, cn.quavatro.xinyu.R.string.string_msg_wenan_save_tip, cn.quavatro.xinyu.R.string.string_confirm, cn.quavatro.xinyu.R.string.string_cancel, null);
                        }
                    }

                    @Override
                    public void reset() {
                        // Dismisses the loading dialog when BaseObserver calls reset, before the
                        // base behaviour runs.
                        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
                        super.reset();
                    }
                });
            }
        }
    }


    /**
     * 分享文案，会员检查后的回调
     *
     * @param owner   RecyclerView的所有者
     * @param view    RecycleriView
     * @param context ctx
     * @param data    数据
     * @param result  会员检查结果
     */
    public static void handleMemberCheck(PosterActionHandler handler, Object owner, RecyclerView view, Context context, Object data, Boolean result) {
        // Static forwarder so that a callback holding the handler can reach the instance method
        // handleShareCheck.
        handler.handleShareCheck(owner, view, context, data, result);
    }

    /**
     * 分享文案，会员检查后的回调
     *
     * @param owner   RecyclerView的所有者
     * @param view    RecycleriView
     * @param context ctx
     * @param data    数据
     * @param result  会员检查结果
     */
    public final void handleShareCheck(Object owner, RecyclerView view, Context context, Object data, Boolean result) {
        // A true result shares the text and images. Otherwise a confirm dialog offers membership
        // through MemberPayClickListener.
        if (result) {
            // 是会员
            WenanBean wenanBean = (WenanBean) data;
            shareWenanImages(context, resolveFragmentManager(owner, view.getContext(), false), wenanBean);
        } else {
            // 不是会员，提示开通
            new ConfirmDialogFragment().showWithListener(resolveFragmentManager(owner, view.getContext(), false), cn.quavatro.xinyu.R.string.string_hint,
                    cn.quavatro.xinyu.R.string.string_share_member_hint, cn.quavatro.xinyu.R.string.string_member_add,
                    cn.quavatro.xinyu.R.string.string_cancel, new MemberManager.MemberPayClickListener());
        }
    }

    /**
     * 收藏取消收藏文案
     *
     * @param data   数据
     * @param holder ViewHolder
     * @param token  用户标识
     */
    public final void toggleWenanFavor(Object data, RecyclerView.ViewHolder holder, UserToken token) {
        // Without a valid token, nothing changes: the bean, the button and the stored records stay
        // as they were.
        if (token != null && token.isValid()) {
            WenanBean wenanBean = (WenanBean) data;
            // Example: a bean with isFavor false gets favor true, so syncFavor saves the record
            // and sends 1, the bean is updated, and the favor button becomes selected.
            boolean favor = !wenanBean.isFavor();
            syncFavor(token.getUid(), wenanBean.getId(), favor);
            wenanBean.setFavor(favor);
            ((WenanItemCell.ViewHolder) holder).favor.setSelected(favor);
        }
    }

    /**
     * 执行文案的收藏记录保存
     *
     * @param uid uid
     * @param id  文案ID
     * @param favor 是否收藏
     */
    public void syncFavor(long uid, long id, boolean favor) {
        // The local favor record is written or removed first; the server call follows
        // asynchronously.
        if (favor) {
            UserDataHelper.getInstance().saveWenanFavor(uid, id);
        } else {
            UserDataHelper.getInstance().removeWenanFavor(uid, id);
        }
        // The server receives 1 to favor and 0 to unfavor, and the result is observed on the main
        // thread.
        ApiClient.create(ElementApi.class).favorWenan(id, favor ? 1 : 0)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultModel<String>>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Only failures are reported, with a toast; a successful response needs no
                        // handling here.
                        Alerts.toast("连接服务器失败!");
                    }
                });
    }

    /**
     * 处理选择图片的返回结果
     *
     * @param owner       owner
     * @param requestCode code
     * @param resultCode  result
     * @param data        data
     * @return if handled
     */
    public boolean onActivityResult(@NonNull Object owner, int requestCode, int resultCode, @Nullable Intent data) {
        // The context comes from the owner when possible, otherwise from the application context.
        Context context = resolveContext(owner, AppContext.getContext());
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // The returned URI is turned into a File. A null URI or an unconvertible one skips the
            // editor, but the result still counts as handled.
            File file = data.getData() == null ? null : UriUtils.toFile(data.getData());
            if (file != null) {
                new DrawingEditerActivity.Builder(context, PosterSource.source_by_uri(
                        Uri.fromFile(file).toString()
                )).start(context);
            }
            return true;
        }
        return false;
    }

    /**
     * Tries, in order, an owner Activity, an owner Fragment, and then the context as a
     * FragmentActivity, and returns null when none applies.
     */
    public final FragmentManager resolveFragmentManager(Object owner, Context context, boolean isChild) {
        FragmentManager manager = null;
        if (owner != null && owner instanceof FragmentActivity) {
            manager = ((FragmentActivity) owner).getSupportFragmentManager();
        } else if (owner != null && owner instanceof Fragment) {
            // isChild selects the fragment's child manager. The callers in this class pass false
            // and so get the parent manager.
            manager = isChild ? ((Fragment) owner).getChildFragmentManager() : ((Fragment) owner).getParentFragmentManager();
        } else if (context != null && context instanceof FragmentActivity) {
            manager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        return manager;
    }

    /**
     * An Activity owner is itself the context. A Fragment owner gives its Activity, or its context
     * when detached from an Activity. Any other owner, or a null result, yields fallback, which
     * may itself be null.
     */
    public final Context resolveContext(Object owner, Context fallback) {
        Context context = null;
        if (owner != null) {
            if (owner instanceof Activity) {
                context = (Activity) owner;
            } else if (owner instanceof Fragment) {
                context = ((Fragment) owner).getActivity();
                if (context == null) {
                    context = ((Fragment) owner).getContext();
                }
            }
        }
        return context == null ? fallback : context;
    }
}
