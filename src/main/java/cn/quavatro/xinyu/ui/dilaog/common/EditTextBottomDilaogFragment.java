/*
 * A bottom sheet with a title bar and one text field for editing a string. show() stores the
 * listener and packs title, initial text and hint into the arguments; initView reads them back,
 * fills the field, puts the cursor at the end and opens the keyboard. When the base class reports
 * a title-bar submit, the current text goes to the listener. Dismissal hides the keyboard.
 */
package cn.quavatro.xinyu.ui.dilaog.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dilaog.TitleBottomSheetDialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class EditTextBottomDilaogFragment extends TitleBottomSheetDialogFragment {
    private EditTextListener mEditTextListener;
    private EditText mEditText;
    private String mLastText;
    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_dialog_bottom_edit_text;
    }

    @Override
    protected void initView(View layout) {
        super.initView(layout);
        // 初始化视图代码
        mEditText=layout.findViewById(R.id.editText);
        Bundle arguments = getArguments();
        // Without show() there are no arguments; an empty bundle makes every lookup below fall
        // back to its default.
        if (arguments==null){
            arguments=new Bundle();
        }
        // 从参数传递中获取文本提示信息，用于显示对应的标题
        setTitle(arguments.getString("title",""));
        mLastText= arguments.getString("text","");
        mEditText.setText(mLastText);
        mEditText.setHint(arguments.getString("hint","请输入文字"));
        // Moving the selection to the text length puts the cursor after any prefilled text.
        mEditText.setSelection(mEditText.getText().length());
        // 请求焦点，并打开键盘输入模式；
        mEditText.post(()->{
            mEditText.requestFocus();
            ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mEditText, 0);
        });
    }

    @Override
    protected void onInitDialog(BottomSheetDialog dialog) {
        // 可以在显示对话框时，初始化Dialog的显示参数
    }

    @Override
    protected void onSubmit() {
        // 标题栏提交时的回调
        EditTextListener listener= getEditTextListener();
        if (listener!=null){
            listener.onTextEdit(mEditText.getText().toString());
        }
     }

    @Override
    public void dismiss() {
        // Clearing the listener first means no later onSubmit can reach it once dismiss() has run.
        mEditTextListener=null;
        // 清理对象，隐藏键盘布局
        hideKeyboard();
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
         // 隐藏键盘布局
        hideKeyboard();
        super.dismissAllowingStateLoss();
    }

    public EditTextListener getEditTextListener() {
        return mEditTextListener;
    }

    public void setEditTextListener(EditTextListener editTextListener) {
        this.mEditTextListener = editTextListener;
    }
    // 隐藏键盘
    private void hideKeyboard(){
        // Dismissing before initView has bound the field has no keyboard to hide.
        if (mEditText==null){
            return ;
        }
        InputMethodManager manager= (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS closes a keyboard opened with flags 0, as in initView, but leaves one
        // opened with SHOW_FORCED.
        manager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public interface EditTextListener{
        void onTextEdit(String text);
    }

    /**
     * Only the three strings go through the arguments bundle; the listener lives in a field set
     * just before showing.
     */
    public void show(FragmentManager fm, String title, String defaultText,String hint,EditTextListener listener){
        setEditTextListener(listener);
        Bundle arguments = new Bundle();
        arguments.putString("title",title);
        // A null default text is stored as "", so setText always receives a string.
        arguments.putString("text",defaultText==null?"":defaultText);
        arguments.putString("hint",hint);
        setArguments(arguments);
        this.show(fm,getClass().getSimpleName());
    }
}
