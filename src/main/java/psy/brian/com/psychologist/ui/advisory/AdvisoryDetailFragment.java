/*
 * Shows one advisory question, identified by the busiId argument, together with its comment list,
 * and lets the user comment, vote "want to ask", and share it. Each resume asks AdvisoryPresenter
 * for the question detail. The detail event stores queInfo and calls showQueInfo, which fills the
 * views and then asks WishCommentPresenter for the comments, so every detail reload also refreshes
 * the comments. Results come back as EventBus events, and each handler ignores events whose
 * presenter is not the one this fragment created. Successful votes and favourites reload the
 * detail. Successful adds, likes and deletes reload only the comments.
 */
package psy.brian.com.psychologist.ui.advisory;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.OnKeyboardListener;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.Comment;
import psy.brian.com.psychologist.model.entity.user.AdvisorQueInfo;
import psy.brian.com.psychologist.model.event.AddCommentEvent;
import psy.brian.com.psychologist.model.event.AddFavEvent;
import psy.brian.com.psychologist.model.event.AdvisoryProblemDetailEvent;
import psy.brian.com.psychologist.model.event.CommentListEvent;
import psy.brian.com.psychologist.model.event.DeleteCommentEvent;
import psy.brian.com.psychologist.model.event.FeedbackEvent;
import psy.brian.com.psychologist.model.event.LikeEvent;
import psy.brian.com.psychologist.model.event.VoteEvent;
import psy.brian.com.psychologist.model.request.BusiTypeRequest;
import psy.brian.com.psychologist.ui.adapter.AdvisoryCommentAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.AdvisoryPresenter;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;
import psy.brian.com.psychologist.ui.widget.BigKnockTextView;
import psy.brian.com.psychologist.ui.widget.dialog.ShareDialog;

import com.isat.lib.util.ToastUtil;

public class AdvisoryDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created and configured in initView and released in onDestroy, so the status-bar and keyboard
     * handling live exactly as long as the fragment.
     */
    ImmersionBar immersionBar3;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_advisory_detail;
    }

    @Override
    public String getTitleText() {
        return "详情";
    }

    @Override
    public AdvisoryPresenter createPresenter() {
        return new AdvisoryPresenter();
    }

    /**
     * Id of the question being shown, read once from the arguments in onCreate and used by every
     * detail, comment, vote and share call.
     */
    long busiId;
    boolean scrollToComment=false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong returns 0 for a missing key, so an absent id and an explicit 0 both take
        // the "not found" branch.
        busiId = getArguments().getLong("busiId");
        if(busiId==0){
            ToastUtil.showToast(getContext(),"问答数据不存在");
            goBack();
        }
        // The key must be spelled exactly as written here by whoever builds the arguments; if it
        // is absent, the value defaults to false and the view scrolls to the top.
        scrollToComment=getArguments().getBoolean("isScorrlComment",false);
        // Created here rather than in initView because the comment adapter constructor and the
        // listeners set up in initView all need it.
        commentPresenter=new WishCommentPresenter();
    }
    @ViewInject(R.id.view_stub_web)
    TextView contentView;
    @ViewInject(R.id.tv_title)
    TextView titleView2;
    @ViewInject(R.id.tv_author)
    TextView authorView;
    @ViewInject(R.id.flowLayout_tag)
    TagFlowLayout tagLayout;
    @ViewInject(R.id.rv_comment)
    RecyclerView commentList;
    @ViewInject(R.id.et_comment)
    EditText commentInput;
    AdvisoryCommentAdapter commentAdapter;
    /**
     * Stays null until the first successful detail event, and is replaced on each later one; the
     * click handlers and onCommit read whatever it holds at that moment.
     */
    AdvisorQueInfo queInfo;
    @ViewInject(R.id.btn_want_ask)
    Button wantAskButton;
    @ViewInject(R.id.tv_want_ask)
    BigKnockTextView wantAskText;
    @ViewInject(R.id.scrollView)
    NestedScrollView scrollView;
    WishCommentPresenter commentPresenter;
    @ViewInject(R.id.fl_bottom)
    RelativeLayout bottomLayout;
    /**
     * Passed as the page number to every comment-list load, both refreshes and load-more requests.
     */
    int pageNo=1;
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("onDestroy");
        if(immersionBar3!=null){
            immersionBar3.destroy();
        }
    }

    @Override
    public void initView() {
        super.initView();
        immersionBar3=ImmersionBar.with(this);
        // The status bar uses dark icons, and the keyboard pans the window instead of resizing it;
        // the listener below has to be attached before init() applies the settings.
        immersionBar3.statusBarDarkFont(true).keyboardEnable(true).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        immersionBar3.setOnKeyboardListener(new OnKeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                LogUtil.i("onKeyboardChange isPopup:"+isPopup +" keyboardHeight:"+keyboardHeight+ " scrollView.getBottom():"+scrollView.getBottom());
                if(isPopup){
                    // Aims at the scroll view's bottom edge plus the keyboard height, for example
                    // 1600 + 700 = 2300, so the content scrolls toward its end while the keyboard
                    // is up.
                    scrollView.smoothScrollTo(0,scrollView.getBottom()+ keyboardHeight);
                }
            }
        });
        immersionBar3.init();
        // The adapter gets commentPresenter, so the Like, Feedback and DeleteComment events it
        // triggers carry that presenter and pass the filters below.
        commentAdapter=new AdvisoryCommentAdapter(R.layout.list_item_comment_advisory,getContext(),commentPresenter,1005200108L);
        commentAdapter.setEmptyView(getEmptyView(null));
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Uses the same page variable as the refreshes, but with false for the third
                // argument, where the refreshes pass true.
                commentPresenter.loadCommentList(busiId,1013006L,false,pageNo);
            }
        });
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Comment comment= (Comment) adapter.getItem(position);
                // Only comments whose author id equals the question advisor's id toggle the bottom
                // bar; taps on other comments do nothing.
                if(queInfo.advisor!=null&&comment.baseUserInfo.userId==queInfo.advisor.userId){
                    bottomLayout.setVisibility(bottomLayout.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                }
            }
        });
        commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        commentList.setAdapter(commentAdapter);

        commentInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.i("action:"+event.getAction()+" keycode:"+keyCode);
                // Submits only on the ENTER key-down, so the matching key-up does not send the
                // comment a second time. Returning false leaves the key event to the EditText's
                // normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Whitespace-only input counts as empty and shows a toast instead of sending.
                    if(TextUtils.isEmpty(commentInput.getText().toString().trim())){
                        ToastUtil.showToast(getContext(),"回复内容不能为空");
                    }else{
                        // The loading indicator stays up until the AddCommentEvent handler
                        // dismisses it on success or error.
                        showLoading();
                        commentPresenter.addComment(busiId, 1013006,commentInput.getText().toString().trim());
                    }

                }
                return false;
            }
        });
        wantAskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No local state changes here. The VoteEvent handler reloads the detail, and
                // showQueInfo then switches between the button and the counter according to the
                // new askStatus.
                commentPresenter.voteBusi(new BusiTypeRequest(busiId,1005200107L));
            }
        });
        wantAskText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only act when askStatus is 1. After confirmation, the positive button sends
                // the same vote request the button sends.
                if(queInfo.askStatus==1) {
                    AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                    dialog.setMessage("是否取消我也想问？");
                    dialog.setTitle(getString(R.string.hint));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            commentPresenter.voteBusi(new BusiTypeRequest(busiId, 1005200107L));
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "不取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        LogUtil.i("isScorrlComment"+scrollToComment);
        if(scrollToComment) {
            // The position is measured 300 ms after initView, once the list and the scroll view
            // have window coordinates to read.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location=new int[2];
                    commentList.getLocationInWindow(location);
                    // Window positions include the scroll view's own; the difference is the list's place in it.
                    int[] scrollLocation = new int[2];
                    scrollView.getLocationInWindow(scrollLocation);
                    // Example: the list is at window y 900, the scroll view at y 100, and the
                    // current scroll is 50, so it scrolls to 900 - 100 + 50 = 850, which puts the
                    // list's top at the scroll view's top.
                    scrollView.scrollTo(0, location[1] - scrollLocation[1] + scrollView.getScrollY());
                }
            },300);
        }else{
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0,0);
                    LogUtil.i("滚到到y 10");
                }
            },300);
        }
        super.initView();
    }

    /**
     * Does nothing while queInfo is null. The author line is written only when basUserInfo is
     * present, and the anonymous flag also tells the adapter to hide avatars.
     */
    private void showQueInfo(){
        if(queInfo!=null) {
            if(queInfo.basUserInfo!=null) {
                if (queInfo.isAnonymous == 1) {
                    authorView.setText("来自匿名用户的问题 " + queInfo.getPubTime());
                    commentAdapter.setHideAvatar(true);
                } else {
                    authorView.setText("来自" + queInfo.basUserInfo.nickName + "的问题 " + queInfo.getPubTime());
                    commentAdapter.setHideAvatar(false);
                }
            }
            contentView.setText(queInfo.content);
            titleView2.setText(queInfo.title);

            if(queInfo.tags!=null){
                // A new tag adapter is built on every call, so tags always match the latest
                // detail. If tags is null, the previous tags stay in place.
                TagAdapter<String> tagAdapter=new TagAdapter<String>(queInfo.tags) {
                    @Override
                    public View getView(FlowLayout parent, int position, String tag) {
                        TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.layout_tag_text,
                                parent, false);
                        textView.setText(tag);
                        return textView;
                    }
                };
                tagLayout.setAdapter(tagAdapter);
            }

            // The counter replaces the button when the user has already asked or is an advisor.
            // num1 is shown as the counter's text, at 14 text size.
            if (queInfo.askStatus == 1||ISATApplication.getUserInfo().isAdvisor==1) {
                wantAskButton.setVisibility(View.GONE);
                wantAskText.setVisibility(View.VISIBLE);
                wantAskText.setText("" + queInfo.num1);
                wantAskText.getTv_title().setTextSize(14);
            } else {
                wantAskButton.setVisibility(View.VISIBLE);
                wantAskText.setVisibility(View.GONE);
            }
            // The bottom bar is made visible for the question's own advisor; this method never
            // hides it for anyone else.
            if(queInfo.advisor!=null&&queInfo.advisor.userId==ISATApplication.getCurrentUserId()){
                bottomLayout.setVisibility(View.VISIBLE);
            }
            if(queInfo.advisor!=null){
                // The adapter is given the advisor's id, not the logged-in user's id.
                commentAdapter.setCurrentUserId(queInfo.advisor.userId);
            }
            // Refreshes comments with true, so each detail load, including those after votes and
            // favourites, also reloads the first comment request.
            commentPresenter.loadCommentList(busiId, 1013006L,true,pageNo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so returning to this screen reloads the
        // question and, through showQueInfo, its comments.
        showLoading();
        ((AdvisoryPresenter) presenter).loadProblemDetail(busiId);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Subscribe
    public void onEvent(AdvisoryProblemDetailEvent event) {
        // Events from other screens' presenters share this bus, so an event is handled only if it
        // carries the presenter created by createPresenter.
        if (event.presenter == null || event.presenter != presenter)
            return;
        // The loading indicator is dismissed for every event from this presenter, whether it is a
        // success, an error or another type.
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                if(event.data!=null){
                    // A success with null data leaves the previous queInfo and views unchanged.
                    queInfo=event.data;
                    showQueInfo();

                }
                break;
            case 1001:
                showEventError(event);
                break;
            default:
                break;
        }
    }
    @Subscribe
    public void onEvent(AddCommentEvent event) {
        // Comment-related events are matched against commentPresenter, not the fragment's main
        // presenter.
        if (event.presenter == null || event.presenter != commentPresenter)
            return;
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                ToastUtil.showToast(getContext(),"评论成功！");
                // The input is cleared only after the server accepts the comment, so a failed send
                // keeps the text for another try.
                commentInput.setText("");
                commentPresenter.loadCommentList(busiId, 1013006L,true,pageNo);
                hideKeyboard();
                break;
            case 1001:
                showEventError(event);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(CommentListEvent event) {
        if (event.presenter == null || event.presenter != commentPresenter)
            return;
        switch (event.eventType) {
            case 1000:
                // Replaces the whole list rather than appending, then ends the load-more state. If
                // the event is flagged as the last page, it marks load-more as finished.
                commentAdapter.setNewData(event.commentList);
                commentAdapter.loadMoreComplete();
                if(event.end) {
                    commentAdapter.loadMoreEnd();
                }

                break;
            case 1001:
                showEventError(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

            int vid = v.getId();

    }
    /**
     * 加载menu文件
     */
    @Override
    public int getMenuResId() {
        return R.menu.menu_share_gray;
    }

    /**
     * toolbar 右侧的按钮的点击事件
     */
    @Override
    public void onCommit() {
        super.onCommit();
        // Sharing needs the loaded title and content, so it is refused until a detail event has
        // set queInfo.
        if(queInfo==null){
            ToastUtil.showToast(getContext(),"咨询信息不存在！");
        }else {
            // The share link is the base URL from NewsPresenter with the question's busiId
            // appended directly.
            String h5Url = new NewsPresenter().getShareUrl(1004100221L);
            new ShareDialog(getActivity(), queInfo.title, queInfo.content,
                    null, h5Url+queInfo.busiId).showAtBottom();
        }
    }

    @Subscribe
    public void onEvent(AddFavEvent event) {
        if (event.presenter == null || event.presenter != commentPresenter)
            return;
        switch (event.eventType) {
            case 1000:
                if(!TextUtils.isEmpty(event.rtnMsg)){
                    ToastUtil.showToast(getContext(),event.rtnMsg);
                }else {
                    ToastUtil.showToast(getContext(), "操作成功！");
                }
                ((AdvisoryPresenter) presenter).loadProblemDetail(busiId);
                break;
            case 1001:
                showEventError(event);
                break;
            default:
                break;
        }
    }
    @Subscribe
    public void onEvent(VoteEvent event) {
        if (event.presenter == null || event.presenter != commentPresenter)
            return;
        switch (event.eventType) {
            case 1000:
                if(!TextUtils.isEmpty(event.rtnMsg)){
                    ToastUtil.showToast(getContext(),event.rtnMsg);
                }else {
                    ToastUtil.showToast(getContext(), "操作成功！");
                }
                ((AdvisoryPresenter) presenter).loadProblemDetail(busiId);
                break;
            case 1001:
                showEventError(event);
                break;
            default:
                break;
        }
    }
    @Subscribe
    public void onEvent(LikeEvent event) {
        if (event.presenter == null || event.presenter != commentPresenter)
            return;
        switch (event.eventType) {
            case 1000:
                // A like changes only comment data, so only the comment list is reloaded.
                commentPresenter.loadCommentList(busiId, 1013006L,true,pageNo);
                break;
            case 1001:
                showEventError(event);
                break;
            default:
                break;
        }
    }
    @Subscribe
    public void onEvent(FeedbackEvent event) {
        if (event.presenter == null || event.presenter != commentPresenter)
            return;
        switch (event.eventType) {
            case 1000:
                // A report changes nothing on screen; success only shows a toast.
                ToastUtil.showToast(getContext(),"举报成功");
                break;
            case 1001:
                showEventError(event);
                break;
            default:
                break;
        }
    }
    @Subscribe
    public void onEvent(DeleteCommentEvent event) {
        if (event.presenter == null || event.presenter != commentPresenter)
            return;
        switch (event.eventType) {
            case 1000:
                ToastUtil.showToast(getContext(),"评论删除成功");
                // Reloads the comments so the deleted one disappears.
                commentPresenter.loadCommentList(busiId, 1013006L,true,pageNo);
                break;
            case 1001:
                showEventError(event);
                break;
            default:
                break;
        }
    }
}
