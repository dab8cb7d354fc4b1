/*
 * Shows the same update prompt as a DialogFragment attached to a host FragmentActivity. show
 * stores the UpdateDialogBean under "data" in the arguments and adds the fragment without a
 * back-stack entry. onViewCreated reads the arguments and builds an UpdateViewHolder on the
 * inflated view, and the holder calls exit to dismiss. onStart installs the back-key rule, and
 * onDestroyView detaches the holder so that download callbacks arriving after the view is gone no
 * longer touch it.
 */
package cn.quavatro.base.module.update.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.base.BaseApp;
import cn.quavatro.base.R;
import cn.quavatro.base.module.update.bean.UpdateDialogBean;

/**
 * 内容：更新弹窗（DialogFragment形式显示）
 */
public class UpdateDialogFragment extends DialogFragment implements UpdateViewHolder.UpdateViewListener{

    private UpdateViewHolder mUpdateViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.UpdateAppDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Touches outside the window never dismiss it, so closing goes only through the holder's
        // buttons or the back key handled below.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the dialog run its default back handling and cancel.
                // Returning true consumes the key after sending the user to the home screen and
                // calling BaseApp's exit.
                if(keyCode== KeyEvent.KEYCODE_BACK&&mUpdateViewHolder!=null){
                    if(mUpdateViewHolder.onBackPressed()){
                        return false;
                    }else{
                        //强制更新时不允许关闭弹窗：回到桌面并退出应用
                        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
                        BaseApp.getApp().exit();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.download_app_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UpdateDialogBean data=(UpdateDialogBean) getArguments().getSerializable("data");
        if(data==null||data.getData()==null){
            // Missing data leaves nothing to bind, so the dialog removes itself; a
            // state-loss-tolerant dismiss is used because this can run during restoration.
            dismissAllowingStateLoss();
            return;
        }
        mUpdateViewHolder=new UpdateViewHolder(view,data,this);
    }

    @Override
    public void onDestroyView() {
        if(mUpdateViewHolder!=null){
            mUpdateViewHolder.exit();
            mUpdateViewHolder=null;
        }
        super.onDestroyView();
    }

    /**
     * 展示
     * @param activity 父窗口
     * @param data 弹窗数据
     */
    public static void show(FragmentActivity activity, UpdateDialogBean data){
        if(activity==null||data==null||data.getData()==null){
            return;
        }
        UpdateDialogFragment dialog=new UpdateDialogFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("data",data);
        dialog.setArguments(bundle);
        // commitAllowingStateLoss lets show be called after the host has saved its state without
        // throwing; the tag "download_dialog" names the fragment in the manager.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "download_dialog").commitAllowingStateLoss();
    }

    @Override
    public void exit() {
        // Called by the holder for close, ignore and a finished download.
        dismissAllowingStateLoss();
    }
}
