/* Stand-in for the unserved RxPermissions 0.9.x library (com.tbruyelle.rxpermissions): written from this app's calls only; asks Android for runtime permissions through a headless support Fragment added to the activity, and emits whether all of them were granted. */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits true at once when every permission is already granted. Otherwise asks Android and
     * emits, when the answer arrives, whether all are granted then. An activity that is not a
     * FragmentActivity cannot receive the answer: it is asked and false is emitted.
     */
    public Observable<Boolean> request(String... permissions) {
        // RxPermissions asks only once the Observable is subscribed, but here asking starts on
        // this call.
        if (allGranted(activity, permissions, null)) {
            return Observable.just(true);
        }
        // RxPermissions serves any Activity through a platform Fragment, but here a plain Activity
        // always gets false, even if the user grants.
        if (!(activity instanceof FragmentActivity)) {
            ActivityCompat.requestPermissions(activity, permissions, 1);
            return Observable.just(false);
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "RxPermissions" + System.identityHashCode(fragment))
                .commitNowAllowingStateLoss();
        return fragment.result;
    }

    static boolean allGranted(Activity activity, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = (grantResults != null && i < grantResults.length
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    || ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests once it is created, receives the answer (FragmentActivity routes it here), emits
     * it and removes itself.
     */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        final AsyncSubject<Boolean> result = AsyncSubject.create();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Re-created by the system without a pending request.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
            if (requestCode != 42 || permissions == null) {
                return;
            }
            boolean granted = allGranted(getActivity(), permissions, perms.length == permissions.length ? grantResults : null);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            result.onNext(granted);
            result.onCompleted();
        }
    }
}
