/*
 * Export page for slicer output: shows the result image from the "uri" argument and lets the user
 * share the slice files listed under "parts". initViews reads both arguments, closes the page when
 * there are no parts, and builds the image view and a horizontal share menu. initData then loads
 * the image into that view, so it relies on initViews having run. The preview button and the
 * "more" menu item send all parts through the system chooser, while the other menu items hand the
 * same files to SocialManager with a share class and channel picked from the item's param.
 */
package cn.quavatro.xinyu.module.plugin.slicer.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import resource.ClickGuard;
import app.content.ImagesContent;
import app.resources.AppContext;
import app.drawable.RoundRectDrawable;
import app.image2.ImageLoader;
import app.image2.ImageLoaderHost;
import app.image2.ImageLoaderProvider;
import app.manager.ServiceLocator;
import app.share.ShareCallback;
import app.share.sdk.QqShare;
import app.share.sdk.WeiboShare;
import app.share.sdk.WxShare;
import app.toast.Alerts;
import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.social.SocialManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.menu.CommonFontMenuBean;
import cn.quavatro.xinyu.module.bean.menu.CommonImageMenuBean;
import cn.quavatro.xinyu.module.bean.menu.CommonMenuBean;
import cn.quavatro.xinyu.module.cell.menu.CommonFontMenuItemCell;
import cn.quavatro.xinyu.module.cell.menu.CommonImageMenuItemCell;
import cn.quavatro.xinyu.module.cell.menu.CommonMenuItemCell;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlicerExportPageFragment extends BaseFragment implements ImageLoaderHost, View.OnClickListener, CustomRecyclerView.OnLoadListener {

    public ImageView slicerImage;
    public String uri;
    public List<String> parts;

    public IWBAPI wbApi;

    /**
     * Writes into the given bundle when one is passed, so existing arguments are kept and
     * extended. A null uri or an empty parts list is left out, and an absent or empty "parts"
     * makes initViews finish the page. The keys must match those read in initViews.
     */
    public static Bundle buildArguments(String uri, ArrayList<String> parts, Bundle arguments){
        Bundle bundle;
        if(arguments != null){
            bundle = arguments;
        }else{
            bundle = new Bundle();
        }
        if(uri != null)
            bundle.putString("uri", uri);
        if(parts != null && parts.size()> 0){
            bundle.putSerializable("parts", parts);
        }
        return bundle;
    }

    @Override
    public boolean onRestoreState(Bundle bundle, HashMap<String, Serializable> params) {
        return true;
    }

    @Override
    public boolean onSaveState(Bundle bundle, HashMap<String, Serializable> params) {
        return true;
    }

    @Override
    public void initData() {
        if(this.uri != null)
            this.getImageLoader().loadUriWithRatio(this.slicerImage, Uri.parse(this.uri),-1.0F,false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_export_poster;
    }

    @Override
    public void initViews(View rootView) {
        // The Weibo API is created and registered against the application context while the views
        // are set up.
        this.wbApi = WBAPIFactory.createWBAPI(rootView.getContext().getApplicationContext());
        this.wbApi.registerApp(rootView.getContext().getApplicationContext(),new AuthInfo(rootView.getContext().getApplicationContext(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all"));
        Bundle data = this.getArguments();
        if(data == null){
            data = new Bundle();
        }
        // A value of the wrong type under "parts" throws here and is swallowed, leaving parts
        // null, and the check below then closes the page.
        try {
            this.uri = data.getString("uri", null);
            this.parts =  (List<String>) data.getSerializable("parts");
        }catch (Exception ignored){}

        View hintView = rootView.findViewById(R.id.hint_container_view);
        // With at least one part the save tip is shown. Otherwise the activity is finished, and if
        // the fragment has no activity the hint is only hidden.
        if(this.parts != null && this.parts.size() >= 1){
            hintView.setVisibility(View.VISIBLE);
            hintView.setBackground(new RoundRectDrawable(DisplayUtils.dpToPx(5.0F),AppContext.getColor(R.color.colorHeaderHintBackground)));
            ((TextView)hintView.findViewById(R.id.icon)).setText(R.string.icon_info);
            ((TextView)hintView.findViewById(R.id.text)).setText(R.string.string_plugin_slicer_msg_save_tip);
        }else{
            Activity activity = this.getActivity();
            if(activity != null) {
                activity.finish();
            }else{
                hintView.setVisibility(View.GONE);
            }
        }

        ViewGroup imageContainer = rootView.findViewById(R.id.id_poster_container);
        // The loader-created view fills the container, and FIT_CENTER keeps the whole image
        // visible.
        this.slicerImage = this.getImageLoader().createViewWithScale(imageContainer,-1,-1,-1.0F,-1, ImageView.ScaleType.FIT_CENTER);
        imageContainer.addView(this.slicerImage, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        CustomRecyclerView recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new CellLinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        // The three cell types are registered first, and then the menu beans are appended straight
        // into the adapter's data list.
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new CommonFontMenuItemCell());
        adapter.addCell(new CommonImageMenuItemCell());
        adapter.addCell(new CommonMenuItemCell());
        addShareMenuItems(adapter.getDatas());
        recyclerView.setAdapter(adapter);
        // Item clicks arrive in onItemClick below.
        recyclerView.setOnItemClickListener(this);


        for(int id : new int[]{R.id.back,R.id.preview}){
            rootView.findViewById(id).setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View view) {
        // Taps that ClickGuard reports as too fast are dropped before any action.
        if(ServiceLocator.get(ClickGuard.class).isFastClick()){
            return;
        }
        int id = view.getId();
        if (id == R.id.back) {
            Activity activity = this.getActivity();
            if(activity != null) {
                activity.onBackPressed();
            }
        } else if (id == R.id.preview) {
            if(this.parts != null && this.parts.size() > 0) {
                // Each part path becomes a content URI through AppContext.getUriForFile, and the
                // read-grant flag lets the chosen app open those files.
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("image/*");
                ArrayList<Uri> uris = new ArrayList<>();
                for (String path : this.parts) {
                    uris.add(AppContext.getUriForFile(new File(path)));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                this.startActivity(Intent.createChooser(intent, AppContext.getString(R.string.app_name)));
            }else{
                // Without parts, only a non-empty local uri that does not start with "http" is
                // opened in a viewer; the prefix check also covers https.
                if(this.uri != null && !this.uri.isEmpty() && !this.uri.toLowerCase().startsWith("http")) {
                    ActivityLauncher.openUri(view.getContext(),Uri.parse(this.uri),"image/*");
                }
            }
        }
    }

    @Override
    public ImageLoader getImageLoader() {
        return ImageLoaderProvider.getLoader(this);
    }

    // Not implemented; always returns null.
    public final Uri parseUri(String uri){
        return null;
    }

    /**
     * Each bean carries the command "share" and a param that onItemClick maps to a target: "qzone"
     * and "weibo" go to SocialManager, and "more" goes to the system chooser.
     */
    public final void addShareMenuItems(List datas){
        datas.add(new CommonImageMenuBean(R.string.string_qq_zone, R.mipmap.ic_social_qzone,"share","qzone"));
        datas.add(new CommonImageMenuBean(R.string.string_weibo, R.mipmap.ic_social_weibo,"share","weibo"));
        datas.add(new CommonFontMenuBean(R.string.string_more,R.string.icon_layer_more,"share","more",Color.TRANSPARENT,Color.GRAY));
    }

    @Override
    public boolean onLongClick(RecyclerView rv, View itemHolder, RecyclerView.ViewHolder holder, int i, float tx, float ty) {
        return false;
    }

    @Override
    public void onItemClick(RecyclerView rv, View itemHolder, RecyclerView.ViewHolder holder, int index, float tx, float ty) {
        // Sharing needs slice files, so with none a warning is shown and the tap goes no further.
        if(parts == null || parts.size() < 1){
            Alerts.showWarning(this.getActivity(),R.string.string_msg_error_resource_picker,0);
            return;
        }
        GodSimpleCellRecyclerAdapter adapter = rv.getAdapter() instanceof GodSimpleCellRecyclerAdapter ? (GodSimpleCellRecyclerAdapter)rv.getAdapter() : null;
        // The modulo keeps the index inside the item count; without a matching adapter, data stays
        // null and nothing happens.
        Object data = adapter == null ? null : adapter.getItem(index%adapter.getItemCount());

        if(!ServiceLocator.get(ClickGuard.class).isFastClick() && data != null && data instanceof CommonMenuBean){
            CommonMenuBean menuBean = (CommonMenuBean) data;
            if("share".equals(menuBean.getCmd())) {
                String mark = menuBean.getParam();
                if("more".equals(mark)){
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("image/*");
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (String path : this.parts) {
                        uris.add(AppContext.getUriForFile(new File(path)));
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    this.startActivity(Intent.createChooser(intent, AppContext.getString(R.string.app_name)));
                }else{
                    // Every part path is added with a null first argument, and the same content
                    // goes to whichever share target matches.
                    ImagesContent imagesContent = new ImagesContent();
                    for(String path : this.parts){
                        imagesContent.add(null,path);
                    }
                    // The param picks the share class and channel string: "qzone" uses QqShare
                    // with "qzone", and "weibo" uses WeiboShare with an empty channel. A param
                    // that matches none of the branches does nothing.
                    if("wx_circle".equals(mark)) {
                        SocialManager.getInstance().shareAsync(this.getActivity(), WxShare.class, "timeline", imagesContent,new ShareCallback());
                    }else if("wx".equals(mark)){
                        SocialManager.getInstance().shareAsync(this.getActivity(), WxShare.class, "", imagesContent,new ShareCallback());
                    }else if("qq".equals(mark)){
                        SocialManager.getInstance().shareAsync(this.getActivity(), QqShare.class, "", imagesContent,new ShareCallback());
                    }else if("qzone".equals(mark)){
                        SocialManager.getInstance().shareAsync(this.getActivity(), QqShare.class, "qzone", imagesContent,new ShareCallback());
                    }else if("weibo".equals(mark)){
                        SocialManager.getInstance().shareAsync(this.getActivity(), WeiboShare.class, "", imagesContent,new ShareCallback());
                    }
                }
            }
        }

    }



}
