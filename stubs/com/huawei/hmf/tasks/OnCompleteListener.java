// Stand-in for HMS Core's com.huawei.hmf.tasks.OnCompleteListener (push service not rebuilt).
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
