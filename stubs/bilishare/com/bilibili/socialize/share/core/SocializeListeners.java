/* Stand-in for the unserved BiliShare library (com.bilibili.socialize.share): written from this app's calls only; a share service that sends nothing and reports every share as done. */
package com.bilibili.socialize.share.core;

public final class SocializeListeners {

    private SocializeListeners() {
    }

    public interface ShareListener {

        void onStart(SocializeMedia type);

        void onProgress(SocializeMedia type, String progressDesc);

        /** code 200: shared. */
        void onSuccess(SocializeMedia type, int code);
    }

    /** Routes the end of a share to onComplete(type, code, error). */
    public static abstract class ShareListenerAdapter implements ShareListener {

        @Override
        public void onStart(SocializeMedia type) {
        }

        @Override
        public void onProgress(SocializeMedia type, String progressDesc) {
        }

        @Override
        public final void onSuccess(SocializeMedia type, int code) {
            // Here error is always null, since only success is ever reported; the library also
            // sends errors and cancels on to onComplete.
            onComplete(type, code, null);
        }

        protected void onComplete(SocializeMedia type, int code, Throwable error) {
        }
    }
}
