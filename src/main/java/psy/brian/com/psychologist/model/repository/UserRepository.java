/*
 * Keeps the logged-in user in memory on the application object and in the local database, and
 * reads back the most recently stored user. login maps each LoginEvent on an IO thread: it copies
 * the tokens into the event's user, fills in the account and password according to the login type,
 * saves the user through saveUser, and then hands the event to the callback on the main thread.
 * saveUser sets the in-memory user at once. It writes to the database later on an IO thread, first
 * filling blank fields from the last saved record when that record has the same id. countLoginDays
 * is a pure calculation over two timestamps.
 */
package psy.brian.com.psychologist.model.repository;

import android.text.TextUtils;

import java.util.Calendar;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.util.RxEvents;
import psy.brian.com.psychologist.model.db.DatabaseManager;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.LoginEvent;
import psy.brian.com.psychologist.network.api.EventCallback;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 *  用户登录信息的保存与读取
 */
public class UserRepository {


    /**
     * 根据登录事件集合Observable，与login方法的一些登录请求参数，计算出登陆后的信息存储到User对象中
     * @param loginType
     * @param observable
     * @param callback
     * @return
     */
    public Subscription login(final String account, final String pwd, final int loginType, final Observable<LoginEvent> observable  ,final EventCallback callback) {
        // subscribeOn puts the map step on the io scheduler, so the database read inside saveUser
        // and the advert load both start off the main thread. The returned Subscription lets the
        // caller cancel before the result reaches the callback.
        return observable
                .map(new Func1<LoginEvent, LoginEvent>() {
                    // 具体计算出loginEvent里面的数据
                    @Override
                    public LoginEvent call(LoginEvent loginEvent) {

                        // 获取各个token的值
                        UserInfo user = loginEvent.user;
                        // The event's user is changed in place, so the same instance reaches both
                        // saveUser and the callback.
                        user.tid = loginEvent.tid;
                        user.imUserSign = loginEvent.userSig;

                        if (loginType == 1003002) {
                            // 此登录方式只保存账号
                            user.account = account;
                        }else if (!TextUtils.isEmpty(pwd)){
                            // For any other login type the credentials are stored only when a
                            // password was given. With an empty pwd, account and pwd keep whatever
                            // the event held, and saveUser may refill them from the last record.
                            user.pwd = pwd;
                            user.account = account;
                        }
                        // loginType is always overwritten here, so saveUser's fallback for a zero
                        // loginType only applies if the caller passes 0.
                        user.loginType = loginType;
                        UserRepository.this.saveUser(user);

                        new NewsPresenter().loadAdvList();
                        return loginEvent;
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RxEvents.onSuccess(callback),
                        RxEvents.onError(callback, LoginEvent.class));
    }


    /**
     * 保存或者更新用户信息
     * @param user
     */
    public void saveUser(final UserInfo user) {
        // A user without a tid is neither cached nor written, so the previous in-memory user stays
        // in place.
        if (user == null || user.tid == null) {
            return;
        }
        // The in-memory user is set synchronously, before the background write, and it is the same
        // object that the write later changes.
        ISATApplication.getInstance().setUserInfo(user);
        // Observable.just emits one dummy item only to run the write on the io scheduler, so
        // saveUser returns immediately.
        Observable.just("").subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        try {
                            DbManager dbManager = DatabaseManager.getInstance(true).getDb();
                            // getLastUser runs synchronously on this io thread and sorts by
                            // lastLoginTime, so it returns the record saved most recently before
                            // this one.
                            UserInfo lastLoginUser = getLastUser();
                            // Only the same user's earlier record fills in what this save lacks.
                            if (lastLoginUser != null && lastLoginUser.id == user.id) {
                                if (TextUtils.isEmpty(user.imUserSign)) {
                                    String imUserSign = lastLoginUser.imUserSign;
                                    if (!TextUtils.isEmpty(imUserSign)) {
                                        user.imUserSign = imUserSign;
                                    }
                                }

                                if (TextUtils.isEmpty(user.account) && !TextUtils.isEmpty(lastLoginUser.account)) {
                                    user.account = lastLoginUser.account;
                                }

                                if (TextUtils.isEmpty(user.pwd) && !TextUtils.isEmpty(lastLoginUser.pwd)) {
                                    user.pwd = lastLoginUser.pwd;
                                }

                                // A loginType of 0 counts as unset and takes the earlier value.
                                if (user.loginType == 0) {
                                    user.loginType = lastLoginUser.loginType;
                                }
                            }
                            // Stamping the time after the merge makes this record the newest, so
                            // the next getLastUser returns it.
                            user.lastLoginTime = Calendar.getInstance().getTimeInMillis();
                            dbManager.saveOrUpdate(user);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Counts consecutive login days. An interval of 0 from DateUtil keeps loginDays, an interval
     * of 1 adds one, and any other interval resets to 0. A prev of 0 means there was no earlier
     * login and also gives 0. Example: loginDays 4 with an interval of 1 returns 5, and with an
     * interval of 3 returns 0.
     */
    public int countLoginDays(long prev, long current, int loginDays) {
        if (prev == 0) return 0;
        int dayInterval;
        Calendar prevCalendar = Calendar.getInstance();
        prevCalendar.setTimeInMillis(prev);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(current);
        dayInterval = DateUtil.getDayInterval(prevCalendar.getTime(), currentCalendar.getTime());
        LogUtil.i("两个日期相差天数：" + dayInterval +
                " 上次登录时间" + DateUtil.formatTime(prev) + " 本次登录时间：" + DateUtil.formatTime(current));

        if (dayInterval == 0) {
            return loginDays;
        }
        if (dayInterval == 1) {
            return loginDays + 1;
        }
        return 0;
    }

    /**
     * Deletes every UserInfo row on an io thread and returns before the delete finishes. The
     * in-memory user on the application is left untouched.
     */
    public void clearUsers() {

        Observable.just("").subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        try {
                            DatabaseManager.getInstance(true).getDb().delete(UserInfo.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Runs synchronously on the calling thread. It returns null both when the table is empty and
     * when the query throws.
     */
    public UserInfo getLastUser() {
        UserInfo lastLoginUser = null;
        try {
            lastLoginUser = DatabaseManager.getInstance(true).getDb().selector(UserInfo.class).orderBy("lastLoginTime", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lastLoginUser;
    }
}
