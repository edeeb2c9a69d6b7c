/*
 * Shows WeChat account details and binds or unbinds WeChat for the current user, choosing the mode
 * from the "isBindWx" argument. For unbinding, the name comes from the cached user's checked
 * contact of type 1003002, and the avatar is the user's own photo. For binding, the name and
 * avatar come from the WeiXinInfo argument, and its openid is sent as the contact. Either request
 * shows a loading dialog, and its result event reloads user info on success. A later MyInfoEvent
 * from this fragment's presenter closes the screen.
 */
package psy.brian.com.psychologist.ui.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.isat.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.user.Contact;
import psy.brian.com.psychologist.model.entity.user.WeiXinInfo;
import psy.brian.com.psychologist.model.event.BindThirdAccountEvent;
import psy.brian.com.psychologist.model.event.MyInfoEvent;
import psy.brian.com.psychologist.model.event.UnBindThirdAccountEvent;
import psy.brian.com.psychologist.model.request.BindThirdAccountRequest;
import psy.brian.com.psychologist.model.request.UnBindThirdAccountRequest;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;
import psy.brian.com.psychologist.util.ImageUtils;

public class WeChatInfoFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.tv_wechat_name)
    TextView wechatNameText;

    @ViewInject(R.id.img_user)
    ImageView avatarImage;

    @ViewInject(R.id.btn_bind)
    Button bindButton;

    ImmersionBar immersionBar;

    WeiXinInfo weiXinInfo;

    boolean isWxBound = false;//当前账户是否绑定了微信

    /**
     * getArguments() must return a bundle here; when "isBindWx" is missing, getBoolean returns
     * false and the screen opens in bind mode.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isWxBound = getArguments().getBoolean("isBindWx");
        weiXinInfo = getArguments().getParcelable("weiXinInfo");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wechat_info;
    }

    @Override
    public String getTitleText() {
        return "微信用户信息";
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    /**
     * The immersion bar created here is released in onDestroy.
     */
    @Override
    public void initView() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();

        if (isWxBound) {//解绑
            titleView.setText("解绑微信号");

            // Walks every contact; each checked contact of type 1003002 sets the name and attaches
            // the unbind listener, so if several match, the last one's remark stays shown.
            if (ISATApplication.getUserInfo() != null && ISATApplication.getUserInfo().contacts != null) {
                for (Contact contact : ISATApplication.getUserInfo().contacts
                        ) {
                    if (contact.accountType == 1003002 && contact.isCheck) {//微信已经绑定
                        ImageUtils.loadImage(avatarImage, ISATApplication.getUserInfo().getPhotoUrl());
                        wechatNameText.setText(contact.remark);
                        //显示解绑按钮
                        bindButton.setText("解绑绑定");
                        bindButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showUnbindDialog(1003002);
                            }
                        });
                    }
                }
            }
        } else {//绑定
            // With no WeChat info the method returns early, leaving the bind button without a
            // listener.
            if (weiXinInfo == null) {
                ToastUtil.show(getContext(), "微信信息不存在");
                return;
            }
            titleView.setText("绑定微信号");
            ImageUtils.loadImage(avatarImage, weiXinInfo.getHeadimgurl());
            wechatNameText.setText(weiXinInfo.getNickname());
            bindButton.setText("绑定微信");
            bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loading dialog is dismissed by the BindThirdAccountEvent handler.
                    showLoading();
                    BindThirdAccountRequest request = new BindThirdAccountRequest();
                    request.type = 1003002;
                    request.nickName = weiXinInfo.getNickname();
                    request.contact = weiXinInfo.getOpenid();
                    // The request is sent with isCheck set to 1, and userImgUrl is only set when
                    // the WeChat avatar URL is non-null.
                    request.isCheck = 1;
                    if (weiXinInfo.getHeadimgurl() != null) {
                        request.userImgUrl = weiXinInfo.getHeadimgurl();
                    }
                    ((UserPresenter) presenter).bindThirdAccount(request);
                }
            });
        }
        super.initView();
    }

    /**
     * Asks for confirmation first; only the positive button shows the loading dialog and sends the
     * unbind request for the given account type.
     */
    private void showUnbindDialog(final int type) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setMessage("确定要解绑当前账号吗？解绑后将无法使用此账号登录");
        alertDialog.setTitle(getString(R.string.hint));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定解绑", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading();
                UnBindThirdAccountRequest request = new UnBindThirdAccountRequest();
                request.type = type;
                ((UserPresenter) presenter).unbindThirdAccount(request);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Handled whatever presenter posted it; on success it marks WeChat as unbound and reloads the
     * user, whose MyInfoEvent then closes the screen.
     */
    @Subscribe
    public void onEvent(UnBindThirdAccountEvent event) {
        LogUtil.i("微信解绑");
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), "解绑成功");
                isWxBound = false;
                ((UserPresenter) presenter).loadUserInfo(ISATApplication.getCurrentUserId());
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Handled whatever presenter posted it; on success it marks WeChat as bound and reloads user
     * info, and the resulting MyInfoEvent closes the screen.
     */
    @Subscribe
    public void onEvent(BindThirdAccountEvent event) {
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), "绑定成功");
                isWxBound = true;
                //刷新个人信息
                ((UserPresenter) presenter).loadUserInfo(ISATApplication.getCurrentUserId());
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    /**
     * Only events from this fragment's presenter count, so a reload requested elsewhere does not
     * close this screen.
     */
    @Subscribe
    public void onEvent(MyInfoEvent event) {
        if (event.presenter != null && event.presenter == presenter) {
            switch (event.eventType) {
                case 1000:
                    goBack();
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }
}
