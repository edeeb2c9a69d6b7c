/* Stand-in for the unserved Tencent IMSDK (old com.tencent.TIM* package): written from this app's calls only; logins, conversations and messages live in memory in this process. */
package com.tencent;

public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
