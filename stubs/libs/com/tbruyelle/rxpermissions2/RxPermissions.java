// Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2): checks with ContextCompat, asks the framework for the
// permissions not granted yet (through a headless fragment) and emits one Permission per name.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Must be subscribed on the main thread. Every answer is listened for at once: one dialog answers them all together. */
    public Observable<Permission> requestEach(final String... permissions) {
        // An empty permission list gives an Observable that completes with no items, where
        // RxPermissions throws IllegalArgumentException. A permission revoked by policy is asked
        // for like any other, where RxPermissions emits it as denied without asking.
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                List<Observable<Permission>> results = new ArrayList<>();
                List<String> toRequest = new ArrayList<>();
                RxPermissionsFragment fragment = null;
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                        results.add(Observable.just(new Permission(permission, true, false)));
                        continue;
                    }
                    if (fragment == null) fragment = getFragment();
                    PublishSubject<Permission> subject = fragment.subjects.get(permission);
                    if (subject == null) {
                        subject = PublishSubject.create();
                        fragment.subjects.put(permission, subject);
                        toRequest.add(permission);
                    }
                    results.add(subject);
                }
                if (!toRequest.isEmpty()) fragment.requestPermissions(toRequest.toArray(new String[0]), RxPermissionsFragment.REQUEST_CODE);
                return Observable.concatEager(results);
            }
        });
    }
}
