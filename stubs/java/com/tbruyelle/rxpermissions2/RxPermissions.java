// Stand-in for RxPermissions 0.10 (com.tbruyelle.rxpermissions2), which no registry serves: asks for
// runtime permissions through a headless fragment and emits whether all were granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        boolean granted = true;
        for (String p : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        // Unlike the library, which asks only when the Observable is subscribed and keeps one
        // subject per permission, this asks at once and holds a single subject: a late subscriber,
        // or a request still pending when another starts, gets no answer.
        PublishSubject<Boolean> subject = PublishSubject.create();
        fragment.subject = subject;
        fragment.requestPermissions(permissions, 42);
        return subject;
    }

    public static class RequestFragment extends Fragment {
        PublishSubject<Boolean> subject;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            if (subject != null) {
                subject.onNext(granted);
                subject.onComplete();
                subject = null;
            }
        }
    }
}
