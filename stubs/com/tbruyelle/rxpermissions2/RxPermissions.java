// Stand-in for RxPermissions' com.tbruyelle.rxpermissions2.RxPermissions (RxJava 2): answers what the framework
// already grants, and asks for the rest through Activity.requestPermissions from a headless fragment.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final Supplier<Activity> activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = () -> activity;
    }

    public RxPermissions(Fragment fragment) {
        // The host activity is looked up only when requestEach is subscribed, and the request
        // fragment goes into that activity's fragment manager. The library instead puts its
        // fragment in this fragment's child fragment manager.
        this.activity = fragment::getActivity;
    }

    /**
     * Emits one Permission per name, in order, once each is known.
     */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            Activity host = activity.get();
            List<Observable<Permission>> results = new ArrayList<>();
            List<String> toRequest = new ArrayList<>();
            RequestFragment fragment = null;
            for (String permission : permissions) {
                // Anything not yet granted is requested here. The library first reports a
                // permission revoked by policy as denied, without asking for it.
                if (host.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    results.add(Observable.just(new Permission(permission, true, false)));
                    continue;
                }
                if (fragment == null) {
                    fragment = requestFragment(host);
                }
                PublishSubject<Permission> subject = fragment.subjects.get(permission);
                if (subject == null) {
                    subject = PublishSubject.create();
                    fragment.subjects.put(permission, subject);
                    toRequest.add(permission);
                }
                results.add(subject);
            }
            if (!toRequest.isEmpty()) {
                fragment.requestPermissions(toRequest.toArray(new String[0]), REQUEST_CODE);
            }
            return Observable.concat(results);
        });
    }

    private static RequestFragment requestFragment(Activity host) {
        FragmentManager manager = host.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * Receives the system's answer and hands it to the waiting subjects.
     */
    public static class RequestFragment extends android.app.Fragment {
        final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                PublishSubject<Permission> subject = subjects.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
