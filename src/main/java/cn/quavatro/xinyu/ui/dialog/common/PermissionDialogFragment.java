/*
 * Shows a consent dialog that cannot be cancelled and reports the user's choice as a Boolean to a
 * one-shot listener. showPermissionDialog creates the fragment, stores the listener and shows it.
 * onViewCreated wires both buttons to onClick and fills two text views with agreement wording,
 * where each linked document name opens its page in-app. A button click passes true for submit and
 * false for cancel, clears the listener and dismisses. The listener is also dropped in onDestroy,
 * so a dialog removed without a click reports nothing.
 */
package cn.quavatro.xinyu.ui.dialog.common;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.xinyu.R;

import app.drawable.RoundRectDrawable;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.display.DisplayUtils;

import app.util.ResultListener;

import text.SpannableBuilder;

import app.nav.FragmentLauncher;

public class PermissionDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public ResultListener<Boolean> callback;

    /**
     * A null activity returns at once, so the callback is never called and no dialog appears.
     */
    public static void showPermissionDialog(FragmentActivity activity, ResultListener<Boolean> callback)
    {
        if(null == activity)
            return ;
        final PermissionDialogFragment dialog = new PermissionDialogFragment();
        dialog.setCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), "PermissionDialogFragment");
    }

    public void setCallback(ResultListener<Boolean> callback) {
        this.callback = callback;
    }

    /**
     * Routed to the state-loss variant so that dismissing after the activity has saved its state
     * does not throw.
     */
    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    /**
     * Cancel and submit share this handler, and only the submit id gives true. For example,
     * tapping cancel calls accept(false).
     */
    @Override
    public void onClick(View v) {
        if (null != callback)
        {
            callback.accept(v.getId() ==  R.id.submit);

        }
        // Cleared before dismissing so that a second tap on either button cannot report a result
        // again.
        callback = null;
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(
                BaseDialogFragment.STYLE_NORMAL,
                R.style.TransparentDialogFragment
        );
        // With cancelling off, back presses do not close the dialog, so the buttons are the only
        // way to get a result.
        this.setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window feature has to be requested before the dialog's content is set, which is why
        // it is done here, before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_dialog_permission, container,false);
        // The root draws its own rounded background, with a 12dp radius converted to pixels, in
        // the primary colour.
        view.setBackground(
                new RoundRectDrawable(
                        DisplayUtils.dp2px(12.0F),
                        getResources().getColor(R.color.colorPrimary)
                )
        );
        return view;
    }

    @Override
    public void onDestroy() {
        // Drops the listener so it is not kept beyond the fragment's life and cannot fire after
        // destruction.
        this.callback = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases whatever the click guard holds for this root. getView() is still non-null here
        // because super has not yet torn the view down.
        ServiceLocator.get(ClickGuard.class).release(getView());
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both ids must exist in the layout, or findViewById returns null and setOnClickListener
        // throws.
        int[] ids = {R.id.cancel, R.id.submit};
        for (int id: ids)
        {
            view.findViewById(id).setOnClickListener(this);
        }
        TextView textView = view.findViewById(R.id.text);
        // The body is plain text with three clickable, blue document names spliced in. Each span
        // opens its page through FragmentLauncher with a title taken from resources or a literal.
        final SpannableBuilder builder = new SpannableBuilder("请您使用前充分阅读并理解早安心语");
        builder.appendWithSpans("《用户协议》", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                FragmentLauncher.openWebPage(
                        getActivity(),
                        "https://docs.example/app/view/user_agreement.html",
                        getString(R.string.string_user_agreement),
                        null
                );
            }
        }, new ForegroundColorSpan(Color.BLUE));
        builder.append(" 及 ");
        builder.appendWithSpans("《隐私协议》", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                FragmentLauncher.openWebPage(
                        getActivity(),
                        "https://docs.example/app/view/privacy.html?v=1737621591",
                        getString(R.string.string_privacy_agreement),
                        null
                );
            }
        }, new ForegroundColorSpan(Color.BLUE));
        builder.append("，其中明确介绍在使用中我们收集、处理您个人信息的情况。如果您未满14周岁，请通知您的监护人共同阅读我们的");
        builder.appendWithSpans("《未成年人信息处理规则》", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                FragmentLauncher.openWebPage(
                        getActivity(),
                        "https://docs.example/app/view/children_sprivacy.html?v=1737621591",
                        "未成年人信息处理规则",
                        null
                );
            }
        }, new ForegroundColorSpan(Color.BLUE));
        builder.append("，务必征得您监护人的明示同意；监护人同意并继续使用APP的，视为监护人已明示同意。需要使用的个人信息说明如下：");
        // A numbered list of requested permissions. The last item names the three documents again
        // as plain, unlinked text.
        builder.append("\n1.为给您提供海报编辑导出及数据、图像缓存服务，我们可能会申请手机存储及SD卡存储权限.\n" +
                "2.为了基于您所在位置向您推荐内容，我们可能会申请您的位置权限.\n" +
                "3.为了信息推送接收广播和网络安全，我们可能会申请系统设备权限，获取设备信息设备Mac地址、唯一设备识别码（IMEI/android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息），以及安装列表使用自启动和关联启动能力.\n" +
                "4.请您充分阅读《用户协议》及《隐私协议》、《未成年人信息处理规则》并接受全部内容后点击同意。");
        // Without LinkMovementMethod the ClickableSpans would show but would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);

        // The tip line below reuses the same three links in a shorter sentence, and the same
        // movement-method requirement applies.
        textView = view.findViewById(R.id.tip);
        final SpannableBuilder tipBuilder = new SpannableBuilder();
        tipBuilder.append("请阅读并同意");
        tipBuilder.appendWithSpans("《用户协议》", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                FragmentLauncher.openWebPage(
                        getActivity(),
                        "https://docs.example/app/view/user_agreement.html",
                        getString(R.string.string_user_agreement),
                        null
                );
            }
        }, new ForegroundColorSpan(Color.BLUE));
        tipBuilder.append(" 及 ");
        tipBuilder.appendWithSpans("《隐私协议》", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                FragmentLauncher.openWebPage(
                        getActivity(),
                        "https://docs.example/app/view/privacy.html?v=1737621591",
                        getString(R.string.string_privacy_agreement),
                        null
                );
            }
        }, new ForegroundColorSpan(Color.BLUE));
        tipBuilder.append("、");
        tipBuilder.appendWithSpans("《未成年人信息处理规则》", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                FragmentLauncher.openWebPage(
                        getActivity(),
                        "https://docs.example/app/view/children_sprivacy.html?v=1737621591",
                        "未成年人信息处理规则",
                        null
                );
            }
        }, new ForegroundColorSpan(Color.BLUE));

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(tipBuilder);
    }
}
