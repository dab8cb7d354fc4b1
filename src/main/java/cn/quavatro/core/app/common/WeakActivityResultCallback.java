/*
 * Holds the result target only weakly. onActivityResult passes a non-null result to the subclass's
 * onResultReceived while the target is still reachable, and then clears the reference. After the
 * first call the reference is empty, so each instance delivers at most one result.
 */
package cn.quavatro.core.app.common;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultCallback;

import java.lang.ref.WeakReference;


public abstract class WeakActivityResultCallback<O,T> implements ActivityResultCallback<T> {
    public final WeakReference<O> reference;
    public WeakActivityResultCallback(@NonNull O target){
        // A null target leaves reference null despite @NonNull, which is why every use checks it.
        this.reference = target==null?null:new WeakReference<>(target);
    }

    /**
     * 回调数据接收处理
     * @param target 用户传参的目标对象
     * @param result 返回的异步数据对象
     */
    public abstract void onResultReceived(@NonNull O target,@NonNull T result);

    /**
     * 释放使用的资源
     */
    public void clearReference() {
        if (reference!=null) {
            reference.clear();
        }
    }

    /**
     * 目标对象和返回数据均不为空时回调处理，随后释放弱引用
     * @param result 返回的异步数据对象
     */
    @Override
    public final void onActivityResult(T result) {
        O target=reference==null?null:reference.get();
        if (target != null) {
            if (result != null)onResultReceived(target,result);
        }
        clearReference();
    }

}
