/*
 * Shows a poster image taken from a content uri or a file path held in the fragment arguments, and
 * offers a horizontal menu for sharing it or opening it in the slicer plugin. initViews reads the
 * uri and path fields, shows the save hint, creates posterView and fills the menu. onPageReady
 * later loads the image into posterView, so initViews has to run first. A menu tap is routed by
 * the bean's cmd and param strings. It goes to the system share chooser, to one of the social SDK
 * share classes after the image is copied to a local file, or to the slicer after a storage
 * permission request. getShareUri decides which source is used for sharing and slicing.
 */
package cn.quavatro.xinyu.ui.common.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.AppContext;

import app.share.ShareCallback;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.module.permissions.PermissionRequester;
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
import cn.quavatro.xinyu.module.plugin.slicer.page.SlicerPageFragment;
import cn.quavatro.xinyu.ui.plugin.PluginContainerActivity;

import app.content.ImagesContent;

import app.files.FileDownloader;

import app.drawable.RoundRectDrawable;

import app.image2.ImageLoader;
import app.image2.ImageLoaderHost;
import app.image2.ImageLoaderProvider;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import slicer.SlicerFragmentFactory;

import app.manager.ServiceLocator;

import app.share.sdk.QqShare;
import app.share.sdk.WeiboShare;
import app.share.sdk.WxShare;

import app.storage.BackupFileSource;
import resource.ClickGuard;

import app.toast.Alerts;

import app.launcher.ActivityLauncher;
import app.display.DisplayUtils;

// 图片分享
public class PosterExportFragment extends BaseFragment implements ImageLoaderHost, View.OnClickListener, CustomRecyclerView.OnLoadListener {

    public ImageView posterView;

    public String uri;
    public String path;

    /**
     * Merges into the caller's bundle, or into a new one when params is null. An empty uri or a
     * null file leaves its key absent, and initViews then reads that key as null. For example,
     * createArguments("", file, null) stores only "path".
     */
    public static Bundle createArguments(String uri,File file,Bundle params){
        if(params==null){params=new Bundle();}
        if(uri!=null && !uri.isEmpty()){params.putString("uri",uri);}
        if(file!=null){params.putString("path",file.getAbsolutePath());}
        return params;
    }


    @Override
    public ImageLoader getImageLoader() {
        return ImageLoaderProvider.getLoader(this);
    }

    @LayoutRes
    @Override
    public int getLayoutId() {
        return R.layout.fragment_export_poster;
    }

    @Override
    public void initViews(View view) {
        // Null arguments are treated as an empty bundle, so uri and path both become null instead
        // of throwing.
        Bundle arguments=getArguments();
        if(arguments==null){arguments=new Bundle();}
        uri = arguments.getString("uri",null);
        path = arguments.getString("path",null);
        // 无效分享图片,直接返回
        View hintView=view.findViewById(R.id.hint_container_view);
        // With no image source at all, the hosting activity is finished; the hint is hidden only
        // when the fragment has no activity.
        if(TextUtils.isEmpty(uri) && TextUtils.isEmpty(path)){
            Activity activity=getActivity();
            if(activity!=null){activity.finish();}
            else {hintView.setVisibility(View.GONE);}
        }else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setBackground(new RoundRectDrawable(DisplayUtils.dp2px(5.0F),AppContext.getColor(R.color.colorHeaderHintBackground)));
            ((TextView)hintView.findViewById(R.id.icon)).setText(R.string.icon_info);
            ((TextView)hintView.findViewById(R.id.text)).setText(R.string.string_msg_poster_save_tip);
        }

        ViewGroup poster=view.findViewById(R.id.id_poster_container);
        // posterView must exist before onPageReady loads into it, and the image is scaled with
        // FIT_CENTER.
        posterView= getImageLoader().createViewWithScale(poster,-1,-1,-1.0F,-1, ImageView.ScaleType.FIT_CENTER);
        // MATCH_PARENT for width and height, filling the poster container.
        poster.addView(posterView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        CustomRecyclerView recycler=view.findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new CellLinearLayoutManager(recycler.getContext(),RecyclerView.HORIZONTAL,false));
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new CommonFontMenuItemCell());
        adapter.addCell(new CommonImageMenuItemCell());
        adapter.addCell(new CommonMenuItemCell());
        // Menu beans are added directly to the adapter's data list before the adapter is attached
        // to the recycler.
        addMenuItems(adapter.getDatas());
        recycler.setAdapter(adapter);
        recycler.setOnItemClickListener(this);
        // Only back and preview go to onClick; taps on menu items arrive through onItemClick
        // instead.
        int[] btnIds =new int[]{R.id.back,R.id.preview};
        for (int id:btnIds){
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public boolean onRestoreState(Bundle arguments, HashMap<String, Serializable> datas) {
        // Nothing is written to or read from datas; uri and path are read again from the arguments
        // in initViews.
        return true;
    }

    @Override
    public boolean onSaveState(Bundle arguments, HashMap<String, Serializable> datas) {
        return true;
    }

    private void addMenuItems(List list){
        // onItemClick dispatches on each bean's cmd ("slicer" or "share") and its param, so a new
        // entry needs a matching string branch there.
        list.add(new CommonImageMenuBean(R.string.string_nine_cut_image, R.drawable.ic_vec_grid_cut,"slicer",""));
        list.add(new CommonImageMenuBean(R.string.string_weixin_circle, R.mipmap.ic_social_wx_circle,"share","wx_circle"));
        list.add(new CommonImageMenuBean(R.string.string_weixin, R.mipmap.ic_social_wx,"share","wx"));
        list.add(new CommonImageMenuBean(R.string.string_qq_zone, R.mipmap.ic_social_qzone,"share","qzone"));
        list.add(new CommonImageMenuBean(R.string.string_qq, R.mipmap.ic_social_qq,"share","qq"));
        list.add(new CommonImageMenuBean(R.string.string_weibo, R.mipmap.ic_social_weibo,"share","weibo"));
        list.add(new CommonFontMenuBean(R.string.string_more, R.string.icon_layer_more,"share","more",0,Color.GRAY));
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder vh, int position, float x, float y) {
        if(TextUtils.isEmpty(path) && TextUtils.isEmpty(uri)){
            Alerts.showErrorRes(getActivity(), R.string.string_msg_error_resource_picker,0);return;
        }

        GodSimpleCellRecyclerAdapter adapter=recyclerView.getAdapter() instanceof GodSimpleCellRecyclerAdapter? (GodSimpleCellRecyclerAdapter)recyclerView.getAdapter():null;
        // The modulo keeps the index inside the adapter's range; for example, position 9 with 7
        // items reads item 2.
        Object data=adapter==null?null:adapter.getItem(position%adapter.getItemCount());
        // The fast-click check runs first, so a rapid second tap is dropped before any bean is
        // inspected.
        if(!ServiceLocator.get(ClickGuard.class).isFastClick() && data!=null && data instanceof CommonMenuBean){
            CommonMenuBean bean=(CommonMenuBean)data;
            if("share".equals(bean.getCmd())){
                String action=bean.getParam();
                // 更多分享
                if("more".equals(action)){
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    // The stream extra is null when only an http uri is set, because getShareUri
                    // skips http uris.
                    intent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                    startActivity(Intent.createChooser(intent, AppContext.getString(R.string.app_name)));
                }else {
                    // The file name is fixed, so each share overwrites the previous copy in the
                    // "share" directory.
                    File output=new File(ServiceLocator.get(BackupFileSource.class).getDirectory(recyclerView.getContext(),"share"),"share.jpg");
                    output=FileDownloader.download(getShareUri(), output);
                    // A null result from the download means the copy failed, and the SDK share is
                    // skipped.
                    if(output==null){Alerts.showErrorRes(getActivity(),R.string.string_status_title_load_content_error,0);return;}
                    ImagesContent content=new ImagesContent(output.getAbsolutePath(),null);
                    // The third argument selects the target inside one SDK, such as "timeline" or
                    // "qzone"; the empty string is used for the plain chat target.
                    if("wx_circle".equals(action)){SocialManager.getInstance().shareAsync(getActivity(), WxShare.class,"timeline",content,new ShareCallback());}
                    else if("wx".equals(action)){SocialManager.getInstance().shareAsync(getActivity(), WxShare.class,"",content,new ShareCallback());}
                    else if("qq".equals(action)){SocialManager.getInstance().shareAsync(getActivity(), QqShare.class,"",content,new ShareCallback());}
                    else if("qzone".equals(action)){SocialManager.getInstance().shareAsync(getActivity(), QqShare.class,"qzone",content,new ShareCallback());}
                    else if("weibo".equals(action)){SocialManager.getInstance().shareAsync(getActivity(), WeiboShare.class,"",content,new ShareCallback());}
                }
            }
            else if("slicer".equals(bean.getCmd())){
                Uri imageUri=getShareUri();
                if(imageUri!=null){
                    // The permission set depends on the API level: READ_MEDIA_IMAGES from API 33
                    // on, and write plus read external storage below that.
                    PermissionRequester.request(getContext(), AppContext.getString(R.string.permission_tip_storage), false, (allGranted, grantPermissions, rejectPermissions, forbidPermission) -> {
                        onStoragePermissionResult(imageUri,allGranted,grantPermissions,rejectPermissions,forbidPermission);
                    },Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU?new String[]{Manifest.permission.READ_MEDIA_IMAGES}:new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE});
                }else {
                    Alerts.showErrorRes(getActivity(), R.string.string_msg_error_resource_picker,0);
                }
            }
        }
    }

    /**
     * The slicer opens only when every permission was granted, and it receives the uri as a
     * string. When permissions are refused, a toast appears only if forbidPermission is set;
     * otherwise nothing happens.
     */
    public final void onStoragePermissionResult(Uri imageUri, boolean allGranted, List grantPermissions, List rejectPermissions, boolean forbidPermission) {
        if(allGranted){
            PluginContainerActivity.startWithParams(getContext(),SlicerFragmentFactory.class,SlicerPageFragment.class.getName(),imageUri.toString(),null,null,null);
        }else if(forbidPermission){
            Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
        }
    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View view, RecyclerView.ViewHolder vh, int position, float x, float y) {
        return false;
    }

    @Override
    public void onClick(View v) {
        if(ServiceLocator.get(ClickGuard.class).isFastClick()){return;}
        int id=v.getId();
        if(id==R.id.back){
            Activity activity=getActivity();
            if(activity!=null){activity.onBackPressed();}
        }
        else if(id==R.id.preview){
            // A non-http uri is opened directly. Otherwise the path is used, so an http uri with
            // no path makes preview do nothing.
            if(uri!=null && !uri.isEmpty() && !uri.toLowerCase().startsWith("http")){
                ActivityLauncher.viewUri(v.getContext(),Uri.parse(uri),"image/*");
            }
            else if(path!=null && !path.isEmpty()){
                ActivityLauncher.viewFile(v.getContext(),new File(path),"image/*");
            }
        }
    }

    @Override
    public void onPageReady() {
        Uri uri=null;
        // Unlike getShareUri, an http uri is accepted here, so a remote poster is still displayed.
        if(this.uri!=null && !this.uri.isEmpty()){uri= Uri.parse(this.uri);}
        else if(path!=null && !path.isEmpty()){uri=AppContext.getUriForFile(new File(path));}
        if(uri!=null){
            getImageLoader().loadUriWithRatio(posterView,uri,-1.0F,false);
        }
    }

    @Nullable
    public final Uri getShareUri(){
        Uri imageUri=null;
        if(uri!=null && !uri.isEmpty() && !uri.toLowerCase().startsWith("http")){imageUri=Uri.parse(uri);}
        else if(path!=null && !path.isEmpty()){imageUri=AppContext.getUriForFile(new File(path));}
        return imageUri;
    }
}
