/*
 * Wraps a View's clicks in an Observable and passes them through throttleFirst, so a burst of taps
 * runs the listener only once.
 */
package psy.brian.com.psychologist.utils.click;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;

/**
 * 扩展点击事件的方法， 如果是点击太快，防止多次执行，需要限制时间间隔
 */
public class ViewClicks {

    @CheckResult
    @NonNull
    private static Observable<Void> createClickObservable(@NonNull View view) {
        return Observable.create(new ViewClickOnSubscribe(view));

    }

    /**
     * 设置点击监听，300毫秒内只响应第一次点击
     * @param view 被点击的View
     * @param listener 点击监听器
     */
    public static void setThrottledClickListener(final View view, final View.OnClickListener listener) {

        if (view == null || listener == null) return;

        // throttleFirst lets the first click through and drops the others for 300 ms after it:
        // taps at 0, 100 and 350 ms call the listener at 0 and 350. The subscription is discarded,
        // so nothing here ever unsubscribes it.
        createClickObservable(view).throttleFirst(300, TimeUnit.MILLISECONDS).subscribe(new Observer<Void>() {
            @Override public void onCompleted() { }

            @Override public void onError(Throwable e) { }

            @Override
            public void onNext(Void v){
                listener.onClick(view);
            }
        });



    }

}
