/*
 * Shows a list of three rows (WeChat binding, QQ binding, account cancellation) and lets a
 * logged-in user bind a third-party account. initView fills the adapter with fixed row keys and
 * registers a loading page. onItemClick checks the cached user detail, then either warns that a
 * binding exists, starts a social login with this fragment as the callback, or opens the
 * cancellation page. onResult sends the login result to the bind endpoint and, on success, records
 * the authorization code in the cached user detail so the rows redraw as bound.
 */
package cn.quavatro.xinyu.ui.user.common.page;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import membership.MemberManager;

import app.api.ApiClient;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.social.SocialManager;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;

import app.share.sdk.WxShare;
import app.share.sdk.QqShare;
import app.menu.ViewSwitcher;
import app.page.StatePageView;
import app.toast.Alerts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.manager.ServiceLocator;

import org.json.JSONObject;

import resource.ClickGuard;



import api.UpdateApi;

import app.account.AccountManager;

public class UserAuthorizePageFragment extends FragmentHandlerActivity.HandlerFragment implements AdapterView.OnItemClickListener, SocialManager.Callback {
    /**
     * Switched to the "loading" page while a login or bind request is pending, and reset with
     * select("") when it ends.
     */
    public ViewSwitcher statusView;
    public ListView listView;
    public AuthorizeAdapter adapter;

    @Override
    public boolean onSaveState(Bundle args, HashMap<String, Serializable> exchange) {
        return false;
    }

    @Override
    public boolean onRestoreState(Bundle args, HashMap<String, Serializable> exchange) {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.page_user_authorize;
    }

    @Override
    public void initView(View rootView) {
        statusView=rootView.findViewById(R.id.statusLayout);
        listView=rootView.findViewById(R.id.listView);
        adapter=new AuthorizeAdapter();
        // The order added here is the row order; onItemClick and getView compare against these
        // exact strings, so any rename must be made in all three places.
        adapter.items.add("weixin");
        adapter.items.add("qq");
        adapter.items.add("cancel");

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Registered here so the page exists before any click calls switchTo("loading").
        statusView.addPage("loading", StatePageView.createState("loading", getResources().getColor(R.color.colorStatusBackground)));
        // A logged-out user is sent back right away, though the list has already been built by
        // this point.
        if(!AccountManager.getInstance().isLogin()&&getActivity()!=null){
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that ClickGuard reports as too quick are dropped before anything else is checked.
        if(ServiceLocator.get(ClickGuard.class).isFastClick()){
            return;
        }

        // A null detail means no user data is cached, so neither binding state can be checked and
        // the page closes.
        UserDetailBean bean=MemberManager.getInstance().getUserDetail();
        if(bean==null){
            Alerts.showInfo(getActivity(),"请登陆或等待初始化完成后操作!",null);
            if(getActivity()!=null){
                getActivity().onBackPressed();
            }
            return;
        }

        // Stops a position past the end of the list from reaching getItem, where it would throw
        // IndexOutOfBoundsException.
        if(adapter.getCount()<=position){
            return;
        }
        String type=adapter.getItem(position);
        if("weixin".equals(type)){
            // Code 11 goes with the WeChat row and 15 with the QQ row; onResult adds and getView
            // reads the same codes, so all three must stay in step.
            if(bean.isAuthorization(11)){
                Alerts.showWarning(getActivity(), "请通过注销账号解绑微信！", null);
            }else{
                // The loading page stays up until onResult clears it after a failure or after the
                // bind request finishes.
                statusView.switchTo("loading", StatePageView.buildArgs("启动微信授权中...", 0));
                // Passing this as the callback routes the login outcome to onResult.
                SocialManager.getInstance().login(getActivity(), WxShare.class,this);
            }
        }else if("qq".equals(type)){
            if(bean.isAuthorization(15)){
                Alerts.showWarning(getActivity(), "请通过注销账号解绑QQ！", null);
            }else{
                statusView.switchTo("loading", StatePageView.buildArgs("启动QQ授权中...", 0));
                SocialManager.getInstance().login(getActivity(), QqShare.class,this);
            }
        }else if("cancel".equals(type)){
            // Cancellation opens its own page; apart from the null check above, no binding state
            // is checked.
            super.startFragment(CancelUserPageFragment.class.getName(),null,"注销账号",true);
        }
    }

    public void onCancel() {
    }

    @Override
    public void onResult(int type, String msg, final Map<String, String> params) {
        // Only type -1 (failure) and type 2 (success) are acted on; any other value changes
        // nothing here.
        if(type==-1){
            if (statusView != null) {
                statusView.select("");
            }
            Alerts.showError(getActivity(), "授权失败:" + msg, null);
        }else if(type==2){
            //授权成功
            statusView.switchTo("loading", StatePageView.buildArgs("", 0));
            // The login params map is sent to the server as a JSON string, and its "type" entry
            // later decides which authorization code to record locally.
            ApiClient.create(UpdateApi.class).bindAuthorization((new JSONObject(params)).toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResultModel<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResultModel<String> model) {
                            // On code 0 the local cache is updated, not reloaded. For example,
                            // params type "qq" adds 15, so after notifyDataSetChanged the QQ row
                            // shows 已绑定.
                            if(model.getCode()==0){
                                UserDetailBean detailBean=MemberManager.getInstance().getUserDetail();
                                if(detailBean!=null){
                                    if("weixin".equals(params.get("type"))){
                                        detailBean.addAuthorization(11);
                                    }else if("qq".equals(params.get("type"))){
                                        detailBean.addAuthorization(15);
                                    }
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }else{
                                // String concatenation turns a null message into the text "null"
                                // instead of throwing.
                                Alerts.showError(getActivity(),""+model.getMsg(),null);
                            }
                            // Runs after both the success and failure branches, so the loading
                            // page is cleared either way.
                            if(statusView!=null){
                                statusView.select("");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A network or parse failure also clears the loading page before the
                            // generic error is shown.
                            if(statusView!=null){
                                statusView.select("");
                            }
                            Alerts.showError(getActivity(),"连接服务器出错，请稍后重试！",null);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows so binding-state changes made while the page was hidden show up; the
        // null check covers a resume before initView has run.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds only row keys; each row's title and bound/unbound text are worked out in getView.
     */
    public static class AuthorizeAdapter extends BaseAdapter{
        public LayoutInflater inflater;
        public final List<String> items=new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row view gets its holder stored as the tag, and a recycled view reuses that
            // tag, so findViewById runs only once per view.
            ItemHolder holder=null;
            if(view==null){
                if(inflater==null){
                    inflater=LayoutInflater.from(parent.getContext());
                }
                view=inflater.inflate(R.layout.list_item_setting_view,parent,false);
                holder=new ItemHolder(view);
                view.setTag(holder);
            }else{
                holder=(ItemHolder)view.getTag();
            }
            // The cached detail is read again for each row, so a null detail shows both binding
            // rows as 去绑定.
            UserDetailBean bean=MemberManager.getInstance().getUserDetail();
            String item=getItem(position);
            if("weixin".equals(item)){
                holder.bind("微信",bean!=null&&bean.isAuthorization(11)?"已绑定":"去绑定");
            }else if("qq".equals(item)){
                holder.bind("QQ",bean!=null&&bean.isAuthorization(15)?"已绑定":"去绑定");
            }else if("cancel".equals(item)){
                // The cancellation row has no status text, so its tip is set to empty, which also
                // clears text left on a recycled view.
                holder.bind("注销账号","");
            }
            return view;
        }

        public static class ItemHolder{
            public View itemView;
            public TextView tipView;
            public TextView titleView;

            public ItemHolder(View itemView){
                this.itemView=itemView;
                this.tipView=itemView.findViewById(R.id.tip);
                this.titleView=itemView.findViewById(R.id.title);
            }

            /**
             * A null string is shown as empty, and a view missing from the layout is skipped
             * rather than causing a crash.
             */
            public void bind(String titleStr,String tipStr){
                if(this.tipView!=null){
                    if(tipStr==null){
                        tipStr="";
                    }
                    this.tipView.setText(tipStr);
                }
                if(this.titleView!=null){
                    if(titleStr==null){
                        titleStr="";
                    }
                    this.titleView.setText(titleStr);
                }
            }
        }
    }
}
