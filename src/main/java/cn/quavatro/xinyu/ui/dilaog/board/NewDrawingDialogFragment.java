/*
 * A dialog fragment for picking a canvas size from three modes: custom, a 9:16 rectangle and a
 * square. Mode buttons select exclusively among their siblings and fill the width/height fields
 * through switchNewDrawingMode. Submit parses the fields, checks the 99px minimum, passes the size
 * to the Callback and dismisses. Whenever the dialog is dismissed with a callback still set, it
 * reports (-1,-1), and the callback is then cleared. The content slides up into place each time
 * the fragment resumes.
 */
package cn.quavatro.xinyu.ui.dilaog.board;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.InputMethodManagerUtil;
import cn.quavatro.xinyu.common.utils.ViewUtil;

public class NewDrawingDialogFragment extends BaseDialogFragment implements View.OnClickListener{
    private TextView mTitle;
    private EditText mWidth;
    private EditText mHeight;
    private Callback mCallback;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        // Requested on the dialog before onCreateView supplies content, which removes the title
        // area.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before onCreateDialog builds the dialog, for the
        // transparent theme to apply.
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.TransparentDialogFragment);

    }

    /**
     * The callback is stored before show, so it is in place by the time onCreateView runs and the
     * first click can occur; the class's simple name is the fragment tag.
     */
    public void show(FragmentManager manager,Callback callback){
        this.mCallback=callback;
        this.show(manager,NewDrawingDialogFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_new_drawing, container, false);
        int[] ids=new int[]{R.id.submit,R.id.id_new_drawing_custom,R.id.id_new_drawing_rectangle,R.id.id_new_drawing_square};
        for (int i=0;i<ids.length;i++){
            rootView.findViewById(ids[i]).setOnClickListener(this);
        }
        // The fields must be bound before the synthetic click below, because switchNewDrawingMode
        // writes to them.
        this.mTitle=rootView.findViewById(R.id.title);
        this.mWidth=rootView.findViewById(R.id.width);
        this.mHeight=rootView.findViewById(R.id.height);
        // Simulates a click on the square button, so the dialog opens with square selected,
        // titled, and showing 1080×1080 with the fields locked.
        onClick(rootView.findViewById(R.id.id_new_drawing_square));
        return rootView;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mCallback!=null){
            // (-1,-1) signals a dismissal; clearing mCallback afterwards keeps it from firing
            // twice.
            mCallback.onCallback(-1,-1);
        }
        mCallback=null;
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        getView().clearFocus();
        mCallback=null;
        if (getView()!=null){
            ViewUtil.unbindDrawables(getView());
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mTitle=null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 入场动画
        float distance= SystemUtil.dip2px(getContext(),15);
        DecelerateInterpolator decelerateInterpolator =new DecelerateInterpolator(1.2f);
        ObjectAnimator animator=ObjectAnimator.ofFloat(getView().findViewById(R.id.container),"translationY",distance, 0f);
        animator.setInterpolator(decelerateInterpolator);
        animator.setDuration(520);
        animator.start();

    }

    private void switchNewDrawingMode(float ratio,String title){
        mTitle.setText(""+title);
        mWidth.setHint(""+1080);
        mHeight.setHint(""+1080);
        // A ratio at or below 0.0001 (custom passes 0) unlocks and clears both fields. Otherwise
        // width is fixed at 1080 and height is round(1080/ratio): 9/16 gives 1920, and 1 gives
        // 1080.
        if (ratio<=0.0001){
            mWidth.setEnabled(true);
            mHeight.setEnabled(true);
            mWidth.setText("");
            mHeight.setText("");
        }else{
            mWidth.setEnabled(false);
            mHeight.setEnabled(false);
            mWidth.setText(""+1080);
            mHeight.setText(""+Math.round(1080/ratio));
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.submit){
            try {
                // Unlike the board dialog, an empty field falls back to 1080, so submitting blank
                // custom fields yields 1080×1080.
                int w=1080,h=1080;
                if (mWidth.getText().toString().length()>0){
                    w=Integer.parseInt(mWidth.getText().toString());
                }
                if (mHeight.getText().toString().length()>0){
                    h=Integer.parseInt(mHeight.getText().toString());
                }
                if (w<99){
                    mWidth.requestFocus();
                    ToastUtil.s("宽度不能小于99px");
                    return;
                }
                if (h<99){
                    mHeight.requestFocus();
                    ToastUtil.s("高度不能小于99px");
                    return;
                }
                if (mCallback!=null){
                    mCallback.onCallback(w,h);
                }
                // Reached only when both sizes pass; the early returns and the catch keep the
                // dialog open for correction.
                dismissAllowingStateLoss();
            }catch (Exception e){
                ToastUtil.s("输入不合法！");
                ELog.e(e.getLocalizedMessage());
                return;
            }
        }else {
            // Tapping the already selected mode does nothing, so custom input is not wiped by a
            // second tap.
            if (!v.isSelected()) {
                // 一级分组
                ViewGroup group = (ViewGroup) v.getParent();
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = group.getChildAt(i);
                    // 判断是否是当前控件
                    child.setSelected(child == v ? true : false);
                }
                switch (v.getId()) {
                    case R.id.id_new_drawing_custom:
                        switchNewDrawingMode(0,"自定义画布尺寸");
                        // Only custom mode needs typing, so it opens the keyboard on width, while
                        // the other modes hide it.
                        InputMethodManagerUtil.showSoftInput(mWidth);
                        break;
                    case R.id.id_new_drawing_rectangle:
                        InputMethodManagerUtil.hideSoftInput(mWidth);
                        switchNewDrawingMode(9f/16f,"手机海报（推荐）");
                        break;
                    case R.id.id_new_drawing_square:
                        InputMethodManagerUtil.hideSoftInput(mWidth);
                        switchNewDrawingMode(1,"早安寄语（推荐）");
                        break;
                }
            }
        }
    }
    public interface Callback{
        void onCallback(float widthPx,float heightPx);
    }
}
