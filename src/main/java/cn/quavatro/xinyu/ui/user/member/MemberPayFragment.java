/*
 * Drives the membership purchase screen: it lists configured goods, lets the user pick one, and
 * after a login check runs a payment through the Alipay or WeChat client. A click on continue
 * leads through checkLogin, showPayMenu, launchPay and requestPayment to a createPayOrder request
 * whose result comes back to this fragment as an Rx observer. onNext hands the returned order map
 * to the chosen platform, which reports back through onResult, and a later event from the success
 * page ends the activity. The status layout, the selected goods and payCode are shared fields that
 * tie these steps together.
 */
package cn.quavatro.xinyu.ui.user.member;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import membership.MemberManager;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.social.SocialManager;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.pay.PayGoodsBean;
import cn.quavatro.xinyu.module.bean.pay.PayObbData;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;
import cn.quavatro.xinyu.module.widget.span.UrlClickableSpan;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;

import app.share.sdk.AlipayShare;
import app.share.sdk.WxShare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.toast.Alerts;

import resource.ClickGuard;
import systembar.NavigationBarHeight;

import app.display.DisplayUtils;





import app.manager.ServiceLocator;

import config.ConfigReader;

import app.api.ApiClient;

import app.api.ElementApi;

import text.SpanBuilder;

import app.menu.ViewSwitcher;
import app.menu.ViewPage;
import app.page.StatePageView;

public class MemberPayFragment extends BaseFragment implements View.OnClickListener, ItemMenuDialogFragment.OnMenuItemListener, Observer<ResultModel<HashMap<String, String>>>, SocialManager.Callback, ViewSwitcher.ChildEventListener {

    /**
     * Holds the "loading" and "success" pages registered in initViews; select calls elsewhere
     * switch between them.
     */
    public ViewSwitcher statusLayout;
    public GoodsSelector goodsSelector;

    /**
     * Set in onSubscribe and cleared on error or completion, so onDestroy only disposes a request
     * still in flight.
     */
    public Disposable disposable;
    public PayObbData payConfig;

    /**
     * Set in onNext to 0 for Alipay or 6000 for WeChat, then passed to scheduleRefresh once a
     * payment succeeds.
     */
    public int payCode = 0;

    /**
     * Returns null when the drawable cannot be loaded, because the exception is swallowed; the
     * bounds make the icon width by height pixels.
     */
    public final ImageSpan createIconSpan(int icon, int width, int height) {
        ImageSpan imageSpan = null;
        try {
            Drawable drawable = getContext().getResources().getDrawable(icon);
            drawable.setBounds(0, 0, width, height);
            imageSpan = new ImageSpan(drawable);
        } catch (Exception e) {
        }
        return imageSpan;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_member_pay;
    }

    @Override
    public void initViews(View rootView) {
        // Failures here are ignored so that a missing activity or window does not stop the rest of
        // the setup.
        try {
            ServiceLocator.get(NavigationBarHeight.class).apply(getActivity().getWindow(), false);
        } catch (Exception e) {
        }
        statusLayout = rootView.findViewById(R.id.statusLayout);
        statusLayout.setEventListener(this);
        statusLayout.addPage("loading", StatePageView.createState("loading", getResources().getColor(R.color.colorStatusBackground)));
        statusLayout.addPage("success", new StatePageView(new Bundle(), R.layout.pay_page_member_success_view, getResources().getColor(R.color.colorNavigation), "submit"));
        // initData binds goods into this selector, so it must be created here before initData
        // runs.
        goodsSelector = new GoodsSelector(rootView.findViewById(R.id.id_goods_container));

        rootView.findViewById(R.id.id_continue).setOnClickListener(this);
        rootView.findViewById(R.id.back).setOnClickListener(this);

        TextView textView = rootView.findViewById(R.id.text);
        textView.setText(buildMemberIntro());

        TextView agreementText = rootView.findViewById(R.id.agreement);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(buildAgreementText());
        // A highlight color of 0 stops the tapped link from showing a colored background.
        agreementText.setHighlightColor(0);
    }

    public final CharSequence buildAgreementText() {
        // Builds the first agreement title as a clickable span, a separator, then the privacy
        // title as a second clickable span, each span opening its own page.
        return new SpanBuilder(getString(R.string.string_icp_agreement), new UrlClickableSpan("https://docs.app.example/app/view/icp_agreement.html?v=1737621590", getString(R.string.string_icp_agreement))).append(" ۰ ").appendWithSpan(getString(R.string.string_privacy_agreement), new UrlClickableSpan("https://docs.app.example/app/view/privacy.html?v=1737621591", getString(R.string.string_privacy_agreement)));
    }

    public final CharSequence buildMemberIntro() {
        String[] intros = getResources().getStringArray(R.array.member_intro_texts);
        SpanBuilder sb = new SpanBuilder();
        // Each intro line is framed by newlines and starts with a circle icon drawn on a single
        // space, followed by a gap.
        for (String i : intros) {
            sb.append("\n").appendSpan(" ", new ImageSpan(getContext(), R.mipmap.ic_circle, 2)).append("   ").append(i).append("\n");
        }
        return sb;
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks reported by the guard are dropped, so a double tap cannot start two
        // logins or two orders.
        if (ServiceLocator.get(ClickGuard.class).isRepeatClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                try {
                    getActivity().finish();
                } catch (Exception ignored) {
                }
                break;
            case R.id.id_continue:
                final MemberPayFragment fragment = this;
                // The payment menu opens only after checkLogin calls back with a user token.
                UserAuthorizeActivity.checkLogin(v.getContext(), (user) -> {
                    fragment.onUserTokenReady(user);
                });
                break;
        }
    }

    /**
     * The token itself is not used; reaching this method only means the user is logged in.
     */
    private void onUserTokenReady(UserToken token) {
        showPayMenu();
    }

    @Override
    public boolean onCustomBundleEvent(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public boolean onBundleEvent(Bundle bundle, HashMap<String, Serializable> hashMap) {
        return false;
    }

    @Override
    public void initData() {
        // Reads the payment config and shows only goods of type 1, with index 2 preselected when
        // at least three such goods exist.
        payConfig = ConfigReader.read("pay_config", PayObbData.class);
        goodsSelector.bindGoods(payConfig.getGoods(), 1, 2);
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(ResultModel<HashMap<String, String>> result) {
        // A null result, a nonzero code or an unknown platform all end in showError, which also
        // leaves the loading page.
        if (result == null) {
            showError("数据加载异常!");
            return;
        }
        if (result.getCode() != 0) {
            showError(result.getMsg());
            return;
        }
        // On success the message field names the payment platform and the data map is the order
        // handed to that platform's client; onResult receives the outcome.
        if ("alipay".equals(result.getMsg())) {
            payCode = 0;
            SocialManager.getPlatform(AlipayShare.class).shareWithMap(getActivity(), result.getData(), this);
        } else if ("wechat".equals(result.getMsg())) {
            payCode = 6000;
            SocialManager.getPlatform(WxShare.class).shareWithMap(getActivity(), result.getData(), this);
        } else {
            showError("启用客户端失败!");
        }
    }

    public final void showError(String errorMessage) {
        // Resets the status layout selection so the loading page does not stay up behind the error
        // alert.
        statusLayout.select("");
        Alerts.showError(getActivity(), errorMessage, null);
    }

    @Override
    public void onError(Throwable e) {
        showError(e.getLocalizedMessage());
        this.disposable = null;
    }

    @Override
    public void onComplete() {
        this.disposable = null;
    }

    @Override
    public void onDestroy() {
        // Cancels a pending order request so its result is not delivered to a destroyed fragment.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    public final void showPayMenu() {
        // Loads the config here too, in case the menu is opened before initData has filled the
        // field.
        if (payConfig == null) {
            payConfig = ConfigReader.read("pay_config", PayObbData.class);
        }
        if (!payConfig.isClientValid()) {
            Alerts.showError(getActivity(), "请重启客户端后尝试!", null);
            return;
        }
        int IconSize = DisplayUtils.sp2px(20.0F);
        List<ItemMenuDialogFragment.MenuItem> menus = new ArrayList<>();
        // Only clients the config supports get an entry. With none the user sees an error, with
        // one payment starts at once, and with two the user picks from a dialog.
        if (payConfig.isSupportClient("alipay")) {
            menus.add(new ItemMenuDialogFragment.MenuItem("alipay", new SpanBuilder(" ", createIconSpan(R.mipmap.ic_social_alipay, IconSize, IconSize)).append("  支付宝支付")));
        }
        if (payConfig.isSupportClient("wechat")) {
            menus.add(new ItemMenuDialogFragment.MenuItem("wechat", new SpanBuilder(" ", createIconSpan(R.mipmap.ic_social_wx, IconSize, IconSize)).append("  微信支付")));
        }
        if (menus.size() < 1) {
            Alerts.showError(getActivity(), "请重启客户端后尝试!", null);
            return;
        }
        if (menus.size() == 1) {
            launchPay(menus.get(0).getKey());
            return;
        }
        ItemMenuDialogFragment.show(getChildFragmentManager(), menus, this);
    }

    @Override
    public void onMenuItemChecked(View view, boolean isChecked, String payType) {
        // Payment starts only when the callback reports isChecked as false.
        if (isChecked) return;
        launchPay(payType);
    }

    public final void launchPay(String payType) {
        if (!requestPayment(payType)) {
            Alerts.showError(getActivity(), "启动支付失败!", null);
        }
    }

    /**
     * Returns false, and launchPay then shows an error, when no goods are selected or the type is
     * neither alipay nor wechat; otherwise it shows the loading page and sends the order.
     */
    public final boolean requestPayment(String payType) {
        BaseBean goods = goodsSelector == null ? null : goodsSelector.getSelectedGoods();
        if (goods == null) {
            return false;
        }
        String appKey;
        if ("alipay".equals(payType)) {
            appKey = SocialManager.getPlatform(AlipayShare.class).getParam("appkey");
        } else if ("wechat".equals(payType)) {
            appKey = SocialManager.getPlatform(WxShare.class).getParam("appkey");
        } else {
            return false;
        }
        statusLayout.select("loading");
        // The request runs on the IO scheduler and its result is delivered on the main thread to
        // this fragment's Observer methods.
        ApiClient.create(ElementApi.class).createPayOrder(payType, goods.getId(), appKey).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this);
        return true;
    }

    @Override
    public void onResult(int state, String message, Map<String, String> resultStatus) {
        // Only state 2 counts as success; any other state shows the failure message from the
        // platform.
        if (state == 2) {
            statusLayout.select("success");
            MemberManager.getInstance().scheduleRefresh(payCode);
            Alerts.showSuccess(getActivity(), "支付成功", null);
        } else {
            statusLayout.select("");
            Alerts.showError(getActivity(), "支付失败:" + message, null);
        }
    }

    /**
     * Any child page event finishes the activity. If the user is not yet shown as a member, a
     * refresh is scheduled first so later screens can pick up the new status.
     */
    @Override
    public void onChildEvent(ViewPage currentView, String eventName, String pageName) {
        UserDetailBean userDetailBean = MemberManager.getInstance().getUserDetail();
        if (userDetailBean == null || !userDetailBean.isMember()) {
            MemberManager.getInstance().scheduleRefresh(5000L);
        }
        try {
            getActivity().finish();
        } catch (Exception ignored) {

        }
    }

    /**
     * Keeps the filtered goods and the index of the selected one, and redraws selection by
     * toggling the selected state on child views of the container.
     */
    public static class GoodsSelector implements View.OnClickListener {

        public ViewGroup container;
        public final List<PayGoodsBean> goodsList = new ArrayList<>();
        /**
         * Indexes goodsList; -1 means no view is selected.
         */
        public int selectedIndex = 0;

        public GoodsSelector(ViewGroup container) {
            this.container = container;
        }

        /**
         * Clearing the list and the container first keeps child positions equal to goodsList
         * indexes, which selectView relies on.
         */
        public void bindGoods(PayGoodsBean[] goodsList, int range, int defaultSelectIndex) {
            this.goodsList.clear();
            container.removeAllViews();

            if (goodsList != null && goodsList.length > 0) {
                for (PayGoodsBean goods : goodsList) {
                    // Null goods, goods that fail isValid and goods of another type are skipped.
                    if (goods != null && goods.isValid() && range == goods.getType()) {
                        this.goodsList.add(goods);
                    }
                }
            }

            Resources resources = container.getResources();
            // Each cell is a third of the screen width minus 6dp, capped at 128dp. For a 1080px
            // screen at density 3 this is 360 - 18 = 342px, under the 384px cap.
            int s = (resources.getDisplayMetrics().widthPixels / 3) - DisplayUtils.dp2px(6.0F);
            s = Math.min(s, DisplayUtils.dp2px(128.0F));

            // If the list is too short for the default, the previous selectedIndex is kept; for
            // example two goods with a default of 2 leave it at 0.
            if (this.goodsList.size() > defaultSelectIndex) {
                selectedIndex = defaultSelectIndex;
            }
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            for (int i = 0, e = this.goodsList.size(); i < e; i++) {
                createGoodsView(inflater, this.goodsList.get(i), s).setSelected(i == selectedIndex);
            }
        }

        public final View createGoodsView(LayoutInflater inflater, PayGoodsBean item, int w) {
            View view = inflater.inflate(R.layout.pay_cell_item_goods_price_view, container, false);
            view.setOnClickListener(this);

            TextView sale = view.findViewById(R.id.id_sale);
            TextView name = view.findViewById(R.id.id_name);
            TextView price = view.findViewById(R.id.id_price);
            TextView ooPrice = view.findViewById(R.id.id_original_price);

            // An empty sale label falls back to a fixed promotional text.
            sale.setText(TextUtils.isEmpty(item.getSale()) ? "限时特价" : item.getSale());
            name.setText(item.getName() == null ? "" : item.getName());

            SpanBuilder pb = new SpanBuilder("¥ ");
            pb.appendWithSpan(formatPrice(item.getAmount()), new RelativeSizeSpan(1.8f));
            price.setText(pb);

            ooPrice.setText(new SpanBuilder("原价" + formatPrice(item.getTotal_amount()) + "元", new StrikethroughSpan()));

            container.addView(view, w, ViewGroup.LayoutParams.WRAP_CONTENT);
            return view;
        }

        /**
         * Amounts are in hundredths: 3000 becomes "30" and 1990 becomes "19.9". A value like 1999
         * is rounded to one decimal, giving "20.0".
         */
        public final String formatPrice(long price) {
            float value = price / 100.0f;
            return value == (int) value ? String.format("%.0f", value) : String.format("%.1f", value);
        }

        public PayGoodsBean getSelectedGoods() {
            // A negative index, as set when nothing is selected, falls back to the first goods; a
            // list shorter than the index returns null.
            final int index = selectedIndex < 0 ? 0 : selectedIndex;
            if (goodsList.size() <= index) {
                return null;
            }
            return goodsList.get(index);
        }

        public final void selectView(View view) {
            final int count = container.getChildCount();
            View child;
            for (int i = 0, e = count; i < e; i++) {
                child = container.getChildAt(i);
                if (child == null) {
                    continue;
                }

                // Marks only the clicked child as selected and stores its child position as the
                // goods index.
                if (child == view) {
                    child.setFocusable(true);
                    child.setSelected(true);
                    selectedIndex = i;
                } else {
                    child.setSelected(false);
                }
            }
            // Passing null clears the selection, which getSelectedGoods then reads as index 0.
            if (view == null) {
                selectedIndex = -1;
            }
        }

        @Override
        public void onClick(View v) {
            selectView(v);
        }
    }

}
