/*
 * Receives WeChat's callback intents and hands them to the SDK, whose handleIntent calls back
 * onReq or onResp on this activity. Only a SendAuth answer produces a WxLoginEvent on EventBus.
 * Every path ends in finish, so the page never stays open. onNewIntent covers an answer that
 * arrives while an instance is still running.
 */
package psy.brian.com.psychologist.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.model.event.WxLoginEvent;

/**
 * WeChat starts this page with the answer to a request of the app. The answer to the login request
 * (SendAuth) is posted as WxLoginEvent: the code on success, a null code otherwise ("微信登录失败").
 * The page shows nothing and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest answer.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // Anything that is not a WeChat answer just closes the page.
        if (!ISATApplication.getInstance().wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that WeChat starts are not handled; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WxLoginEvent event = new WxLoginEvent();
            // Only ERR_OK passes the code on. A cancel, a denial or any other error code leaves
            // code null.
            event.code = resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : null;
            EventBus.getDefault().post(event);
        }
        finish();
    }
}
