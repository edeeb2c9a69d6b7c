/*
 * Decides where the app goes after launch. It closes at once when an existing task is brought to
 * the front, or opens the guide when that is enabled. Otherwise it asks for storage and
 * phone-state permissions and, once phone state is granted, tries an automatic login with the last
 * cached user, whose result comes back as a LoginEvent. Every path that waits ends in jumpToNext,
 * which keeps the splash up for at least two seconds from startTime. It then opens the main screen
 * if loginSuccess is set, or the default page if not.
 */
package psy.brian.com.psychologist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.isat.lib.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.LoginEvent;
import psy.brian.com.psychologist.model.repository.UserRepository;
import psy.brian.com.psychologist.ui.presenter.LoginPresenter;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.util.PermissionHelper;
import psy.brian.com.psychologist.util.PrefsHelper;

/**
 * 欢迎闪屏页
 */
public class Splash1Activity extends BaseActivity {

    /**
     * Minimum time in milliseconds that the splash stays up, measured from startTime.
     */
    private static int splashDelayMs = 2000;
    long startTime;
    LoginPresenter loginPresenter;
    UserInfo cachedUser;
    boolean loginSuccess=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the early return, so the unregister in onDestroy always has a matching
        // registration.
        EventBus.getDefault().register(this);

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            //已有任务被带到前台时直接关闭欢迎页
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
        startTime=System.currentTimeMillis();
        loginPresenter=new LoginPresenter();

        if (PrefsHelper.isGuideEnabled(this)) {
            IntentHelper.startGuideActivity(this);
            finish();
            return;
        } else {
            requestPermission();
        }
    }

    public void requestPermission() {

        PermissionHelper.requestStoragePermission(this);
        // Only the phone-state callback continues the flow. A refusal skips auto-login and goes to
        // the default page after the splash delay.
        PermissionHelper.requestPhoneStatePermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                LogUtil.i("granted:"+granted);
                if(granted){
                    autoLogin();
                }else {
                    Splash1Activity.this.jumpToNext();
                }
            }
        });

    }


    @Subscribe
    public void onEvent(LoginEvent e){

        switch (e.eventType){
            case 1000:
                // Set before jumpToNext so that its delayed runnable opens the main activity.
                loginSuccess=true;
                jumpToNext();
                break;
            case 1001:
                String errorMsg=IntentHelper.getErrorMessage(this,e);
                ToastUtil.showToast(ISATApplication.getInstance(), errorMsg);
                jumpToNext();
                break;
        }

    }

    private void autoLogin() {
        UserRepository repository=new UserRepository();
        cachedUser=repository.getLastUser();
        if(cachedUser!=null){
            // The login type selects the presenter call. The first two types need both the account
            // and the stored password, and the third needs only the account.
            if(cachedUser.loginType==1003001&&!TextUtils.isEmpty(cachedUser.pwd)&&!TextUtils.isEmpty(cachedUser.account)){
                loginPresenter.loginWithPassword(cachedUser.account,cachedUser.pwd);
            }else if(cachedUser.loginType==1003003&&!TextUtils.isEmpty(cachedUser.pwd)&&!TextUtils.isEmpty(cachedUser.account)){
                loginPresenter.loginWithCode(cachedUser.account,cachedUser.pwd);
            }
            else if(cachedUser.loginType==1003002&&!TextUtils.isEmpty(cachedUser.account)){
                loginPresenter.loginWithWechat(cachedUser.account,null,null);
            }else {
                // For an unrecognized type or missing credentials, the activity leaves at once
                // without the splash delay.
                IntentHelper.startDefaultCommonPage(this);
                finish();
            }
        }else {
            jumpToNext();
        }
    }



    /**
     * Example: a login result 500 ms after startTime waits 1500 ms more, while one at 3000 ms
     * gives a negative delay that is clamped to 0. The Handler posts on the looper of the thread
     * that calls this method.
     */
    public void jumpToNext() {
        long delay;
        if(startTime==0){
            delay=splashDelayMs;
        }else {
            delay=splashDelayMs-(System.currentTimeMillis()-startTime);
            if(delay<0){
                delay=0;
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!loginSuccess) {
                    IntentHelper.startDefaultCommonPage(Splash1Activity.this);
                }else {
                    IntentHelper.startMainActivity(Splash1Activity.this);
                }
                finish();
            }
        }, delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
