// Stand-in for HMS Core's com.huawei.hmf.tasks.Task (push service not rebuilt): an asynchronous
// operation of the HMS SDK, with the members the app calls.
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {

    /**
     * Whether the operation completed and succeeded.
     */
    public abstract boolean isSuccessful();

    /**
     * Calls listener once the operation has completed (at once when it already has).
     */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
