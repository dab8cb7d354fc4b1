/*
 * Shows a bottom sheet asking the user to accept the user and privacy agreements before login, and
 * reports the answer once through callback. showWithCallback stores the callback and shows the
 * sheet. Tapping submit reports true and clears the callback; any other way of closing finds it
 * still set and reports false.
 */
package cn.quavatro.xinyu.ui.dialog.member;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.util.Consumer;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.span.UrlClickableSpan;
import cn.quavatro.xinyu.ui.dialog.BaseBottomSheetDialogFragment;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import text.SpanBuilder;

public class LoginAgreementDialogFragment extends BaseBottomSheetDialogFragment {

    /**
     * Null means there is nothing left to report, which is how each path delivers at most one
     * answer.
     */
    public Consumer<Boolean> callback = null;

    @Override
    public void onClick(View v) {
        // Taps that the shared click guard judges too fast are ignored.
        if(ServiceLocator.get(ClickGuard.class).isFastClick()) return;
        int id = v.getId();
        if(id == R.id.submit) {
            if(callback != null) {
                // cleared so that onDismiss does not report false
                callback.accept(true);
                callback = null;
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so that a dismissal arriving after destruction reports nothing.
        callback = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Still set only when the sheet closed some way other than submit.
        if(callback != null) {
            callback.accept(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bottom_dialog_login_agreement;
    }

    @Override
    public int getNavColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    @Override
    public void initView(View view, Bundle arguments, Bundle savedInstanceState) {
        SpanBuilder span = new SpanBuilder();
        span.append("登录即同意");
        span.appendWithSpans("《用户协议》", new UrlClickableSpan("https://docs.example/app/view/user_agreement.html", getString(R.string.string_user_agreement)), new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)));
        span.append(" 及 ");
        span.appendWithSpans("《隐私协议》", new UrlClickableSpan("https://docs.example/app/view/privacy.html?v=1737621591", getString(R.string.string_privacy_agreement)), new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)));

        TextView text = view.findViewById(R.id.text);
        // Without a link movement method the clickable spans would not receive taps; the
        // transparent highlight keeps a tapped span from being shaded.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setHighlightColor(getResources().getColor(android.R.color.transparent));
        text.setText(span);
        view.findViewById(R.id.submit).setOnClickListener(this);
    }

    public boolean showWithCallback(@NonNull FragmentManager manager, Consumer<Boolean> callback) {
        // When canShow refuses, nothing is stored, so the caller gets no answer from this
        // instance.
        if(!canShow(manager)) return false;
        this.callback = callback;
        super.show(manager, LoginAgreementDialogFragment.class.getName());
        return true;
    }


}
