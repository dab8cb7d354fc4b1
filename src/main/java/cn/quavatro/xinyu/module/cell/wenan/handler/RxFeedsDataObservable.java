/*
 * Receives the processed bean on the main thread and marks the holder's favor icon as selected
 * when bean.isFavor() is true. Errors are swallowed, so a failed lookup leaves the icon as it was.
 * A null target is skipped.
 */
package cn.quavatro.xinyu.module.cell.wenan.handler;

import cn.quavatro.xinyu.module.bean.wenan.WenanBean;
import cn.quavatro.xinyu.module.cell.wenan.WenanItemCell;

import app.observer.ReferenceObserver;

public class RxFeedsDataObservable extends ReferenceObserver<WenanItemCell.ViewHolder, WenanBean> {
    public RxFeedsDataObservable(WenanItemCell.ViewHolder target) {
        super(target);
    }

    @Override
    public void onReferenceError(WenanItemCell.ViewHolder target, Throwable throwable) {

    }

    @Override
    public void onReferenceNext(WenanItemCell.ViewHolder target, WenanBean bean) {
        if(null != target){
            target.favor.setSelected(bean.isFavor());
        }
    }
}
