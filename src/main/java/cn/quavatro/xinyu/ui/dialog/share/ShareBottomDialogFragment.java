/*
 * A bottom sheet that shows share targets in a five-column grid and sends the content stored under
 * the "data" argument to the chosen social SDK through SocialManager. createArguments or
 * createDefaultArguments builds the Bundle, and an optional "platforms" array in it limits which
 * targets are listed. initView builds the menu, attaches the adapter and then reads the content.
 * onItemClick checks the content, finds the tapped menu bean and dispatches on its param. A
 * callback set through setShareListener replaces the default ShareCallback until onDestroyView
 * clears it.
 */
package cn.quavatro.xinyu.ui.dialog.share;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.BaseContent;
import app.content.LinkContent;
import app.drawing.widget.ToolbarViewHolder;
import app.share.ShareCallback;
import app.share.sdk.QqShare;
import app.share.sdk.WeiboShare;
import app.share.sdk.WxShare;
import app.toast.Alerts;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.menu.CommonImageMenuBean;
import cn.quavatro.xinyu.module.bean.menu.CommonMenuBean;
import cn.quavatro.xinyu.module.cell.menu.CommonFontMenuItemCell;
import cn.quavatro.xinyu.module.cell.menu.CommonImageMenuItemCell;
import cn.quavatro.xinyu.module.cell.menu.CommonMenuItemCell;
import cn.quavatro.xinyu.ui.dialog.BaseBottomSheetDialogFragment;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ShareBottomDialogFragment extends BaseBottomSheetDialogFragment
        implements CustomRecyclerView.OnLoadListener {
    public ToolbarViewHolder titleBar;
    /**
     * Read from the "data" argument in initView; while it is null or not valid, every item tap
     * shows an error instead of sharing.
     */
    public BaseContent shareContent;
    /**
     * Optional. While it is null, each share creates a new ShareCallback; it is cleared when the
     * view is destroyed, so it must be set again for a new view.
     */
    public SocialManager.Callback shareListener = null;

    /**
     * Builds link content that introduces the app and passes the platforms through. Called with
     * none, as initView does when arguments are missing, the result has no "platforms" key, so all
     * five targets are listed.
     */
    public static Bundle createDefaultArguments(String... platforms) {
        LinkContent linkContent = new LinkContent(AppContext.getString(R.string.app_intro_name), AppContext.getString(R.string.app_intro_description),
                null, "https://app.example/logo.png",
                "https://app.example/download.html");
        return createArguments(linkContent, platforms);
    }

    /**
     * No filter (a null or empty array) or a null platform counts as enabled; otherwise the match
     * is exact. Example: with {"wx","qq"}, "wx" passes and "weibo" does not; with null, all pass.
     */
    public final boolean isPlatformEnabled(String platform, String[] enables) {
        return enables == null || enables.length < 1 || platform == null || Arrays.asList(enables).contains(platform);
    }

    /**
     * Adds the targets in a fixed order: wx_circle, wx, qzone, qq, weibo. Each bean carries cmd
     * "share" and a param that onItemClick matches exactly.
     */
    private void addPlatformMenus(List datas) {
        String[] platforms = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            platforms = arguments.getStringArray("platforms");
        }
        if (isPlatformEnabled("wx_circle", platforms)) {
            datas.add(new CommonImageMenuBean(R.string.string_weixin_circle, R.mipmap.ic_social_wx_circle, "share", "wx_circle"));
        }
        if (isPlatformEnabled("wx", platforms)) {
            datas.add(new CommonImageMenuBean(R.string.string_weixin, R.mipmap.ic_social_wx, "share", "wx"));
        }
        if (isPlatformEnabled("qzone", platforms)) {
            datas.add(new CommonImageMenuBean(R.string.string_qq_zone, R.mipmap.ic_social_qzone, "share", "qzone"));
        }
        if (isPlatformEnabled("qq", platforms)) {
            datas.add(new CommonImageMenuBean(R.string.string_qq, R.mipmap.ic_social_qq, "share", "qq"));
        }
        if (isPlatformEnabled("weibo", platforms)) {
            datas.add(new CommonImageMenuBean(R.string.string_weibo, R.mipmap.ic_social_weibo, "share", "weibo"));
        }
    }

    /**
     * A null or empty platforms array leaves the "platforms" key out, which addPlatformMenus reads
     * as "show all".
     */
    public static Bundle createArguments(@NonNull BaseContent data, String... platforms) {
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        if (platforms != null && platforms.length > 0) {
            args.putStringArray("platforms", platforms);
        }
        return args;
    }

    public void setShareListener(SocialManager.Callback listener) {
        this.shareListener = listener;
    }

    @Override
    public void onDestroyView() {
        this.shareListener = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before the view id is checked; only the close button does
        // anything here.
        ClickGuard clicker = ServiceLocator.get(ClickGuard.class);
        if (clicker.isFastClick()) return;
        if (v.getId() == R.id.close) {
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder itemViewHolder, int position, float x, float y) {
        // The content is checked before the tapped item is looked up, so a missing share payload
        // shows the resource error for any cell.
        if (shareContent == null || !shareContent.isValid()) {
            Alerts.showErrorRes(getActivity(), R.string.string_msg_error_resource_picker, 0);
            return;
        }
        Serializable data = null;
        GodSimpleCellRecyclerAdapter adapter = parent.getAdapter() instanceof GodSimpleCellRecyclerAdapter ? (GodSimpleCellRecyclerAdapter) parent.getAdapter() : null;
        if (adapter != null) {
            // The modulo keeps the position inside the list: 7 with 5 items reads item 2.
            data = (Serializable) adapter.getItem(position % adapter.getItemCount());
        }
        // The fast-click guard runs after the item lookup; cells whose data is not a
        // CommonMenuBean are ignored and do not close the sheet.
        ClickGuard clicker = ServiceLocator.get(ClickGuard.class);
        if (clicker.isFastClick() || data == null || !(data instanceof CommonMenuBean)) {
            return;
        }
        CommonMenuBean model = (CommonMenuBean) data;
        final String cmd = model.getCmd();
        String param = model.getParam();
        // Only cmd "share" acts. A "share" bean whose param matches no branch still closes the
        // sheet without sharing.
        if ("share".equals(cmd)) {
            // A caller-supplied listener takes precedence; otherwise a fresh default callback is
            // built for this one share.
            SocialManager.Callback callback = this.shareListener == null ? new ShareCallback() : this.shareListener;
            if ("wx_circle".equals(param)) { // 微信朋友圈
                // The two WeChat entries use the same SDK class and differ only by the mode
                // string, "timeline" or empty; the QQ pair uses "qzone" or empty in the same way.
                SocialManager.getInstance().shareAsync(getActivity(), WxShare.class, "timeline", shareContent, callback);
            } else if ("wx".equals(param)) { // 微信
                SocialManager.getInstance().shareAsync(getActivity(), WxShare.class, "", shareContent, callback);
            } else if ("qq".equals(param)) { // QQ
                SocialManager.getInstance().shareAsync(getActivity(), QqShare.class, "", shareContent, callback);
            } else if ("qzone".equals(param)) { // QQ 空间
                SocialManager.getInstance().shareAsync(getActivity(), QqShare.class, "qzone", shareContent, callback);
            } else if ("weibo".equals(param)) { // 微博
                SocialManager.getInstance().shareAsync(getActivity(), WeiboShare.class, "", shareContent, callback);
            }
            // 关闭对话框
            ShareBottomDialogFragment.this.dismissAllowingStateLoss();
        }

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
     * The menu is added to the adapter's own data list before setAdapter, and the content is read
     * afterwards. The arguments parameter is replaced with getArguments(), falling back to the
     * default link content.
     */
    @Override
    public void initView(View view, Bundle arguments, Bundle savedInstanceState) {
        // titleBar
        titleBar = new ToolbarViewHolder(view, this);
        titleBar.setTitleRes(R.string.string_share_to);
        CustomRecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // Five columns let all five possible targets fit in one row.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 5));
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new CommonFontMenuItemCell());
        adapter.addCell(new CommonImageMenuItemCell());
        adapter.addCell(new CommonMenuItemCell());
        addPlatformMenus(adapter.getDatas());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        try {
            arguments = getArguments();
            if (arguments == null) {
                arguments = ShareBottomDialogFragment.createDefaultArguments();
            }
            // A failed cast or read is swallowed here and leaves shareContent null, which the
            // check below turns into an error alert and dismissal.
            shareContent = (BaseContent) arguments.getSerializable("data");
        } catch (Exception exception) {
        }
        if (shareContent == null) {
            Alerts.showErrorRes(getActivity(), R.string.string_msg_error_resource_picker, 0);
            // 数据不完整直接退出
            this.dismissAllowingStateLoss();
        }
    }
}
