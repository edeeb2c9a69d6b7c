/*
 * Asks for runtime permissions through an RxPermissions instance bound to the given activity and
 * reacts to the single Boolean each request emits. A storage denial shows a toast and a grant
 * calls ISATApplication.onStoragePermissionGranted. Phone-state and camera denials show a toast
 * and then pass the result to an optional PermissionCallback, while location passes it to the
 * callback without a toast. A null callback is checked before each use, so it may be left out.
 */
package psy.brian.com.psychologist.util;

import android.Manifest;
import android.app.Activity;

import com.isat.lib.util.ToastUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;

import rx.functions.Action1;

public class PermissionHelper {
    /**
     * 请求读写权限
     */
    public static void requestStoragePermission(Activity activity) {
        // A new RxPermissions is made per request, bound to the activity passed in.
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (!granted) {
                            ToastUtil.show(ISATApplication.getContext(), R.string.permission_write_storage);
                        } else {
                            ISATApplication.onStoragePermissionGranted();
                        }
                    }
                });
    }

    /**
     * Without a callback the location result is not reported anywhere.
     */
    public static void requestLocationPermission(Activity activity) {
        requestLocationPermission(activity, null);
    }

    /**
     * 请求定位权限
     */

    public static void requestLocationPermission(Activity activity, final PermissionCallback callback) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // With two permissions RxPermissions emits one Boolean that is true only when both are
        // granted, so granting coarse location alone reports false.
        rxPermissions.request( Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                }
                if (callback != null) {
                    callback.onResult(granted);
                }
            }
        });
    }

    /**
     * granted carries the single Boolean the request emitted, so it is true only when every
     * permission asked for in that request was granted.
     */
    public interface PermissionCallback{
        void onResult(boolean granted);
    }

    /**
     * 请求获取电话状态权限
     */
    public static void requestPhoneStatePermission(Activity activity, final PermissionCallback callback) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                // On denial the toast is shown first and the callback runs afterwards, in the same
                // call.
                if (!granted) {
                    ToastUtil.show(ISATApplication.getContext(), R.string.permission_phone_state);
                }
                if (callback != null) {
                    callback.onResult(granted);
                }
            }
        });
    }
    public static void requestCameraPermission(Activity activity, final PermissionCallback callback) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // Same pattern as the phone-state request: toast on denial, then the
                        // result goes to the callback if there is one.
                        if (!granted) {
                            ToastUtil.show(ISATApplication.getContext(), R.string.permission_camera);
                        }
                        if (callback != null) {
                            callback.onResult(granted);
                        }
                    }
                });
    }


}
