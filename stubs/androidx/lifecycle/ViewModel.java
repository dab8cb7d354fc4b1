// Stand-in for androidx.lifecycle:lifecycle-viewmodel's ViewModel: state kept for a screen until its
// owner is finished for good, when onCleared runs.
package androidx.lifecycle;

public abstract class ViewModel {

    protected void onCleared() {
    }

    final void clear() {
        onCleared();
    }
}
