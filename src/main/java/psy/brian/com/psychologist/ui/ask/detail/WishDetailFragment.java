/*
 * Shows one wish, fetched by the nonzero id passed in the "busiId" argument, and lets the viewer
 * apply to claim it, support it, post a message, share it, favourite it, or end or exit it. All
 * server work goes through this fragment's WishCommentPresenter, and results come back as EventBus
 * events. Each handler ignores events whose presenter is not this fragment's own. Loading follows
 * a fixed order: initData requests the wish, the WishInfoEvent handler renders it and only then
 * requests the first page of messages, and scrolling requests further pages. Actions that change
 * the wish's state reload it, so the buttons and the toolbar menu follow its current flags.
 */
package psy.brian.com.psychologist.ui.ask.detail;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.isat.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.social.WishInfo;
import psy.brian.com.psychologist.model.event.AddFavEvent;
import psy.brian.com.psychologist.model.event.ApplyWishCalimEvent;
import psy.brian.com.psychologist.model.event.WishExitEvent;
import psy.brian.com.psychologist.model.event.WishInfoEvent;
import psy.brian.com.psychologist.model.event.WishMsgListEvent;
import psy.brian.com.psychologist.model.event.WishOptionEvent;
import psy.brian.com.psychologist.model.request.BusiTypeRequest;
import psy.brian.com.psychologist.ui.adapter.UserPhotoAdapter;
import psy.brian.com.psychologist.ui.adapter.WishMsgAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;
import psy.brian.com.psychologist.ui.widget.CircleImageView;
import psy.brian.com.psychologist.ui.widget.dialog.ShareDialog;

public class WishDetailFragment extends BaseFragment {
    @ViewInject(R.id.img_bg)
    ImageView img_bg;
    @ViewInject(R.id.tv_date)
    TextView tvDate;
    @ViewInject(R.id.tv_user_name)
    TextView tvUserName;
    @ViewInject(R.id.img_user)
    CircleImageView imgUser;
    @ViewInject(R.id.tv_support)
    TextView tvSupport;
    @ViewInject(R.id.btn_claim)
    Button btnClaim;
    @ViewInject(R.id.btn_message)
    Button btnMessage;
    @ViewInject(R.id.rv_users)
    RecyclerView rvUsers;
    @ViewInject(R.id.rv_comment)
    RecyclerView rvComment;

    /**
     * Read once in onCreate and reused by every request. It is also forwarded to
     * WishMsgEditFragment under the same "busiId" key.
     */
    long wishId;
    WishMsgAdapter commentAdapter;
    /**
     * Stays null until the first WishInfoEvent and is replaced on every reload. The menu handler,
     * the share dialog and the message-list handler all read it after that point.
     */
    WishInfo wishInfo;
    UserPhotoAdapter userPhotoAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle and an id of 0 are treated alike: a toast is shown, the screen closes,
        // and wishId keeps its default of 0.
        if (getArguments() == null || getArguments().getLong("busiId") == 0) {
            ToastUtil.show(getContext(), "心愿id不存在");
            goBack();
        } else {
            wishId = getArguments().getLong("busiId");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_calim_xinyuan;
    }

    @Override
    public String getTitleText() {
        return "心愿详情";
    }

    @Override
    public WishCommentPresenter createPresenter() {
        return new WishCommentPresenter();
    }
    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ApplyWishCalimEvent handler calls dismissProgressDialog when the answer
                // arrives, whichever branch it takes.
                showLoading();
                ((WishCommentPresenter) presenter).applyWishClaim(wishId);
            }
        });
        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The editor's onCreate reads the same "busiId" key and rejects 0, so it opens
                // only for the id this screen already accepted.
                Bundle bundle = new Bundle();
                bundle.putLong("busiId", wishId);
                IntentHelper.startCommonActivityWithBundle(getContext(), WishMsgEditFragment.class.getName(), bundle);
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // This is a horizontal strip of supporter photos. It is filled from
        // WishInfoEvent.supportUsers each time the wish loads.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvUsers.setLayoutManager(layoutManager);
        userPhotoAdapter = new UserPhotoAdapter(R.layout.list_item_user_photo);
        rvUsers.setAdapter(userPhotoAdapter);


        // The adapter receives this fragment's own presenter instance rather than a new one.
        commentAdapter = new WishMsgAdapter(R.layout.list_item_wish_msg, getContext(), (WishCommentPresenter) presenter);
        // Scrolling to the end passes false, where the first load and every refresh pass true. The
        // WishMsgListEvent handler later finishes or ends load-more.
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                ((WishCommentPresenter) presenter).loadWishMsgs(wishId, false);
            }
        });
        commentAdapter.setEmptyView(getEmptyView(null));
        rvComment.setLayoutManager(new LinearLayoutManager(getContext()));
        rvComment.setAdapter(commentAdapter);
        tvSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusiTypeRequest busiTypeRequest = new BusiTypeRequest();
                // The fixed busiType is passed through unchanged. Its answer arrives as a
                // WishOptionEvent, which refreshes both the wish and its messages.
                busiTypeRequest.busiType = 1005100101L;
                busiTypeRequest.busiId = wishId;
                ((WishCommentPresenter) presenter).loadWishOption(busiTypeRequest);
            }
        });
        super.initView();
    }

    /**
     * Copies a loaded wish into the views and the toolbar, and keeps it in wishInfo for later
     * handlers. A null wish shows a toast and closes the screen instead.
     */
    private void showWishInfo(final WishInfo wishInfo) {
        if (wishInfo == null) {
            ToastUtil.show(getContext(), "获取心愿失败");
            goBack();
        } else {
            this.wishInfo = wishInfo;
            tvDate.setText(wishInfo.getPubTime());
            if (wishInfo.basUserInfo != null) {
                tvUserName.setText(wishInfo.basUserInfo.nickName);
                // The avatar opens the publisher's profile. The listener is set only when
                // publisher info is present, so a wish without it leaves the avatar inert.
                imgUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentHelper.startUserProfile(getContext(), wishInfo.basUserInfo.userId);
                    }
                });
            } else {
                tvUserName.setText("");
            }
            // This is called even when basUserInfo is null, so the avatar is handled for both
            // cases.
            ImageUtils.loadAvatar(imgUser, wishInfo.basUserInfo);
            // The header uses only the first resource's imgUrl. A null list, an empty list and an
            // empty URL all fall back to the red colour resource, which also serves as the
            // placeholder and error image while a real picture loads.
            if (wishInfo.resList != null) {
                if (wishInfo.resList.size() > 0) {
                    String wishPic = wishInfo.resList.get(0).imgUrl;
                    if (TextUtils.isEmpty(wishPic)) {
                        img_bg.setImageResource(R.color.global_color_red);
                    } else {
                        ImageLoader.getInstance().display(ISATApplication.getContext(), img_bg, Uri.parse(wishPic), true, true, R.color.global_color_red, R.color.global_color_red);
                    }
                } else {
                    img_bg.setImageResource(R.color.global_color_red);
                }
            } else {
                img_bg.setImageResource(R.color.global_color_red);
            }
            // num1 is shown as the supporter count; for example, 12 becomes "12人支持".
            tvSupport.setText(wishInfo.num1 + "人支持");
            // A viewer who is not the publisher and is looking at a wish with another status sees
            // only the claim button. The message list stays hidden for them even though messages
            // are still loaded after each WishInfoEvent.
            if (wishInfo.status == 2 || (wishInfo.basUserInfo != null && wishInfo.basUserInfo.userId == ISATApplication.getCurrentUserId())) {//已认领或自己的心愿-隐藏认领按钮，显示发布留言的按钮
                btnClaim.setVisibility(View.GONE);
                btnMessage.setVisibility(View.VISIBLE);
                rvComment.setVisibility(View.VISIBLE);
            } else {
                btnClaim.setVisibility(View.VISIBLE);
                btnMessage.setVisibility(View.GONE);
                rvComment.setVisibility(View.GONE);
            }
            // favStatus 0 selects the plain menus, and any other value selects the cancel
            // variants. Within each set, the publisher check runs before the status check, so a
            // publisher viewing a wish with status 2 still gets the complete menu. The menu is
            // cleared first so that repeated reloads do not stack items.
            if (wishInfo.favStatus == 0) {
                toolbar.getMenu().clear();
                if (wishInfo.basUserInfo != null && ISATApplication.getCurrentUserId() == wishInfo.basUserInfo.userId) {
                    toolbar.inflateMenu(R.menu.menu_forward_fav_complete);
                } else if (wishInfo.status == 2) {
                    toolbar.inflateMenu(R.menu.menu_forward_fav_exit);
                } else {
                    toolbar.inflateMenu(R.menu.menu_forward_fav);
                }
            } else {
                toolbar.getMenu().clear();
                if (wishInfo.basUserInfo != null && ISATApplication.getCurrentUserId() == wishInfo.basUserInfo.userId) {
                    toolbar.inflateMenu(R.menu.menu_forward_fav_cancel_complete);
                } else if (wishInfo.status == 2) {
                    toolbar.inflateMenu(R.menu.menu_forward_fav_cancel_exit);
                } else {
                    toolbar.inflateMenu(R.menu.menu_forward_fav_cancel);
                }
            }
        }
    }

    /**
     * Only the wish itself loads here; its comments load once it has arrived, and again in onResume.
     */
    @Override
    public void initData() {
        super.initData();

        ((WishCommentPresenter) presenter).loadWishInfo(wishId);
    }

    @Subscribe
    public void onEvent(final WishMsgListEvent event) {
        // EventBus delivers to every registered subscriber. The identity check drops results
        // requested by any other presenter, including one from another open instance of this
        // screen.
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                LogUtil.i("end:" + event.end);
                // Only the wish's publisher gets claims shown in the message list. This reads
                // wishInfo, which is why messages are first requested after the wish has been
                // rendered.
                if (wishInfo.basUserInfo != null && wishInfo.basUserInfo.userId == ISATApplication.getCurrentUserId()) {
                    commentAdapter.setShowClaims(true);
                } else {
                    commentAdapter.setShowClaims(false);
                }
                commentAdapter.setNewData(event.commentList);
                // loadMoreComplete resets the loading footer. loadMoreEnd then marks the final
                // page when event.end is true, and BaseQuickAdapter stops calling
                // onLoadMoreRequested after that.
                commentAdapter.loadMoreComplete();
                if (event.end) {
                    commentAdapter.loadMoreEnd();
                }
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(final WishInfoEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        // Dismissed before the switch, so both branches close the progress dialog.
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                // Rendering comes first so that wishInfo is set before the message request whose
                // event reads it.
                this.showWishInfo(event.wishInfo);
                ((WishCommentPresenter) presenter).loadWishMsgs(wishId, true);
                // A null supporter list leaves the photos from the previous load on screen.
                if (event.supportUsers != null) {
                    userPhotoAdapter.setNewData(event.supportUsers);
                }
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }
    @Subscribe
    public void onEvent(final ApplyWishCalimEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), "申请认领成功！");
              break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Override
    public int getMenuResId() {
        // This menu backs the commit action only; showWishInfo later replaces the toolbar menu
        // with one chosen from the wish's flags.
        return R.menu.commit_wish;
    }

    @Override
    public void onCommit() {
        super.onCommit();
        // The commit action opens the toolbar's overflow menu instead of submitting anything.
        toolbar.showOverflowMenu();
    }

    @Subscribe
    public void onEvent(final AddFavEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                if (!TextUtils.isEmpty(event.rtnMsg)) {
                    ToastUtil.show(getContext(), event.rtnMsg);
                } else {
                    ToastUtil.show(getContext(), "操作成功");
                }
                ((WishCommentPresenter) presenter).loadWishInfo(wishId);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toolbar_r_1:
                // Uses the title and busiId of the last loaded wish, so it depends on wishInfo
                // having been set by a WishInfoEvent.
                ShareDialog shareDialog = new ShareDialog(getActivity(), wishInfo.title, "心愿转发", null, "http://wish-share.example:8096/share/wish/index.html?id=" + wishInfo.busiId);
                shareDialog.show();
                break;
            case R.id.toolbar_r_2:
                ToastUtil.show(getContext(), "收藏");
                ((WishCommentPresenter) presenter).addFav(new BusiTypeRequest(wishId, 1005300112L));
                break;
            case R.id.toolbar_r_3:
                // Uses the same publisher-then-status order as the menu choice in showWishInfo.
                // The publisher is offered to end the wish, a viewer of a wish with status 2 is
                // offered to exit, and anyone else only gets a toast.
                if (wishInfo.basUserInfo != null && wishInfo.basUserInfo.userId == ISATApplication.getCurrentUserId()) {//自己的心愿
                    final  AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage("确定要结束心愿吗？结束心愿后其他用户不可留言，不可申请认领");
                    alertDialog.setTitle(getString(R.string.hint));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "结束心愿", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BusiTypeRequest busiTypeRequest = new BusiTypeRequest();
                            busiTypeRequest.busiId = wishId;
                            // Both dialogs call exitWish and differ only in this busiType. Either
                            // result arrives as a WishExitEvent.
                            busiTypeRequest.busiType = 1005100107L;
                            ((WishCommentPresenter) presenter).exitWish(busiTypeRequest);
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "暂不结束", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();
                } else if (wishInfo.status == 2) {
                    final  AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage("确定要退出心愿吗？退出心愿后");

                    alertDialog.setTitle(getString(R.string.hint));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "退出心愿", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BusiTypeRequest busiTypeRequest = new BusiTypeRequest();
                            busiTypeRequest.busiId = wishId;
                            busiTypeRequest.busiType = 1005100102L;
                            ((WishCommentPresenter) presenter).exitWish(busiTypeRequest);
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "暂不退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();
                } else {
                    ToastUtil.show(getContext(), "只有发布者或认领成功的用户才可以退出心愿");
                }
                break;
        }
        // Returning false for every item, handled or not, leaves further dispatch to the caller.
        return false;
    }

    /**
     * Each return to this screen reloads the comments from the start, so a message posted in
     * WishMsgEditFragment appears. Showing them needs the wish (its owner sees the claims), so the
     * first load follows the wish's WishInfoEvent.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wishInfo != null)
            ((WishCommentPresenter) presenter).loadWishMsgs(wishId, true);
    }

    @Subscribe
    public void onEvent(final WishOptionEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                if (!TextUtils.isEmpty(event.rtnMsg)) {
                    ToastUtil.show(getContext(), event.rtnMsg);
                } else {
                    ToastUtil.show(getContext(), "操作成功");
                }
                ((WishCommentPresenter) presenter).loadWishInfo(wishId);
                ((WishCommentPresenter) presenter).loadWishMsgs(wishId, true);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }
    @Subscribe
    public void onEvent(final WishExitEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), "结束心愿成功");
                // The screen closes after either ending or exiting, because both actions share
                // this event.
                WishDetailFragment.this.goBack();
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }
}
