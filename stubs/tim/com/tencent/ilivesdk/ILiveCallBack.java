/* Stand-in for the unserved Tencent iLiveSDK 1.x (com.tencent.ilivesdk): written from this app's calls only; logs in and out of the in-process IM stand-in (com.tencent.TIMManager). */
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {

    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
