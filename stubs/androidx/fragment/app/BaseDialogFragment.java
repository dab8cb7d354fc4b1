// Stand-in for the DialogFragment base that the app imports as androidx.fragment.app.BaseDialogFragment:
// a DialogFragment with the same behaviour.
package androidx.fragment.app;

public class BaseDialogFragment extends DialogFragment {
}
