/*
 * Hosts the update prompt as a full activity built from the download_app_dialog layout, for
 * callers that hold only a Context. show packs an UpdateDialogBean into the "data" extra, and
 * onCreate reads it back and hands the window to an UpdateViewHolder, which calls exit to finish
 * the activity. Back presses ask the holder first. onDestroy releases the holder's view references
 * so that download callbacks arriving later skip their UI updates.
 */
package cn.quavatro.base.module.update.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.quavatro.base.BaseApp;
import cn.quavatro.base.R;
import cn.quavatro.base.module.update.bean.UpdateDialogBean;

/**
 * 内容：下载反馈弹窗从新窗口显示
 */
public class UpdateDialogActivity extends FragmentActivity implements UpdateViewHolder.UpdateViewListener{

    private UpdateViewHolder mUpdateViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_app_dialog);
        UpdateDialogBean data=(UpdateDialogBean) getIntent().getSerializableExtra("data");
        // Without usable data there is nothing to show, so the activity closes itself;
        // mUpdateViewHolder is still null here, so onBackPressed falls through to the normal
        // finish.
        if(data==null||data.getData()==null){
            onBackPressed();
            return;
        }
        mUpdateViewHolder=new UpdateViewHolder(this,data,this);
    }

    @Override
    public void onBackPressed() {
        // A null holder means setup never completed, so the default back behaviour applies;
        // otherwise the holder's flag test decides whether the prompt may close.
        if(mUpdateViewHolder==null||mUpdateViewHolder.onBackPressed()){
            super.onBackPressed();
        }else{
            //强制更新时不允许关闭弹窗：回到桌面并退出应用
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
            BaseApp.getApp().exit();
        }
    }

    @Override
    protected void onDestroy() {
        if(mUpdateViewHolder!=null){
            mUpdateViewHolder.exit();
            mUpdateViewHolder=null;
        }
        super.onDestroy();
    }

    public static void show(Context context, UpdateDialogBean data){
        if(context==null||data==null||data.getData()==null){
            return;
        }
        Intent intent=new Intent(context, UpdateDialogActivity.class);
        intent.putExtra("data",data);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void exit() {
        finish();
    }
}
