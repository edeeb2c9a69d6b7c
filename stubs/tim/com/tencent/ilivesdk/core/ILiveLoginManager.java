/* Stand-in for the unserved Tencent iLiveSDK 1.x (com.tencent.ilivesdk): written from this app's calls only; logs in and out of the in-process IM stand-in (com.tencent.TIMManager). */
package com.tencent.ilivesdk.core;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;

/** Login goes straight to TIMManager: success (data null) when id and sig are non-empty. */
public final class ILiveLoginManager {

    private static final ILiveLoginManager INSTANCE = new ILiveLoginManager();

    private TILVBStatusListener statusListener;

    public interface TILVBStatusListener {

        /** Never called here: no other device can take the login over. */
        void onForceOffline(int error, String message);
    }

    private ILiveLoginManager() {
    }

    public static ILiveLoginManager getInstance() {
        return INSTANCE;
    }

    public void setUserStatusListener(TILVBStatusListener listener) {
        statusListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void iLiveLogin(String id, String sig, final ILiveCallBack callBack) {
        // The callback fires before iLiveLogin returns, not later after a server login as with the
        // iLiveSDK.
        TIMManager.getInstance().login(id, sig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onError("IMSDK", code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void iLiveLogout(final ILiveCallBack callBack) {
        // Logout here cannot fail, so onError is never reached.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onError("IMSDK", code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }
        });
    }
}
