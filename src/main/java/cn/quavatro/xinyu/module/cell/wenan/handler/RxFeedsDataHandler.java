/*
 * Fills in a bean's favor flag once, by asking UserDataHelper about the signed-in user id and the
 * bean id. The processed flag is set first, so a bean that comes back on a later bind skips the
 * lookup and is returned unchanged. A null bean passes through.
 */
package cn.quavatro.xinyu.module.cell.wenan.handler;

import io.reactivex.rxjava3.functions.Function;
import androidx.annotation.NonNull;

import cn.quavatro.xinyu.module.bean.wenan.WenanBean;

import app.config2.UserDataHelper;

import app.account.AccountManager;


public class RxFeedsDataHandler implements Function<WenanBean, WenanBean> {
    @Override
    public WenanBean apply(@NonNull WenanBean bean) {

        if(null != bean && !bean.isProcessed()){
            long uid = AccountManager.getInstance().getUserId();
            bean.setProcessed(true);
            bean.setFavor(UserDataHelper.getInstance().isWenanFavor(uid, bean.getId()));
        }

        return bean;
    }
}
