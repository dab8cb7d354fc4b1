// Stand-in for androidx.activity's ComponentActivity: an Activity that is a LifecycleOwner and
// ViewModelStoreOwner, owns an OnBackPressedDispatcher and launches ActivityResultContracts.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public class ComponentActivity extends Activity implements LifecycleOwner, ViewModelStoreOwner {

    /** Request codes handed to launchers start here, above those that fragments and the app use. */
    private static final int LAUNCHER_REQUEST_BASE = 0x40000000;

    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final OnBackPressedDispatcher onBackPressedDispatcher =
            new OnBackPressedDispatcher(() -> ComponentActivity.super.onBackPressed());
    private final SparseArray<Pending<?>> pendingResults = new SparseArray<>();
    /**
     * This store is made per instance and is not handed on through a configuration change, unlike
     * androidx, where ComponentActivity passes its ViewModelStore to the recreated activity.
     */
    private ViewModelStore viewModelStore;
    private int nextLauncherCode = LAUNCHER_REQUEST_BASE;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        if (viewModelStore == null) {
            viewModelStore = new ViewModelStore();
        }
        return viewModelStore;
    }

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        if (viewModelStore != null && !isChangingConfigurations()) {
            viewModelStore.clear();
        }
        super.onDestroy();
    }

    /**
     * There is no lifecycle check here, unlike androidx, which throws when registering after the
     * activity has started. Pending callbacks live only in memory, unlike androidx, which saves
     * its result registry with the instance state.
     */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract,
                                                                           ActivityResultCallback<O> callback) {
        return new ActivityResultLauncher<I>() {
            private int code = -1;

            @Override
            public void launch(I input) {
                code = launchForResult(contract, input, callback, code);
            }

            @Override
            public void unregister() {
                // Launching again after unregister just takes a new code in this stub, unlike
                // androidx, which throws for an unregistered launcher.
                if (code != -1) {
                    pendingResults.remove(code);
                    code = -1;
                }
            }
        };
    }

    /**
     * Starts the activity that the contract describes for the input and keeps the callback for its
     * result. A launcher keeps its request code from one launch to the next. Returns the code used.
     */
    public <I, O> int launchForResult(ActivityResultContract<I, O> contract, I input,
                                      ActivityResultCallback<O> callback, int code) {
        if (code == -1) {
            code = nextLauncherCode++;
        }
        pendingResults.put(code, new Pending<>(contract, callback));
        startActivityForResult(contract.createIntent(this, input), code);
        return code;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Pending<?> pending = pendingResults.get(requestCode);
        if (pending != null) {
            pendingResults.remove(requestCode);
            pending.deliver(resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static final class Pending<O> {
        final ActivityResultContract<?, O> contract;
        final ActivityResultCallback<O> callback;

        Pending(ActivityResultContract<?, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }
}
