/*
 * Turns a View's clicks into an Observable source: each subscription installs a click listener
 * that emits null per click and removes it on unsubscribe.
 */
package psy.brian.com.psychologist.utils.click;

import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * 把View的点击事件转为 rx.Observable 的订阅源
 */
final class ViewClickOnSubscribe implements Observable.OnSubscribe<Void> {

    final View view;

    ViewClickOnSubscribe(View view) {
        this.view = view;
    }

    /**
     * Must be called on the main thread, because verifyMainThread throws otherwise.
     * setOnClickListener replaces any earlier listener, so only the newest subscriber gets clicks.
     */
    @Override public void call(final Subscriber<? super Void> subscriber) {
        MainThreadSubscription.verifyMainThread();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                }
            }
        };
        view.setOnClickListener(listener);

        subscriber.add(new MainThreadSubscription() {
            @Override protected void onUnsubscribe() {
                view.setOnClickListener(null);
            }
        });


    }
}
