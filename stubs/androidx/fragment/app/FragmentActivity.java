// Stand-in for androidx.fragment's FragmentActivity: a ComponentActivity whose FragmentManager follows its
// lifecycle, takes back presses while it has a back stack and routes fragments' activity and permission
// results back to them.
package androidx.fragment.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

public class FragmentActivity extends ComponentActivity {

    /** Request codes of fragments carry the fragment's slot in the bits above the low 16. */
    private static final int FRAGMENT_CODE_LIMIT = 0x40000000;

    final FragmentManager mFragments = new FragmentManager(this, null);
    private final SparseArray<Fragment> mRequestFragments = new SparseArray<>();
    private int mNextRequestSlot = 1;
    private boolean mCreated;
    private final OnBackPressedCallback mBackStackCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            mFragments.popBackStackImmediate();
        }
    };

    public FragmentActivity() {
        getOnBackPressedDispatcher().addCallback(mBackStackCallback);
    }

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    void onBackStackChanged() {
        mBackStackCallback.setEnabled(mFragments.getBackStackEntryCount() > 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.dispatchCreate();
    }

    @Override
    protected void onStart() {
        if (!mCreated) {
            mCreated = true;
            mFragments.dispatchActivityCreated();
        }
        mFragments.mStateSaved = false;
        mFragments.execPendingActions();
        super.onStart();
        mFragments.dispatchStart();
    }

    @Override
    protected void onResume() {
        mFragments.mStateSaved = false;
        super.onResume();
        mFragments.execPendingActions();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatchResume();
        mFragments.execPendingActions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatchPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFragments.mStateSaved = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchDestroy();
    }

    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        startActivityForResult(intent, slotFor(fragment, requestCode));
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        requestPermissions(permissions, slotFor(fragment, requestCode));
    }

    private int slotFor(Fragment fragment, int requestCode) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        int slot = mNextRequestSlot++;
        if (mNextRequestSlot >= (FRAGMENT_CODE_LIMIT >> 16)) {
            mNextRequestSlot = 1;
        }
        mRequestFragments.put(slot, fragment);
        return (slot << 16) | requestCode;
    }

    private Fragment takeRequestFragment(int requestCode) {
        if (requestCode < 0 || requestCode >= FRAGMENT_CODE_LIMIT || (requestCode >> 16) == 0) {
            return null;
        }
        int slot = requestCode >> 16;
        Fragment fragment = mRequestFragments.get(slot);
        mRequestFragments.remove(slot);
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = takeRequestFragment(requestCode);
        if (fragment != null) {
            fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = takeRequestFragment(requestCode);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
