/*
 * Builds the account settings screen: initView wires each row to its action (clearing cache,
 * logging out, or opening the feedback, about, password change, phone change and WeChat screens),
 * and onResume redraws the WeChat and phone bind labels from the user cached in ISATApplication.
 * The WeChat flow runs in three steps: bindWechat sends an authorization request to the WeChat
 * app, a WxLoginEvent carrying its code makes the UserPresenter fetch the WeChat profile, and the
 * matching WxUserInfoEvent opens WeChatInfoFragment. isWxBound, recomputed on every resume,
 * decides whether a tap on the WeChat row opens the info screen directly or starts that flow.
 */
package psy.brian.com.psychologist.ui.account;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.isat.lib.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.user.Contact;
import psy.brian.com.psychologist.model.event.WxLoginEvent;
import psy.brian.com.psychologist.model.event.WxUserInfoEvent;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.mine.AboutFragment;
import psy.brian.com.psychologist.ui.mine.FeedbackFragment;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;
import psy.brian.com.psychologist.util.CacheUtils;
import psy.brian.com.psychologist.util.IntentHelper;

/**
 * Description:设置
 */

public class SettingFragment extends BaseFragment {

    /**
     * 退出
     */
    @ViewInject(R.id.btn_exit)
    Button exitButton;

    /**
     * 清除缓存
     */
    @ViewInject(R.id.rl_clear_cache)
    RelativeLayout clearCacheLayout;
    /**
     * 大小显示
     */
    @ViewInject(R.id.tv_size)
    TextView cacheSizeView;

    /**
     * 意见反馈
     */
    @ViewInject(R.id.rl_feedback)
    RelativeLayout feedbackLayout;

    /**
     * 关于
     */
    @ViewInject(R.id.rl_about)
    RelativeLayout aboutLayout;

    /**
     * 修改密码
     */
    @ViewInject(R.id.rl_update_pwd)
    RelativeLayout updatePwdLayout;

    @ViewInject(R.id.tv_phone_status)
    TextView phoneStatusView;

    @ViewInject(R.id.rl_phone)
    RelativeLayout phoneLayout;

    /**
     * 微信布局
     */
    @ViewInject(R.id.rl_wechat)
    RelativeLayout wechatLayout;

    @ViewInject(R.id.tv_wx_status)
    TextView wxStatusView;
    /**
     * Kept so onDestroy can release it; it stays null until initView runs.
     */
    ImmersionBar immersionBar17;

    /**
     * Rewritten by refreshBindStatus on each resume and read by the WeChat row click and the
     * WxUserInfoEvent handler.
     */
    boolean isWxBound=false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public String getTitleText() {
        return "设置";
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before initView created the bar.
        if (immersionBar17 != null) {
            immersionBar17.destroy();
        }
    }

    @Override
    public void initView() {
        super.initView();

        immersionBar17 = ImmersionBar.with(this);
        //状态栏使用深色字体
        immersionBar17.statusBarDarkFont(true);
        immersionBar17.init();
        // Shown when measuring the cache throws, so the label always gets a value.
        String cacheSize = "0M";
        try {
            cacheSize = CacheUtils.getCacheSize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheSizeView.setText(cacheSize);
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is measured again after clearing rather than assumed zero, so the label
                // shows whatever CacheUtils leaves behind.
                CacheUtils.clearCache(getContext());
                String cacheSize = "0M";
                try {

                    cacheSize = CacheUtils.getCacheSize(getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cacheSizeView.setText(cacheSize);
            }
        });
        //退出按钮
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This call goes through a new UserPresenter instance, not the fragment's own
                // presenter, and runs before the screen closes.
                new UserPresenter().registerPush();
                goBack();

            }
        });

        //意见反馈
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentHelper.startCommonActivity(getContext(), FeedbackFragment.class.getName());
            }
        });

        //关于
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentHelper.startCommonActivity(getContext(), AboutFragment.class.getName());
            }
        });

        //修改密码
        updatePwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Status 1 opens PasswordInitFragment in change mode, where the two fields must
                // differ and a request is sent.
                bundle.putInt("status", 1);
                IntentHelper.startCommonActivityWithBundle(getContext(), PasswordInitFragment.class.getName(), bundle);
            }
        });


        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When already bound the info screen opens with only the flag; otherwise the
                // authorization flow starts and the screen opens later from the WxUserInfoEvent
                // handler together with the fetched profile.
                if(isWxBound) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBindWx", isWxBound);
                    IntentHelper.startCommonActivityWithBundle(getContext(), WeChatInfoFragment.class.getName(), bundle);
                }else{
                    bindWechat();
                }

            }
        });

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("type", 1001014L);
                IntentHelper.startCommonActivityWithBundle(getContext(), PhoneChangeFragment.class.getName(), bundle);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the front, so bindings changed on the WeChat or
        // phone screens show up without rebuilding the view.
        refreshBindStatus();
    }

    private void refreshBindStatus() {
        String openId = null;
        // Reset first so a binding removed elsewhere clears the flag; with no cached user or no
        // contacts it stays false and both labels show the unbound text.
        isWxBound = false;
        if(ISATApplication.getUserInfo()!=null&&ISATApplication.getUserInfo().contacts!=null) {
            // Every contact is scanned; if several checked WeChat entries exist, the last one's
            // account becomes the openId that gets logged.
            for (Contact contact : ISATApplication.getUserInfo().contacts) {

                //1003002 为微信账号
                if (contact.accountType == 1003002l&&contact.isCheck) {
                    isWxBound = true;
                    openId = contact.account;
                }

            }
        }
        if(isWxBound){
            wxStatusView.setText("已绑定");
            wxStatusView.setTextColor(ContextCompat.getColor(getContext(),R.color.global_color_red));
        }else{
            wxStatusView.setText("未绑定");
            wxStatusView.setTextColor(ContextCompat.getColor(getContext(),R.color.text_gray));
        }
        LogUtil.i("userid："+ ISATApplication.getCurrentUserId()+" 绑定的手机号码："+(ISATApplication.getUserInfo()!=null?ISATApplication.getUserInfo().phone:null)+" 腾讯openid："+openId);

        // The phone counts as bound whenever the cached user has a non-empty phone, independent of
        // the contacts list.
        if(ISATApplication.getUserInfo()!=null&&!TextUtils.isEmpty(ISATApplication.getUserInfo().phone)){

            phoneStatusView.setText("已绑定");
            phoneStatusView.setTextColor(ContextCompat.getColor(getContext(),R.color.global_color_red));
        }else{
            phoneStatusView.setText("去绑定");
            phoneStatusView.setTextColor(ContextCompat.getColor(getContext(),R.color.text_gray));
        }
    }

    public void bindWechat() {
        // Without the WeChat app installed no request is sent, so no WxLoginEvent should follow.
        if (!ISATApplication.getInstance().wxApi.isWXAppInstalled()) {
            ToastUtil.showToast(getContext(), "您还未安装微信客户端");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        ISATApplication.getInstance().wxApi.sendReq(req);
        LogUtil.i("开始绑定微信账号");
    }
    @Subscribe
    public void onEvent(WxLoginEvent event) {
        LogUtil.i("微信登录成功");
        // A null code is treated as a failed authorization; otherwise the loading dialog stays up
        // until the WxUserInfoEvent handler dismisses it.
        if(event.code!=null){
            showLoading();
            ((UserPresenter)presenter).fetchWeixinUser(event.code);
        }else{
            ToastUtil.showToast(getContext(),"微信登录失败");
        }


    }

    /**
     * MAIN delivery lets this handler touch views and start activities whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WxUserInfoEvent event){
        LogUtil.i("WxUserInfoEvent presenter:"+presenter);
        // Compared by reference, so only the reply tied to this fragment's own presenter is
        // handled and events carrying any other presenter are ignored.
        if(event.presenter!=null&&event.presenter== presenter){

            dismissProgressDialog();
            switch (event.eventType){
                case 1000:
                    // A success type can still arrive without a profile; that case is reported as
                    // a failure instead of opening the screen.
                    if(event.userInfo != null) {
                        LogUtil.i("获取微信用户信息成功");
                        Bundle bundle = new Bundle();
                        // The current bind flag travels with the fetched profile so
                        // WeChatInfoFragment receives both.
                        bundle.putBoolean("isBindWx",isWxBound);
                        bundle.putParcelable("weiXinInfo",event.userInfo);
                        IntentHelper.startCommonActivityWithBundle(getContext(), WeChatInfoFragment.class.getName(),bundle);


                    }else {
                        LogUtil.i("获取微信用户信息失败");
                        ToastUtil.showToast(getContext(), "获取微信用户验证信息失败");

                    }
                    break;
                case 1001:
                    dismissProgressDialog();
                    ToastUtil.showToast(getContext(), "获取微信用户信息失败");
                    break;

            }
        }
    }
}
