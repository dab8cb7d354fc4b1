/*
 * Blocking dialog that shows privacy notice text with two tappable links and a single confirm
 * button. show creates the fragment, attaches the callback and displays it; the confirm button
 * reports true to the callback and dismisses. Touching outside does not close it, and the back key
 * sends the user to the home screen and exits the app through BaseApp instead of closing the
 * dialog, so confirm is the only way to dismiss it from inside.
 */
package cn.quavatro.xinyu.ui.dilaog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.base.BaseApp;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonSettingActivity;

public class PermissionTipDialogFragment extends BaseDialogFragment {

    /**
     * Held only in this field, so an instance the framework rebuilds through the no-argument
     * constructor has no callback, and confirm then only dismisses.
     */
    private Callback mCallback;

    /**
     *
     * 协议确认回调
     * @param isOk 用户是否同意协议
     *
     */
    public interface Callback{
        void onCallback(boolean isOk);
    }

    public void setCallback(Callback callback){
        mCallback = callback;
    }

    /**
     * Public no-argument constructor, which the fragment framework needs to re-create the
     * fragment.
     */
    public PermissionTipDialogFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.UpdateAppDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart because the dialog exists by then.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back starts the home screen and then exits the app; returning true consumes the
                // key so the dialog does not close, while other keys fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
                    BaseApp.getApp().exit();
                    return true;
                }
                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dilaog_permission_tip_view,container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The only path that calls the callback, and always with true; dismissAllowingStateLoss
        // also works after the activity's state has been saved.
        view.findViewById(R.id.btn).setOnClickListener(v -> {
            if(mCallback!=null){
                mCallback.onCallback(true);
            }
            dismissAllowingStateLoss();
        });
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                "1. 在浏览使用时，我们会收集、使用设备标示信息用于推荐。\n2. 我们可能会申请位置权限，用于用于帮助丰富信息推荐维度。\n3. 你可以查看完整版《用户协议》和《隐私政策》以便了解我们收集、使用、存储信息的情况，以及对信息的保护措施。"
        );
        // Opens the settings activity in "web" mode on the agreement page titled 用户协议, drawn in
        // the accent color without underline.
        ClickableSpan userPrivacyClickView = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                CommonSettingActivity.start(getActivity(),"web",
                        "https://privacy.example/app/privacy","用户协议");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getContext().getResources().getColor(R.color.colorAccent));
                ds.setUnderlineText(false);
            }
        };
        // Same as above for the privacy policy page titled 隐私政策.
        ClickableSpan apkPrivacyClickView = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                CommonSettingActivity.start(getActivity(),"web",
                        "https://privacy.example/app/privacy","隐私政策");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getContext().getResources().getColor(R.color.colorAccent));
                ds.setUnderlineText(false);
            }
        };
        // Both spans use fixed character offsets into the text above, so any edit to that text
        // must recompute them.
        spannableStringBuilder.setSpan(userPrivacyClickView,72,78, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(apkPrivacyClickView,79,85, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = view.findViewById(R.id.text);
        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // color hides the press highlight.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(getResources().getColor(R.color.base_transparent));
        textView.setText(spannableStringBuilder);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Does nothing for a null activity; otherwise it shows a fresh instance with empty arguments
     * under the tag permission_tip_dialog.
     */
    public static void show(FragmentActivity activity, Callback callback){
        if(activity == null){
            return;
        }
        PermissionTipDialogFragment fragment = new PermissionTipDialogFragment();
        fragment.setCallback(callback);
        fragment.setArguments(new Bundle());
        fragment.show(activity.getSupportFragmentManager(),"permission_tip_dialog");
    }
}
