// Stand-in for androidx.activity's ActivityResultLauncher: starts the activity that a contract describes
// and routes its result to the registered callback.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {

    public abstract void launch(I input);

    public abstract void unregister();
}
