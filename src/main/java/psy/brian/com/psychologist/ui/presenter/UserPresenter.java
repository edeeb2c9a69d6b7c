/*
 * Handles user profiles, fan and follow lists, dictionary data, feedback, third-account binding,
 * sign-out and a WeChat profile lookup. Most methods send a request with this presenter as the
 * callback. onSuccess adjusts some responses before super.onSuccess: the current user's own
 * profile is saved along with the token, fan and follow pages are merged into one shared list, and
 * dictionary data replaces the local DictInfo table that getDictsByGid reads. fetchWeixinUser
 * instead makes its own HTTP calls on an io thread and posts its results straight to EventBus.
 */
package psy.brian.com.psychologist.ui.presenter;

import com.google.gson.Gson;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

import psy.brian.com.psychologist.ApiException;
import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.model.db.DatabaseManager;
import psy.brian.com.psychologist.model.entity.DictInfo;
import psy.brian.com.psychologist.model.entity.user.BaseUser;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.entity.user.WeiXinInfo;
import psy.brian.com.psychologist.model.entity.user.WxTokenInfo;
import psy.brian.com.psychologist.model.event.BasUserInfoEvent;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.BindThirdAccountEvent;
import psy.brian.com.psychologist.model.event.DictListEvent;
import psy.brian.com.psychologist.model.event.FansListEvent;
import psy.brian.com.psychologist.model.event.FeedbackEvent;
import psy.brian.com.psychologist.model.event.FollowCancelEvent;
import psy.brian.com.psychologist.model.event.FollowListEvent;
import psy.brian.com.psychologist.model.event.FollowOnEvent;
import psy.brian.com.psychologist.model.event.MyInfoEvent;
import psy.brian.com.psychologist.model.event.QiNiuTokenEvent;
import psy.brian.com.psychologist.model.event.UnBindThirdAccountEvent;
import psy.brian.com.psychologist.model.event.UpdateUserEvent;
import psy.brian.com.psychologist.model.event.WxUserInfoEvent;
import psy.brian.com.psychologist.model.request.BindThirdAccountRequest;
import psy.brian.com.psychologist.model.request.DictListRequest;
import psy.brian.com.psychologist.model.request.FeedbackRequest;
import psy.brian.com.psychologist.model.request.FollowOnRequest;
import psy.brian.com.psychologist.model.request.GeneralUserListRequest;
import psy.brian.com.psychologist.model.request.UnBindThirdAccountRequest;
import psy.brian.com.psychologist.model.request.UpdateUserInfoRequest;
import psy.brian.com.psychologist.model.request.UserInfoRequest;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserPresenter extends BaseLoginPresenter  {
    List<BaseUser> userList;
    private int userPage=1;
    /**
     * Fan and follow lists share userList, userPage and this flag, so a non-refresh load of one
     * list continues the counter the other list left.
     */
    boolean refresh;
    public void loadUserInfo(long userId){
        UserInfoRequest request = new UserInfoRequest();
        request.userId=userId;
        Subscription s = getClient().requestWithCallback("user/userInfoGet", request,
                MyInfoEvent.class, this);
        subscriptions.add(s);
    }
    public void loadUserInfoByIm(long userId){
        UserInfoRequest request = new UserInfoRequest();
        request.userId=userId;
        Subscription s = getClient().requestWithCallback("user/userInfoGetByIm", request,
                BasUserInfoEvent.class, this);
        subscriptions.add(s);
    }

    public void updateUser(UpdateUserInfoRequest request){
        Subscription s = getClient().requestWithCallback("user/userUpdate", request,
                UpdateUserEvent.class, this);
        subscriptions.add(s);
    }

    public void loadQiniuToken(){
        Subscription s = getClient().requestWithCallback("/qiniu/getQiniuToken", null,
                QiNiuTokenEvent.class, this);
        subscriptions.add(s);
    }
    @Override
    public void onSuccess(BaseEvent e) {
        if(e instanceof MyInfoEvent){
                UserInfo user = ((MyInfoEvent) e).user;
                // The profile is stored only when it is the signed-in user's own, and only when a
                // token exists. tid is filled from the token before saving so that the stored copy
                // keeps it. Profiles of other users pass through without being saved.
                if(user!=null && ISATApplication.getToken()!=null && user.id==ISATApplication.getCurrentUserId()){
                    user.tid=ISATApplication.getToken();
                    requestClient.saveUser(user);
                }
        }
        else if(e instanceof FansListEvent){
            FansListEvent event =(FansListEvent) e;
            // end is set from appendUsers before userList is replaced by the whole accumulated
            // list, the same as for follow lists below.
            event.end = appendUsers(event.userList);
            event.userList = userList;
        }
        else if(e instanceof FollowListEvent){
            FollowListEvent event =(FollowListEvent) e;
            event.end = appendUsers(event.userList);
            event.userList = userList;
        }
        else if(e instanceof DictListEvent){
            DictListEvent event =(DictListEvent) e;
            try {
                LogUtil.i("添加字典数据");
                // The whole DictInfo table is dropped before saving, so afterwards it holds only
                // the entries from this response. A DbException is only printed.
                DatabaseManager.getInstance(false).getDb().dropTable(DictInfo.class);
                DatabaseManager.getInstance(false).getDb().save(event.dataList);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
        }
        super.onSuccess(e);
    }

    /**
     * Clears the in-memory user, logs out of the iLive SDK and removes stored users. It then posts
     * an ApiException with code 900 on EventBus for subscribers of that type.
     */
    public void registerPush(){
        ISATApplication.getInstance().setUserInfo((UserInfo) null);
        ILiveLoginManager.getInstance().iLiveLogout(null);
        requestClient.clearUsers();
        EventBus.getDefault().post(new ApiException(900,""));
    }

    public void submitFeedback(FeedbackRequest request){
        Subscription s = getClient().requestWithCallback("user/feedback", request,
                FeedbackEvent.class, this);
        subscriptions.add(s);
    }

    public void loadFansList(boolean isRefresh,long userId){
        GeneralUserListRequest request = new GeneralUserListRequest();
        request.userId=userId;
        request.pageNum=userPage;
        refresh = isRefresh;
        // A refresh asks for page 1 and creates the list. The list is created only here or in
        // loadFollowList, so a refresh must come before any page is appended.
        if(isRefresh){
            request.pageNum=1;
            userList = new ArrayList<>();
        }
        Subscription s = getClient().requestWithCallback("social/fansList",request,
                FansListEvent.class,this);
        subscriptions.add(s);
    }
    public void loadFollowList(boolean isRefresh,long userId){
        GeneralUserListRequest request = new GeneralUserListRequest();
        request.userId=userId;
        request.pageNum=userPage;
        refresh = isRefresh;
        if(isRefresh){
            request.pageNum=1;
            userList = new ArrayList<>();
        }
        Subscription s =  getClient().requestWithCallback("social/concernedList",request,
                FollowListEvent.class,this);
        subscriptions.add(s);
    }

    /**
     * Clears and resets on refresh, then always advances the counter. It returns true unless the
     * page held exactly 10 users: 10 give false, while 3 users, none or null give true.
     */
    private boolean appendUsers(List<BaseUser> users) {
        boolean more = true;
        if(refresh){
            userList.clear();
            userPage=1;
        }
        userPage++;
        if(users!=null && users.size()>0){
            userList.addAll(users);
            if(users.size()==10){
                more=false;
            }
        }
        return more;
    }

    public void followUser(long userId,boolean areadyFollowed){
        FollowOnRequest request = new FollowOnRequest();
        request.userId=userId;
        // status is 1 when areadyFollowed is true and -1 otherwise. The event class follows the
        // same flag: FollowOnEvent for true and FollowCancelEvent for false.
        request.status=areadyFollowed?1:-1;
        Subscription s = getClient().requestWithCallback("social/focusOn",request,areadyFollowed?FollowOnEvent.class:FollowCancelEvent.class,this);
        subscriptions.add(s);
    }

    public void loadDictList(int[] gids){
        DictListRequest request = new DictListRequest();
        request.gids=gids;
        Subscription s = getClient().requestWithCallback("sys/dictList",request,DictListEvent.class,this);
        subscriptions.add(s);
    }
    /**
     * Reads cached dictionary entries of one group. On a DbException it returns an empty list.
     */
    public List<DictInfo> getDictsByGid(int gid){
        List<DictInfo> dicts;
        try {
            dicts= DatabaseManager.getInstance(false).getDb().selector(DictInfo.class)
                    .where("gid", "=", gid).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            dicts = new ArrayList<>();
        }
        return dicts;
    }

    public void bindThirdAccount(BindThirdAccountRequest request){
        Subscription s = getClient().requestWithCallback("user/bindThirdAccount",request, BindThirdAccountEvent.class,this);
        subscriptions.add(s);
    }
    public void unbindThirdAccount(UnBindThirdAccountRequest request){
        Subscription s = getClient().requestWithCallback("user/unbindThirdAccount",request, UnBindThirdAccountEvent.class,this);
        subscriptions.add(s);
    }

    /**
     * This is a two-step exchange. The code is traded for an access token and openid, which are
     * then used to fetch the profile. Every failure posts eventType 1001, whether it is a
     * non-success status or an IOException in either step. Only success posts 1000 with the
     * profile. Every event carries this presenter, which the screens filter on.
     */
    public void fetchWeixinUser(final String code){
        // The single emitted value only triggers the body once. subscribeOn moves that body to an
        // io thread, so the blocking OkHttp calls never run on the caller's thread.
        Observable<String> accountObservable = Observable.just("");
        Subscription s = accountObservable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        String weixin_url = ISATApplication.getWxApiUrl() + "sns/oauth2/access_token?appid=YOUR_WX_APP_ID" +
                        "&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code";
                        OkHttpClient client =
                                new OkHttpClient();
                        final Request request_1 =
                                new Request.Builder().url(weixin_url).build();
                        try {
                            // execute blocks until the token response arrives. The profile request
                            // below depends on that response.
                            Response response_1 = client.newCall(request_1).execute();
                            if (response_1.isSuccessful()){
                                String respBody = response_1.body().string();
                                // the token response carries the access token, so it is not logged
                                LogUtil.i("http get resp received");
                                Gson gson = new Gson();
                                // The parsed token supplies access_token and openid for the
                                // profile request.
                                WxTokenInfo token = gson.fromJson(respBody,WxTokenInfo.class);

                                String userInfoUrl = ISATApplication.getWxApiUrl() + "sns/userinfo?access_token="+
                                        token.access_token+ "&openid=" + token.openid;
                                final Request request_2 =
                                        new Request.Builder().url(userInfoUrl).build();
                                try {
                                    Response response_2 = client.newCall(request_2).execute();
                                    if (response_2.isSuccessful()){
                                        String respBody2 = response_2.body().string();
                                        // Unlike the token response, the profile body is logged in
                                        // full.
                                        LogUtil.i("http get resp:" + respBody2);
                                        WeiXinInfo userinfo = gson.fromJson(respBody2,WeiXinInfo.class);
                                        WxUserInfoEvent e = new WxUserInfoEvent();
                                        e.eventType = 1000;
                                        e.userInfo = userinfo;
                                        e.presenter = UserPresenter.this;
                                        EventBus.getDefault().post(e);
                                    }
                                    else{
                                        WxUserInfoEvent e = new WxUserInfoEvent();
                                        e.eventType = 1001;
                                        e.presenter = UserPresenter.this;
                                        EventBus.getDefault().post(e);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    WxUserInfoEvent e2 = new WxUserInfoEvent();
                                    e2.eventType = 1001;
                                    e2.presenter = UserPresenter.this;
                                    EventBus.getDefault().post(e2);
                                }

                            }
                            else{
                                WxUserInfoEvent e = new WxUserInfoEvent();
                                e.eventType = 1001;
                                e.presenter = UserPresenter.this;
                                EventBus.getDefault().post(e);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            WxUserInfoEvent e2 = new WxUserInfoEvent();
                            e2.eventType = 1001;
                            e2.presenter = UserPresenter.this;
                            EventBus.getDefault().post(e2);
                        }
                    }}
                , new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        WxUserInfoEvent e2 = new WxUserInfoEvent();
                        e2.eventType = 1001;
                        e2.presenter = UserPresenter.this;
                        EventBus.getDefault().post(e2);
                    }
                });
        subscriptions.add(s);
    }
}
