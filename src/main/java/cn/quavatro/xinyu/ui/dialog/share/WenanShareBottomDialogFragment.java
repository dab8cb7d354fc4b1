/*
 * A horizontal bottom sheet that forwards a WenanBean, which holds text plus image URLs, to save
 * or share targets. Every tap first copies the text to the clipboard. The save and WeChat entries
 * call saveImagesToAlbum, which downloads the images in the background, writes them to a Pictures
 * subfolder named after the app and then shows a confirmation. The QQ zone and Weibo entries call
 * createShareData to build image or text content and pass it to SocialManager. The sheet closes
 * after every menu tap.
 */
package cn.quavatro.xinyu.ui.dialog.share;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.BaseContent;
import app.content.ImagesContent;
import app.content.TextContent;
import app.drawing.widget.ToolbarViewHolder;
import app.share.ShareCallback;
import app.share.sdk.QqShare;
import app.share.sdk.WeiboShare;
import app.toast.Alerts;
import app.toast.ShareIntents;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.drawing.image.ImageBeanEx;
import cn.quavatro.xinyu.module.bean.menu.CommonFontMenuBean;
import cn.quavatro.xinyu.module.bean.menu.CommonImageMenuBean;
import cn.quavatro.xinyu.module.bean.menu.CommonMenuBean;
import cn.quavatro.xinyu.module.bean.wenan.WenanBean;
import cn.quavatro.xinyu.module.cell.menu.CommonFontMenuItemCell;
import cn.quavatro.xinyu.module.cell.menu.CommonImageMenuItemCell;
import cn.quavatro.xinyu.module.cell.menu.CommonMenuItemCell;
import cn.quavatro.xinyu.ui.dialog.BaseBottomSheetDialogFragment;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.observer.BaseObserver;

import app.resources.AppContext;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import resource.ClickGuard;
import app.media.MediaSaver;

import app.display.DisplayUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WenanShareBottomDialogFragment extends BaseBottomSheetDialogFragment
        implements CustomRecyclerView.OnLoadListener {
    public ToolbarViewHolder titleBar;
    /**
     * Read from the "data" argument in initView; a null or invalid bean blocks every item tap with
     * an error alert.
     */
    public WenanBean wenanBean;

    // 是否存在包含 指定字符串的名称
    private boolean isPlatformEnabled(String platform, String[] enables) {
        return enables == null || enables.length < 1 || platform == null || Arrays.asList(enables).contains(platform);
    }

    /**
     * The list is fixed and unfiltered: save, wx_circle, wx, qzone, weibo, then a gray font-icon
     * "more" entry. No branch in onItemClick matches "more", so tapping it only copies the text
     * and closes the sheet.
     */
    private void addPlatformMenus(List datas) {
        getArguments();
        datas.add(new CommonImageMenuBean(R.string.string_save_album, R.mipmap.ic_social_album, "share", "save"));
        datas.add(new CommonImageMenuBean(R.string.string_weixin_circle, R.mipmap.ic_social_wx_circle, "share", "wx_circle"));
        datas.add(new CommonImageMenuBean(R.string.string_weixin, R.mipmap.ic_social_wx, "share", "wx"));
        datas.add(new CommonImageMenuBean(R.string.string_qq_zone, R.mipmap.ic_social_qzone, "share", "qzone"));
        datas.add(new CommonImageMenuBean(R.string.string_weibo, R.mipmap.ic_social_weibo, "share", "weibo"));
        datas.add(new CommonFontMenuBean(R.string.string_more, R.string.icon_layer_more, "share", "more", 0, Color.GRAY));
    }

    /**
     * Stores the bean under "data", the key initView reads back.
     */
    public static Bundle createArguments(@NonNull WenanBean data) {
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        return args;
    }

    @Override
    public void onClick(View v) {
        ClickGuard clicker = ServiceLocator.get(ClickGuard.class);
        if (clicker.isFastClick()) return;
        if (v.getId() == R.id.close) {
            this.dismissAllowingStateLoss();
        }
    }

    public final void onTextSet(String text) {
    }

    /**
     * Expects wenanBean and its image list to be non-null, because the loop reads the list without
     * a check. When there are no URLs it returns before copying text or showing the loading
     * dialog. Otherwise it copies the text, shows the loading dialog and starts the download.
     */
    public final void saveImagesToAlbum() {
        // 选出一些url
        List<String> urls = new ArrayList<>();
        for (ImageBeanEx image : wenanBean.getImages()) {
            urls.add(image.getUrl());
        }
        if (urls.isEmpty()) {
            return;
        }
        // 文本保存
        if (!TextUtils.isEmpty(wenanBean.getContent())) {
            DisplayUtils.copyText(getContext(), wenanBean.getContent());
        }
        // 下载预加载
        FragmentManager manager = getParentFragmentManager();
        ScheduleLoadingDialogFragment fragment = DialogManager.getInstance().show(manager, ScheduleLoadingDialogFragment.class, null);
        // DialogManager may return no fragment, so the message and progress are set only when one
        // was shown.
        if (fragment != null) {
            fragment.setMessage("配图加载中...").setProgress(99, 5000);
        }
        // 取得网络图片
        ShareIntents.saveImagesAsync(urls, new BaseObserver<List<File>>() {
            @Override
            public void onNext(@NonNull List<File> files) {
                // An empty result means no image could be fetched, so the user gets a retry toast
                // and no confirmation.
                if (files.isEmpty()) {
                    Alerts.toast("配图加载失败，请稍后重试！");
                } else {
                    // 保存至相册中
                    MediaSaver saver = ServiceLocator.get(MediaSaver.class);
                    for (File file : files) {
                        // The target folder joins the standard Pictures directory and the app
                        // name; for an app named "X" it is "Pictures/X".
                        saver.save(AppContext.getContext(), 1, file, Environment.DIRECTORY_PICTURES + "/" + AppContext.getString(R.string.app_name), false);
                    }
                    // 弹出提示
                    new ConfirmDialogFragment().showWithListener(manager, -1,
                            R.string.string_msg_wenan_save_tip, R.string.string_confirm, R.string.string_cancel, null);
                }
            }

            @Override
            public void reset() {
                // Closes the loading dialog by its class before the base observer resets.
                DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
                super.reset();
            }
        });
    }

    /**
     * With one or more images, it builds ImagesContent that uses the text as its title and adds
     * each URL; a null or empty list gives plain TextContent. Example: two images give
     * ImagesContent with two entries, and none gives TextContent of the text.
     */
    public final BaseContent createShareData() {
        // 存在图片
        if (wenanBean.getImages() != null && !wenanBean.getImages().isEmpty()) {
            ImagesContent imagesContent = new ImagesContent();
            imagesContent.setTitle(wenanBean.getContent());
            for (ImageBeanEx image : wenanBean.getImages()) {
                imagesContent.add(image.getUrl(), null);
            }
            return imagesContent;
        } else {
            return new TextContent(wenanBean.getContent());
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder itemViewHolder, int position, float x, float y) {
        // The bean is checked before the item lookup, so a missing bean shows the resource error
        // for any cell.
        if (wenanBean == null || !wenanBean.isValid()) {
            Alerts.showErrorRes(getActivity(), R.string.string_msg_error_resource_picker, 0);
            return;
        }
        Serializable data = null;
        GodSimpleCellRecyclerAdapter adapter = parent.getAdapter() instanceof GodSimpleCellRecyclerAdapter ? (GodSimpleCellRecyclerAdapter) parent.getAdapter() : null;
        if (adapter != null) {
            // Same index rule as the other share sheet: position modulo the item count.
            data = (Serializable) adapter.getItem(position % adapter.getItemCount());
        }
        // The fast-click guard runs after the lookup; non-CommonMenuBean cells are ignored and
        // leave the sheet open.
        ClickGuard clicker = ServiceLocator.get(ClickGuard.class);
        if (clicker.isFastClick() || data == null || !(data instanceof CommonMenuBean)) {
            return;
        }
        CommonMenuBean model = (CommonMenuBean) data;
        // 一律保存本文
        DisplayUtils.copyText(getContext(), wenanBean.getContent());
        // Only the param is read; the cmd of the bean is not checked here.
        String param = model.getParam();
        // The save entry and both WeChat entries go through saveImagesToAlbum and do not call a
        // WeChat SDK here.
        if ("wx_circle".equals(param)) { // 微信朋友圈
            saveImagesToAlbum();
        } else if ("wx".equals(param)) { // 微信
            saveImagesToAlbum();
        } else if ("save".equals(param)) { // 保存到本地相册
            saveImagesToAlbum();
        } else if ("qq".equals(param)) { // QQ
            // Each SDK share gets a fresh default callback; this sheet has no way to supply a
            // custom listener.
            SocialManager.getInstance().shareAsync(getActivity(), QqShare.class, "", createShareData(), new ShareCallback());
        } else if ("qzone".equals(param)) { // QQ 空间
            SocialManager.getInstance().shareAsync(getActivity(), QqShare.class, "qzone", createShareData(), new ShareCallback());
        } else if ("weibo".equals(param)) { // 微博
            SocialManager.getInstance().shareAsync(getActivity(), WeiboShare.class, "", createShareData(), new ShareCallback());
        }
        // 关闭对话框
        WenanShareBottomDialogFragment.this.dismissAllowingStateLoss();
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder itemViewHolder, int position, float x, float y) {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bottom_dialog_share;
    }

    @Override
    public int getNavColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    /**
     * Unlike the other share sheet, a missing or unreadable bean does not close the sheet here. It
     * stays open and each tap then shows the error alert.
     */
    @Override
    public void initView(View view, Bundle arguments, Bundle savedInstanceState) {
        // titleBar
        titleBar = new ToolbarViewHolder(view, this);
        titleBar.setTitle("转发到");
        CustomRecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new CellLinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new CommonFontMenuItemCell());
        adapter.addCell(new CommonImageMenuItemCell());
        adapter.addCell(new CommonMenuItemCell());
        addPlatformMenus(adapter.getDatas());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        try {
            // A null Bundle is replaced by an empty one, so the lookup yields a null bean instead
            // of failing; cast errors are swallowed in the same way.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            wenanBean = (WenanBean) bundle.getSerializable("data");
        } catch (Exception exception) {
        }
    }
}
