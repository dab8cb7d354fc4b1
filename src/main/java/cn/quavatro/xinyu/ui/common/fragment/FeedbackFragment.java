/*
 * Collects feedback text, a contact field and a type from a radio group, and sends them with
 * device details through CoreApi.feedback. onClick validates the text and shows a loading dialog.
 * It then subscribes with the request on an IO thread and results delivered on the main thread.
 * Success pops this screen through the hosting CommonSettingActivity's back; any other code or an
 * error hides the dialog and shows a toast. The subscription is kept in mDisposable so that
 * onDestroy can dispose it.
 */
package cn.quavatro.xinyu.ui.common.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.base.core.api.CoreApi;
import cn.quavatro.base.core.net.NetWork;
import cn.quavatro.base.core.ui.fragment.BaseFragment;
import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.fragment.FragmentManage;
import cn.quavatro.xinyu.ui.common.CommonSettingActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    private TextView mText;
    private TextView mEmail;
    private RadioGroup mType;
    /**
     * Owns the loading dialog shown while the request runs; onNext or onError hides it.
     */
    private final FragmentManage mFragmentManage = new FragmentManage();
    /**
     * Set in onSubscribe, so only the latest request's subscription is held; onDestroy disposes
     * it.
     */
    private Disposable mDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_feedback;
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        mText = mView.findViewById(R.id.text);
        mEmail = mView.findViewById(R.id.email);
        mType = mView.findViewById(R.id.type);
        mView.findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            String text = mText.getText().toString();
            String email = mEmail.getText().toString();
            // Type is 1 or 2 for the two matching radio buttons and 0 when neither is checked.
            int type = 0;
            if (mType.getCheckedRadioButtonId() == R.id.type_1) {
                type = 1;
            } else if (mType.getCheckedRadioButtonId() == R.id.type_2) {
                type = 2;
            }
            // Text shorter than two characters is rejected before any dialog or request; a single
            // character shows the toast and returns.
            if (TextUtils.isEmpty(text) || text.length() < 2) {
                ToastUtil.s("反馈的内容不能为空哦！");
                return;
            }

            mFragmentManage.showLoadingDialog(getFragmentManager());

            // Joins the lower-cased device brand, the model and the OS release, each as a labelled
            // field followed by '|'.
            StringBuffer OSVersion = new StringBuffer();
            OSVersion.append("手机品牌:").append(Build.MANUFACTURER.toLowerCase()).append("|");
            OSVersion.append("手机型号:").append(Build.MODEL).append("|");
            OSVersion.append("系统版本:").append(Build.VERSION.RELEASE).append("|");

            NetWork.getApi(CoreApi.class)
                    .feedback(type, text, email, OSVersion.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResultModel<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(ResultModel<String> resultModel) {
                            mFragmentManage.hideLoadingDialog();
                            // Code 0 counts as success; back pops this fragment's entry and shows
                            // the previous one, which needs the host to be CommonSettingActivity.
                            if (resultModel.getCode() == 0) {
                                ((CommonSettingActivity) getActivity()).back();
                                ToastUtil.s("反馈我们已收到，感谢您的支持!");
                            } else {
                                // Concatenating with an empty string turns the server message into
                                // text even when getMsg returns null.
                                ToastUtil.s("" + resultModel.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The dialog is also hidden on error, because onComplete does nothing
                            // and would leave it showing.
                            mFragmentManage.hideLoadingDialog();
                            ToastUtil.s("反馈失败，请通过QQ，微信公众号等方式联系我们！");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
