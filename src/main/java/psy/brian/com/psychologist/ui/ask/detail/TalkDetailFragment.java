/*
 * Shows one talk identified by a busiId argument and lets the user sign up or cancel, share it and
 * add it to favourites. initData asks WishCommentPresenter for the talk, and the reply comes back
 * as a TalkInfoEvent that fills the header, background image, web description, sign-up photo list
 * and commit button. Sign-up and favourite actions also go through the presenter and return as
 * VoteEvent and AddFavEvent. Each handler ignores events from any presenter but this fragment's
 * own, and a vote result triggers a fresh load so the button and count follow the new state.
 */
package psy.brian.com.psychologist.ui.ask.detail;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.util.WebHelper;
import psy.brian.com.psychologist.model.entity.TalkInfo;
import psy.brian.com.psychologist.model.event.AddFavEvent;
import psy.brian.com.psychologist.model.event.TalkInfoEvent;
import psy.brian.com.psychologist.model.event.VoteEvent;
import psy.brian.com.psychologist.model.request.BusiTypeRequest;
import psy.brian.com.psychologist.ui.adapter.UserPhotoAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;
import psy.brian.com.psychologist.ui.widget.dialog.ShareDialog;
import com.isat.lib.util.ToastUtil;

public class TalkDetailFragment extends BaseFragment {

    @ViewInject(R.id.img_bg)
    ImageView imgBg;
    @ViewInject(R.id.tv_date)
    TextView dateText;
    @ViewInject(R.id.tv_position)
    TextView positionText;
    @ViewInject(R.id.tv_title)
    TextView titleText;
    @ViewInject(R.id.tv_people_num)
    TextView peopleNumText;
    @ViewInject(R.id.btn_commit)
    Button commitButton;
    @ViewInject(R.id.rv_users)
    RecyclerView usersList;
    @ViewInject(R.id.web_view)
    WebView webView;

    long busiId;
    TalkInfo talkInfo;

    UserPhotoAdapter userAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_talk_detal;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong returns 0 for a missing key, so an absent id and an explicit 0 both take the
        // error branch, which shows a "talk does not exist" toast and calls goBack.
        if (getArguments() != null && getArguments().getLong("busiId") != 0) {
            busiId = getArguments().getLong("busiId");
        } else {
            ToastUtil.show(getContext(), "坐谈不存在");
            goBack();
        }
    }

    @Override
    public String getTitleText() {
        return "坐谈详情";
    }

    @Override
    public WishCommentPresenter createPresenter() {
        return new WishCommentPresenter();
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        // The same button signs up and cancels: it always sends voteBusi with this busiId, and the
        // VoteEvent handler reloads the talk so the label flips. The listener is set here, before
        // showTalkInfo can run, because setOnClickListener makes a view clickable again and would
        // undo the setClickable(false) applied after the deadline.
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WishCommentPresenter) presenter).voteBusi(new BusiTypeRequest(busiId, 1005200100L));
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        usersList.setLayoutManager(manager);
        // The adapter is created here because the TalkInfoEvent handler calls setNewData on it.
        // The horizontal layout manager lays the sign-up photos out in a single row.
        userAdapter = new UserPhotoAdapter(R.layout.list_item_user_photo);
        usersList.setAdapter(userAdapter);
        super.initView();
    }

    /**
     * A null talk shows a load-failure toast and leaves the screen. Otherwise the talk is kept in
     * talkInfo, which the share action needs.
     */
    private void showTalkInfo(TalkInfo talkInfo) {
        if (talkInfo == null) {
            ToastUtil.show(getContext(), "获取坐谈失败");
            goBack();
        } else {
            this.talkInfo = talkInfo;
            if (!TextUtils.isEmpty(talkInfo.date)) {
                Calendar calendarS = DateUtil.parseCalendar(talkInfo.date);
                String date = DateUtil.formatDate(calendarS.getTimeInMillis());
                dateText.setText(date);
            }
            // Only the first resource's imgUrl is used. With no resources or an empty URL the
            // header falls back to the primary colour, which also serves as the placeholder and
            // error image while loading.
            if (talkInfo.resList != null && talkInfo.resList.size() > 0) {
                String imgUrl = talkInfo.resList.get(0).imgUrl;
                if (TextUtils.isEmpty(imgUrl)) {
                    imgBg.setImageResource(R.color.colorPrimary);
                } else {
                    ImageLoader.getInstance().display(ISATApplication.getContext(), imgBg, Uri.parse(imgUrl), true, true,
                            R.color.colorPrimary, R.color.colorPrimary);
                }
            } else {
                imgBg.setImageResource(R.color.colorPrimary);
            }
            titleText.setText(talkInfo.title);
            peopleNumText.setText(talkInfo.num + "人报名");
            positionText.setText(talkInfo.address);
            /**
             * 设置web
             */
            WebHelper.setupWebView(webView);
            LogUtil.i("html内容：" + talkInfo.desc);
            // Unlike NewsDetailFragment2, the description is loaded as-is, without passing through
            // HtmlUtils.
            webView.loadData(talkInfo.desc, "text/html; charset=UTF-8", null);
            // The talk's date doubles as the sign-up deadline. If its time in millis is before
            // now, the button turns gray, says sign-up is closed and stops taking clicks.
            // Otherwise status 1 labels it as cancel sign-up and any other status as sign up. For
            // example, a future date with status 0 shows "+报名".
            Calendar calendarE = DateUtil.parseCalendar(talkInfo.date);
            Calendar calendarNow = Calendar.getInstance();
            LogUtil.i("现在时间：" + calendarNow.getTimeInMillis() + "s 坐谈截止时间：" + calendarE.getTimeInMillis());
            if (calendarE.getTimeInMillis() < calendarNow.getTimeInMillis()) {
                //时间已经超过，设置不能点击
                commitButton.setText("报名已截止");
                commitButton.setBackgroundResource(R.drawable.btn_general_gray_selector);
                commitButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray1));
                commitButton.setClickable(false);
            } else {
                //时间未截止，根据状态判定显示
                if (talkInfo.status == 1) {
                    commitButton.setText("取消报名");
                } else {
                    commitButton.setText("+报名");
                }
            }
        }
    }

    @Override
    public void initData() {
        // The load result is delivered later as a TalkInfoEvent, not returned here.
        super.initData();
        ((WishCommentPresenter) presenter).loadTalkInfo(busiId);
    }

    @Subscribe
    public void onEvent(TalkInfoEvent event) {
        // Events are matched by presenter identity, so a TalkInfoEvent from any other presenter is
        // ignored.
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        // The progress dialog is dismissed before the switch, so it closes for type 1000, type
        // 1001 and any other event type.
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                showTalkInfo(event.talkObj);
                // A null supportUsers list keeps whatever the adapter showed before.
                if (event.supportUsers != null) {
                    userAdapter.setNewData(event.supportUsers);
                }
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_forward_fav;
    }

    @Override
    public void onCommit() {
        super.onCommit();
        toolbar.showOverflowMenu();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toolbar_r_1:
                // Sharing needs the loaded talk for its title and description, so a tap before
                // TalkInfoEvent arrives does nothing. The link is the share URL from NewsPresenter
                // with busiId appended as text; for example, id 42 adds "42" to its end.
                if (talkInfo == null) {
                    break;
                }
                String shareUrl = new NewsPresenter().getShareUrl(1004100215L);
                new ShareDialog(getActivity(), talkInfo.title, talkInfo.desc, null, shareUrl + busiId)
                        .showAtBottom();
                break;
            case R.id.toolbar_r_2:
                //收藏
                ((WishCommentPresenter) presenter).addFav(new BusiTypeRequest(busiId, 1005300115L));
                break;
        }
        return false;
    }

    @Subscribe
    public void onEvent(AddFavEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // The server's rtnMsg is shown when present; otherwise a generic success message
                // appears.
                if (!TextUtils.isEmpty(event.rtnMsg)) {
                    ToastUtil.show(getContext(), event.rtnMsg);
                } else {
                    ToastUtil.show(getContext(), "操作成功");
                }
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(VoteEvent event){
        if(event.presenter==null||event.presenter!=presenter){
            return;
        }
        switch (event.eventType) {
            case 1000:
                if (!TextUtils.isEmpty(event.rtnMsg)) {
                    ToastUtil.show(getContext(), event.rtnMsg);
                } else {
                    ToastUtil.show(getContext(), "操作成功");
                }
                ((WishCommentPresenter) presenter).loadTalkInfo(busiId);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
