/*
 * Binds the update prompt layout to an UpdateDialogBean and drives the APK download from it. Both
 * constructors look up the same view ids, in an activity or in an inflated view, and then initData
 * applies the colours, the texts and the visibility of the close and ignore controls from the
 * bean's flag. Clicking the confirm button starts a DownloadService task. Its callbacks swap the
 * button for the progress bar, show progress, restore the button on error and call the listener's
 * exit on finish. The host must call exit when its view goes away; exit nulls the fields that the
 * callbacks check before using them.
 */
package cn.quavatro.base.module.update.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavatro.base.R;
import cn.quavatro.base.core.download.DownloadBean;
import cn.quavatro.base.core.download.DownloadService;
import cn.quavatro.base.core.download.IDownloadCallback;
import cn.quavatro.base.module.update.UpdateManager;
import cn.quavatro.base.module.update.bean.UpdateDialogBean;
import cn.quavatro.core.component.update.view.NumberProgressBar;
import cn.quavatro.base.utills.ColorUtil;

import java.io.File;

/**
 * 内容：下载进度展示
 */
public class UpdateViewHolder implements View.OnClickListener{

    /**
     * Fallback accent colour, used when the bean's colour is 0.
     */
    private final int DEFAULT_COLOR=0xffe94339;
    /**
     * Header image, used when the bean gives no positive resource id.
     */
    private final int DEFAULT_RES= R.mipmap.lib_update_app_top_bg;

    private NumberProgressBar mProgressBar;
    private Button mButton;
    private UpdateDialogBean mData;
    private UpdateViewListener mUpdateViewListener;

    /**
     * Implemented by the hosting activity or fragment to close the prompt; it is called on close,
     * on ignore and when the download finishes.
     */
    public interface UpdateViewListener{
        void exit();
    }

    public UpdateViewHolder(Activity activity, UpdateDialogBean data, UpdateViewListener listener) {
        mUpdateViewListener=listener;
        mData=data;
        mButton=activity.findViewById(R.id.btn_ok);
        mProgressBar=activity.findViewById(R.id.npb);
        TextView title=activity.findViewById(R.id.tv_title);
        TextView desc=activity.findViewById(R.id.tv_update_info);
        ImageView top=activity.findViewById( R.id.iv_top);
        View ignore=activity.findViewById(R.id.tv_ignore);
        initData(top, title, desc, activity.findViewById(R.id.ll_close), activity.findViewById(R.id.iv_close), ignore);
    }

    public UpdateViewHolder(View view, UpdateDialogBean data, UpdateViewListener listener){
        mUpdateViewListener=listener;
        mData=data;
        mButton=view.findViewById(R.id.btn_ok);
        mProgressBar=view.findViewById(R.id.npb);
        TextView title=view.findViewById(R.id.tv_title);
        TextView desc=view.findViewById(R.id.tv_update_info);
        ImageView top=view.findViewById( R.id.iv_top);
        View ignore=view.findViewById(R.id.tv_ignore);
        initData(top, title, desc, view.findViewById(R.id.ll_close), view.findViewById(R.id.iv_close), ignore);
    }

    private void initData(ImageView top, TextView title, TextView desc, View closeLayout,View close, View ignore){
        int color=DEFAULT_COLOR;
        if(mData.getColor()!=0){
            color=mData.getColor();
        }
        top.setImageResource(mData.getRes()>0 ?mData.getRes():DEFAULT_RES);
        mButton.setBackgroundColor(color);
        mProgressBar.setProgressTextColor(color);
        mProgressBar.setReachedBarColor(color);
        // The label is black when ColorUtil.isTextColorDark accepts the background colour and
        // white otherwise.
        mButton.setTextColor(ColorUtil.isTextColorDark(color)?Color.BLACK:Color.WHITE);
        if(TextUtils.isEmpty(mData.getButton())){
            mButton.setText("立即升级");
        }else{
            mButton.setText(mData.getButton());
        }
        if(!TextUtils.isEmpty(mData.getTitle())){
            title.setText(mData.getTitle());
            title.setVisibility(View.VISIBLE);
        }else{
            title.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(mData.getDesc())){
            desc.setText(mData.getDesc());
            desc.setVisibility(View.VISIBLE);
        }else{
            desc.setVisibility(View.GONE);
        }
        // Close shows only for flag values below 3 and ignore only for flag 1: flag 1 shows both,
        // flag 2 shows close only, and flag 3 shows neither. onBackPressed uses the same below-3
        // test.
        closeLayout.setVisibility(mData.getData().getFlag()<3?View.VISIBLE:View.GONE);
        ignore.setVisibility(mData.getData().getFlag()!=1?View.GONE:View.VISIBLE);

        // The progress bar stays hidden until the download's onStart callback swaps it in for the
        // button.
        mProgressBar.setVisibility(View.GONE);
        mButton.setOnClickListener(this);
        ignore.setOnClickListener(this);
        // The click listener goes on iv_close, while ll_close only controls visibility, so onClick
        // matches on iv_close.
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.btn_ok){
            // The download targets the bean's URL as an APK-type task with a fixed in-progress
            // label.
            DownloadBean bean = new DownloadBean(
                    DownloadBean.TYPE_APK,
                    mData.getData().getUrl(),
                    "升级文件下载中...");
            downloadApk(v.getContext(),bean);
        }else if(id==R.id.iv_close){
            if(mUpdateViewListener!=null){
                mUpdateViewListener.exit();
            }
        }else if(id==R.id.tv_ignore){
            // Records the offered version through UpdateManager.skipVer, then closes the prompt.
            UpdateManager.skipVer(mData.getData().getVer());
            if(mUpdateViewListener!=null){
                mUpdateViewListener.exit();
            }
        }
    }

    /**
     * True lets the host close normally. False, for a flag of 3 or higher, makes both hosts send
     * the user home and exit the app instead.
     */
    public boolean onBackPressed(){
        return mData.getData().getFlag()<3;
    }

    /**
     * 后台下载任务
     * @param bean 下载参数
     */
    private void downloadApk(Context context,DownloadBean bean){
        DownloadService.startDownloadTask(context.getApplicationContext(),bean,new IDownloadCallback() {
            @Override
            public void onStart() {
                // Each callback checks the view fields because exit may have cleared them while
                // the download was still running.
                if(mButton!=null&&mProgressBar!=null){
                    mButton.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setMax(100);
                }
            }

            @Override
            public void onProgress(float progress, long total) {
                if(mButton!=null&&mProgressBar!=null){
                    // Multiplied by 100 to match setMax(100); for example, 0.456 becomes 46.
                    mProgressBar.setProgress(Math.round(progress*100));
                }
            }

            @Override
            public boolean onFinish(File file) {
                if(mUpdateViewListener!=null){
                    mUpdateViewListener.exit();
                }
                return false;
            }

            @Override
            public void onError(String err) {
                if(mButton!=null&&mProgressBar!=null){
                    // On error the button comes back with retry text, and pressing it runs onClick
                    // again to start a fresh download task.
                    mButton.setText("下载失败，重新下载");
                    mButton.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called by the host on teardown. Clearing these fields makes later download callbacks skip
     * their view updates and makes onFinish skip exit.
     */
    public void exit(){
        mProgressBar=null;
        mButton=null;
        mUpdateViewListener=null;
    }
}
