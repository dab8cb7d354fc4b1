/*
 * Shows a bottom-sheet tips dialog with a title, content and optional submit label, and reports to
 * a listener whether submit was pressed. showTips stores the texts and listener, binds them into
 * the view if one already exists, and shows the sheet under its class-name tag. initView binds
 * again once the layout is inflated. A submit click reports true and clears the listener, and any
 * other dismissal reaches onDismiss with the listener still set and reports false.
 */
package cn.quavatro.xinyu.ui.dialog.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.BaseBottomSheetDialogFragment;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.util.ResultListener;

public class TipsDialogFragment extends BaseBottomSheetDialogFragment{

    public ResultListener<Boolean> callback;

    public CharSequence title, content, submitText;

    public boolean showTips(
            @NonNull FragmentManager fm,
            CharSequence title,
            CharSequence content,
            CharSequence submitText,
            ResultListener<Boolean> callback
    )
    {
        // When canShow rejects the manager, nothing is stored and false is returned, so the
        // listener is not called.
        if (!canShow(fm))
            return false;

        this.title = title;
        this.content = content;
        this.submitText = submitText;
        this.callback = callback;

        // Before the first show getView() is null and bindContent returns early. It only refreshes
        // when this instance already has a view.
        bindContent(getView());

        super.show(fm, TipsDialogFragment.class.getName());
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bottom_dialog_tips;
    }

    @Override
    public int getNavColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    @Override
    public void initView(View root, Bundle arguments, Bundle savedInstanceState) {
        bindContent(root);
        root.findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps the click guard treats as too fast are ignored entirely.
        if (ServiceLocator.get(ClickGuard.class).isFastClick())
            return;

        if (v.getId() == R.id.submit)
        {
            if(null != callback)
            {
                callback.accept(true);
                // Clearing before dismissing stops onDismiss from also reporting false after true.
                callback = null;
            }
            this.dismissAllowingStateLoss();
        }

    }

    @Override
    public void onDestroy() {
        this.callback = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached for any dismissal where submit did not consume the listener, such as a swipe or
        // back press, which gives accept(false).
        if (null != callback)
        {
            callback.accept(false);
        }
    }

    public void bindContent(View root)
    {
        // Safe to call before the view exists, because the values stay stored for initView.
        if(null == root)
            return ;

        ((TextView)root.findViewById(R.id.title))
                .setText(
                        null == this.title ? "" : this.title
                );

        final TextView textView = root.findViewById(R.id.text);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the tap highlight on any links in the content.
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        textView.setText(
                null == this.content ? "" : this.content
        );

        // A null label leaves the layout's own submit text in place.
        if (null != submitText)
        {
            ((TextView)root.findViewById(R.id.submit)).setText(submitText);
        }

    }
}
