/*
 * Drives the account cancellation page: the user ticks the cancellation agreement and confirms in
 * a dialog, and the fragment then sends a cancel request for the current user. Login is checked
 * through UserAuthorizeActivity.checkLogin, which either supplies the token at once or opens the
 * login screen and supplies it later through onTokenReady. The agreement view's selected state
 * doubles as the checkbox, and setAgreementChecked keeps it, the text and the button's enabled
 * state in step. The request runs on an io thread and its result is handled on the main thread.
 */
package cn.quavatro.xinyu.ui.user.common.page;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.font2.FontManager;
import app.menu.ViewSwitcher;
import app.page.StatePageView;
import app.toast.Alerts;

import app.api.ApiClient;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.span.UrlClickableSpan;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;

import java.io.Serializable;
import java.util.HashMap;

import app.manager.ServiceLocator;

import org.json.JSONObject;

import resource.ClickGuard;

import app.util.HashUtils;


import api.UpdateApi;

import text.SpanBuilder;

import app.account.AccountManager;


public class CancelUserPageFragment extends FragmentHandlerActivity.HandlerFragment implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.page_user_cancel;
    }

    @Override
    public boolean interceptPrepare(Bundle args, HashMap<String, Serializable> share) {
        return false;
    }

    @Override
    public boolean interceptBack(Bundle args, HashMap<String, Serializable> share) {
        return false;
    }
    @Override
    public void onPrepare() {
    }

    public ViewSwitcher statusLayout;
    public TextView cancelButton;
    public TextView agreementView;

    @Override
    public void initViews(View view) {
        this.statusLayout = view.findViewById(R.id.statusLayout);
        this.statusLayout.addPage("loading", StatePageView.createState("loading",
                getResources().getColor(R.color.colorStatusBackground)));
        this.cancelButton = view.findViewById(R.id.id_step_view_btn);
        this.agreementView = view.findViewById(R.id.id_agreement);
        this.agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        this.agreementView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // A logged-out user is sent back at once, but the remaining setup still runs.
        if(!AccountManager.getInstance().isLogin()){
            if(null!=getActivity()){
                getActivity().onBackPressed();
            }
        }
        this.cancelButton.setOnClickListener(this);
        this.agreementView.setOnClickListener(this);
        FontManager.getInstance().setTypeface(this.agreementView, "common");
        // Starts unticked, which also disables the cancel button.
        setAgreementChecked(false);
    }

    @Override
    public void onClick(View v) {
        // Every click, the agreement toggle included, is dropped while ClickGuard reports blocked.
        if(ServiceLocator.get(ClickGuard.class).isBlocked()){
            return;
        }
        switch (v.getId()){
            case R.id.id_step_view_btn:
                // The agreement view's selected state is the tick. The button is disabled while it
                // is unticked, and this check backs that up.
                if(!this.agreementView.isSelected()){
                    Alerts.toast("请阅读并勾选同意注销协议");
                    return;
                }
                // The destructive choice sits on the negative button and routes to
                // onConfirmCancel. The positive button does nothing beyond closing the dialog.
                new AlertDialog.Builder(getContext())
                        .setMessage("您正在进行账号注销操作，账号注销后，您的收藏等数据将全部清空，确认要注销吗?")
                        .setNegativeButton("确定注销", this::onConfirmCancel)
                        .setPositiveButton("取消操作", CancelUserPageFragment::ignoreDialog)
                        .show();
                break;
            case R.id.id_agreement:
                setAgreementChecked(!this.agreementView.isSelected());
                break;
        }
    }

    public static void ignoreDialog(DialogInterface dialog, int which){
    }

    /**
     * When logged in, onTokenReady runs synchronously with the current token. When logged out, the
     * login screen opens with this method reference parked as its callback, so the cancel request
     * waits for a successful login.
     */
    public final void onConfirmCancel(DialogInterface dialog, int which){
        UserAuthorizeActivity.checkLogin(getActivity(), this::onTokenReady);
    }

    private void onTokenReady(UserToken userToken) {
        // A null or invalid token ends the flow without any message.
        if(null!=userToken && userToken.isValid()){
            requestCancel(userToken.getUid());
        }
    }

    public final void requestCancel(long uid) {
        // Skipped when the status view is gone or the uid is below 1. The body carries type,
        // source and a number derived from the uid: for uid 42 it sends the decimal form of
        // HashUtils.hash("user_cancel_42").
        if(null != this.statusLayout && uid >= 1){
            this.statusLayout.switchTo("loading", StatePageView.buildArgs("", 0));
            HashMap<String,Object> data = new HashMap<>();
            data.put("type", "user_cancel");
            data.put("source", "user");
            data.put("no", String.valueOf(HashUtils.hash("user_cancel_"+uid)));
            ApiClient.create(UpdateApi.class).cancelAccount(new JSONObject(data).toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResultModel<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ResultModel<String> data) {
                            // Code 0 logs out and shows a confirmation, and its dismissal, by
                            // button or otherwise, finishes the host activity through onDismissed.
                            // -3000 logs out and finishes at once, and any other code shows the
                            // server message, printed as "null" when absent.
                            if(data.getCode()==0){
                                AccountManager.getInstance().logout();
                                new AlertDialog.Builder(CancelUserPageFragment.this.getContext())
                                        .setMessage("注销申请已提交成功，当前用户账号已注销！")
                                        .setPositiveButton("确定", CancelUserPageFragment::onOkClicked)
                                        .setOnDismissListener(CancelUserPageFragment.this::onDismissed)
                                        .show();
                            }else if(data.getCode()==-3000){
                                AccountManager.getInstance().logout();
                                Alerts.showInfo(CancelUserPageFragment.this.getActivity(), "登陆失效，请重新登陆！", null);
                                if(null!=CancelUserPageFragment.this.getActivity()){
                                    CancelUserPageFragment.this.getActivity().finish();
                                }
                            }else{
                                Alerts.showError(CancelUserPageFragment.this.getActivity(), data.getMsg() + "", null);
                            }
                            // Runs after every branch so the loading page does not stay up once a
                            // response arrives.
                            if(null!= CancelUserPageFragment.this.statusLayout){
                                CancelUserPageFragment.this.statusLayout.select("");
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            if(null!= CancelUserPageFragment.this.statusLayout){
                                CancelUserPageFragment.this.statusLayout.select("");
                            }
                            Alerts.showError(CancelUserPageFragment.this.getActivity(), "连接服务器出错，请稍后重试！", null);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }
    private static void onOkClicked(DialogInterface dialog, int which){
    }

    private void onDismissed(DialogInterface dialogInterface) {
        if(null != getActivity()){
            getActivity().finish();
        }
    }

    /**
     * Keeps three things in step: whether the button is enabled, the tick glyph and its colour,
     * and the view's selected flag that onClick reads. Returns early if either view is unbound.
     */
    public final void setAgreementChecked(boolean needChecked){
        if(null == agreementView || cancelButton == null){
            return;
        }
        SpanBuilder agreementText = new SpanBuilder();
        this.cancelButton.setEnabled(needChecked);
        if(needChecked){
            agreementText.appendStyled(getResources().getString(R.string.icon_common_xuanze), new ForegroundColorSpan(ContextCompat.getColor(getContext().getApplicationContext(), R.color.colorAccent)));
        }else{
            agreementText.appendStyled(getResources().getString(R.string.icon_common_unxuanze), new ForegroundColorSpan(ContextCompat.getColor(getContext().getApplicationContext(), R.color.colorHint)));
        }
        agreementText.append("  我已阅读并同意 ");
        agreementText.appendLink("《注销协议》",new UrlClickableSpan("https://static.example/app/view/cancel_agreement.html",
                "注销协议")
                , new ForegroundColorSpan(ContextCompat.getColor(getContext().getApplicationContext(), R.color.colorAccent)));
        this.agreementView.setText(agreementText);
                // Set last; onClick reads this flag as the current tick.
                this.agreementView.setSelected(needChecked);
    }
}
