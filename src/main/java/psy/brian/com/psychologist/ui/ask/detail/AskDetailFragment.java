/*
 * Shows one question, identified by the busiId argument: its author, title, body, tags and comment
 * count, a horizontal strip of related news, and a sortable, paged comment list with an input box
 * for new comments. Two presenters drive the screen. The WishCommentPresenter from BaseFragment
 * loads the question and comments and handles votes and favourites, while a separate NewsPresenter
 * loads the related news. Results come back as EventBus events, and each handler ignores events
 * whose presenter field is not the matching presenter. Successful comments, likes, deletes, votes
 * and favourites are followed by a reload of the question or of the first comment page, not by an
 * in-place edit.
 */
package psy.brian.com.psychologist.ui.ask.detail;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.entity.social.ProblemInfo;
import psy.brian.com.psychologist.model.event.AddCommentEvent;
import psy.brian.com.psychologist.model.event.AddFavEvent;
import psy.brian.com.psychologist.model.event.CommentListEvent;
import psy.brian.com.psychologist.model.event.DeleteCommentEvent;
import psy.brian.com.psychologist.model.event.FeedbackEvent;
import psy.brian.com.psychologist.model.event.LikeEvent;
import psy.brian.com.psychologist.model.event.QueInfoEvent;
import psy.brian.com.psychologist.model.event.RelatedNewsEvent;
import psy.brian.com.psychologist.model.event.VoteEvent;
import psy.brian.com.psychologist.model.request.BusiTypeRequest;
import psy.brian.com.psychologist.ui.adapter.CommentAdapter;
import psy.brian.com.psychologist.ui.adapter.NewsAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;
import psy.brian.com.psychologist.ui.widget.BigKnockTextView;
import psy.brian.com.psychologist.ui.widget.KnockTextView;
import psy.brian.com.psychologist.ui.widget.dialog.ShareDialog;
import com.isat.lib.util.ToastUtil;

public class AskDetailFragment extends BaseFragment<WishCommentPresenter> implements
        View.OnClickListener {

    @ViewInject(R.id.scrollView)
    NestedScrollView scrollView;

    /**
     * Kept apart from the main presenter so the RelatedNewsEvent handler can tell its results
     * apart by identity; created in initView.
     */
    NewsPresenter relatedNewsPresenter;

    @ViewInject(R.id.img_user)
    ImageView userAvatar;
    @ViewInject(R.id.tv_author)
    TextView authorName;
    /**
     * Read from the arguments in onCreate; every load, comment, vote and favourite request on this
     * screen is keyed on it.
     */
    long busiId;
    @ViewInject(R.id.view_stub_web)
    TextView contentView;
    @ViewInject(R.id.tv_title)
    TextView titleView4;
    @ViewInject(R.id.flowLayout_tag)
    TagFlowLayout tagLayout;
    @ViewInject(R.id.rv_news)
    RecyclerView newsRecyclerView;
    NewsAdapter newsAdapter;
    @ViewInject(R.id.tv_relate_title)
    TextView relatedTitleView;
    @ViewInject(R.id.rv_comment)
    RecyclerView commentRecyclerView;
    @ViewInject(R.id.et_comment)
    EditText commentInput;
    CommentAdapter commentAdapter;
    /**
     * Null until the first successful QueInfoEvent; bindProblemInfo and the share menu item both
     * check for that.
     */
    ProblemInfo problemInfo;
    @ViewInject(R.id.btn_want_ask)
    Button askButton;
    @ViewInject(R.id.tv_want_ask)
    BigKnockTextView wantAskView;
    @ViewInject(R.id.tv_comment_num)
    KnockTextView commentCountView;
    @ViewInject(R.id.rg_sort_type)
    RadioGroup sortGroup;
    /**
     * Sort order sent with each loadCommentList call: 1 while the hot radio button is checked, 0
     * for the other choice, and 1 at start.
     */
    int sortType = 1;
    /**
     * Taken from the isScorrlComment argument; when true, initView scrolls to the comments once,
     * after a delay.
     */
    boolean scrollToComment = false;

    @Override
    public WishCommentPresenter createPresenter() {
        return new WishCommentPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ask_detail;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busiId = getArguments().getLong("busiId");
        // getLong returns 0 when the key is absent, so a missing or zero busiId shows an error
        // toast and leaves the screen.
        if (busiId == 0l) {
            ToastUtil.showToast(getContext(), "问答数据不存在");
            goBack();
        }
        scrollToComment = getArguments().getBoolean("isScorrlComment", false);
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        relatedNewsPresenter = new NewsPresenter();
        toolbar.setNavigationIcon(R.drawable.ic_back);
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.rbt_hot) {
                    sortType = 1;
                } else {
                    sortType = 0;
                }
                // A sort change restarts the list from its first page (refresh flag true) in the
                // new order.
                presenter.loadCommentList(busiId, 1013005l, true, sortType);
            }
        });

        // Starts empty; the RelatedNewsEvent handler fills it.
        List<News> newsData = new ArrayList();
        newsAdapter = new NewsAdapter(newsData);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        newsRecyclerView.setLayoutManager(manager);
        newsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Items of typeId 1012001 open another instance of this fragment for that item's
                // busiId; any other type opens the news detail screen with the whole News parcel.
                if (newsAdapter.getItem(position).typeId == 1012001l) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("busiId", newsAdapter.getItem(position).busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), AskDetailFragment.class.getName(), bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("news", newsAdapter.getItem(position));
                    IntentHelper.startCommonActivityWithBundle(getContext(), NewsDetailFragment.class.getName(), bundle);
                }
            }
        });
        newsRecyclerView.setAdapter(newsAdapter);

        // The adapter is given the presenter, and the events handled below pass their check only
        // when they come from this same presenter.
        commentAdapter = new CommentAdapter(R.layout.list_item_comment, getContext(), presenter, 1005200101l);
        commentAdapter.setEmptyView(getEmptyView(null));
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more passes refresh false so the next page is requested; the result still
                // arrives through the CommentListEvent handler.
                presenter.loadCommentList(busiId, 1013005l, false, sortType);
            }
        });
        commentAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                return false;
            }
        });
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        commentRecyclerView.setAdapter(commentAdapter);
        commentInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.i("action:" + event.getAction() + " keycode:" + keyCode);
                // 66 is KeyEvent.KEYCODE_ENTER; checking ACTION_DOWN sends once per press rather
                // than again on key-up, and returning false leaves the key to the EditText as
                // usual.
                if (keyCode == 66 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                        ToastUtil.showToast(getContext(), "评论内容不能为空");
                    } else {
                        // The loading dialog is closed by dismissProgressDialog in the
                        // AddCommentEvent handler.
                        showLoading();
                        presenter.addComment(busiId, 1013005, commentInput.getText().toString().trim());
                    }
                }
                return false;
            }
        });
        askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VoteEvent handler reloads the question afterwards, so bindProblemInfo can
                // swap this button for the count view.
                presenter.voteBusi(new BusiTypeRequest(busiId, 1005200104l));
            }
        });
        wantAskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the count asks for confirmation first; the positive button sends the
                // same vote request as askButton.
                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setMessage("是否取消我也想问？");
                dialog.setTitle(getString(R.string.hint));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        presenter.voteBusi(new BusiTypeRequest(busiId, 1005200104l));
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
        });
        commentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToComments();
            }
        });

        if (scrollToComment) {
            // Posted with a 300 ms delay rather than run at once, because getLocationInWindow
            // gives useful positions only after the views are laid out.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToComments();
                }
            }, 300l);
        }
        super.initView();
    }

    /** Scrolls the page so that the comment list is at its top. */
    private void scrollToComments() {
        int[] location = new int[2];
        commentRecyclerView.getLocationInWindow(location);
        // Window positions include the scroll view's own; the difference is the list's place in it.
        int[] scrollLocation = new int[2];
        scrollView.getLocationInWindow(scrollLocation);
        // For example, with the list at y=900 in the window, the scroll view at y=100 and 200
        // pixels already scrolled, the target offset is 900-100+200=1000.
        scrollView.scrollTo(0, location[1] - scrollLocation[1] + scrollView.getScrollY());
    }


    /**
     * Copies problemInfo into the views. It does nothing before the question loads and runs again
     * after each vote or favourite reload.
     */
    private void bindProblemInfo() {
        if (problemInfo != null) {
            // With no basUserInfo, the avatar and name keep whatever they showed before.
            if (problemInfo.basUserInfo != null) {
                // Anonymous questions get the default face, a fixed name and no profile click
                // listener.
                if (problemInfo.isAnonymous == 1) {
                    userAvatar.setImageResource(R.drawable.ic_default_face);
                    authorName.setText("匿名用户");
                } else {
                    // An empty or null photo URL falls back to the default face.
                    if (!TextUtils.isEmpty(problemInfo.basUserInfo.photoUrl))
                        ImageLoader.getInstance().display(ISATApplication.getContext(), userAvatar, Uri.parse(problemInfo.basUserInfo.photoUrl), true, true, R.color.common_bg, R.color.common_bg);
                    else userAvatar.setImageResource(R.drawable.ic_default_face);

                    authorName.setText(problemInfo.basUserInfo.nickName);
                    userAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentHelper.startUserProfile(getContext(), problemInfo.basUserInfo.userId);
                        }
                    });
                }
            }
            contentView.setText(problemInfo.content);
            commentCountView.setText(String.valueOf(problemInfo.num2));
            titleView4.setText(problemInfo.title);
            if (problemInfo.tags != null) {
                // Each tag is inflated as its own TextView from layout_tag_text; with null tags,
                // the layout keeps any adapter it already had.
                TagAdapter<String> adapter = new TagAdapter<String>(problemInfo.tags) {
                    @Override
                    public View getView(FlowLayout parent, int position, String tag) {
                        TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.layout_tag_text,
                                parent, false);
                        tv.setText(tag);
                        return tv;
                    }
                };
                tagLayout.setAdapter(adapter);
            }
            // The menu is cleared before inflating, so rebinding after a favourite change replaces
            // the items instead of adding a second set. favStatus 0 shows the add menu, and any
            // other value shows the cancel menu.
            if (problemInfo.favStatus == 0) {
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_forward_fav);
            } else {
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_forward_fav_cancel);
            }
            // With askStatus 1, the ask button is hidden (INVISIBLE keeps its space) and num1 is
            // shown in the count view; any other value shows the button instead.
            if (problemInfo.askStatus == 1) {
                askButton.setVisibility(View.INVISIBLE);
                wantAskView.setVisibility(View.VISIBLE);
                wantAskView.setText("" + problemInfo.num1);
                wantAskView.getTv_title().setTextSize(14);
            } else {
                askButton.setVisibility(View.VISIBLE);
                wantAskView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first comment page in the current sort each time the fragment resumes,
        // including the first time.
        presenter.loadCommentList(busiId, 1013005l, true, sortType);
    }

    @Override
    public void initData() {
        super.initData();
        // Both requests go out one after the other without waiting; their results arrive as
        // QueInfoEvent and RelatedNewsEvent.
        presenter.loadQuestionInfo(busiId);
        relatedNewsPresenter.loadRelatedNews(busiId);
    }

    @Subscribe
    public void onEvent(RelatedNewsEvent event) {
        // Only results for relatedNewsPresenter pass, so other NewsPresenter instances posting the
        // same event type cannot fill this strip.
        if (event.presenter == null || event.presenter != relatedNewsPresenter) return;
        switch (event.eventType) {
            case 1000:
                if (event.newsList != null && event.newsList.size() > 0) {
                    List<News> newss = new ArrayList<>();
                    for (News news : event.newsList) {
                        // Each item's newsStyle is overwritten in place with 2012104 before the
                        // adapter receives the list.
                        news.newsStyle = 2012104;
                        newss.add(news);
                    }
                    newsAdapter.setNewData(newss);
                    newsRecyclerView.setVisibility(View.VISIBLE);
                    relatedTitleView.setVisibility(View.VISIBLE);
                } else {
                    // A null or empty list hides both the strip and its title; failure below does
                    // the same and also shows the error.
                    newsRecyclerView.setVisibility(View.GONE);
                    relatedTitleView.setVisibility(View.GONE);
                }
                break;
            case 1001:
                newsRecyclerView.setVisibility(View.GONE);
                relatedTitleView.setVisibility(View.GONE);
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(QueInfoEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // A success with a null queInfo keeps the previous problemInfo and leaves the
                // views as they were.
                if (event.queInfo != null) {
                    problemInfo = event.queInfo;
                    bindProblemInfo();
                }
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(AddCommentEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        // Called before the switch so the dialog opened in onKey closes on success and on failure
        // alike.
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                ToastUtil.showToast(getContext(), "评论成功！");
                // The input is cleared, and the first page is reloaded in the current sort so the
                // new comment can appear.
                commentInput.setText("");
                presenter.loadCommentList(busiId, 1013005l, true, sortType);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(CommentListEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // First-page and load-more results alike replace the adapter contents with
                // event.commentList.
                commentAdapter.setNewData(event.commentList);
                commentAdapter.loadMoreComplete();
                // When event.end is set, load-more is turned off; otherwise the adapter stays
                // ready for the next page.
                if (event.end) commentAdapter.loadMoreEnd();
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public int getMenuResId() {
        // The initial menu before the question loads; bindProblemInfo replaces it according to
        // favStatus.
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
                if (problemInfo == null) {
                    break;
                }
                // A NewsPresenter made here only to build the share URL from code 1004100213.
                NewsPresenter newsPresenter = new NewsPresenter();
                String shareUrl = newsPresenter.getShareUrl(1004100213L);
                // problemInfo is set by QueInfoEvent; before it loads there is nothing to share. The share link is the
                // fetched URL followed directly by the question's busiId.
                new ShareDialog(getActivity(), problemInfo.title, problemInfo.content, null, shareUrl + problemInfo.busiId).show();
                break;
            case R.id.toolbar_r_2:
                // The AddFavEvent handler reloads the question afterwards so the menu follows the
                // new favStatus.
                presenter.addFav(new BusiTypeRequest(busiId, 1005300114l));
                break;
        }
        return false;
    }

    @Subscribe
    public void onEvent(AddFavEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // A non-empty rtnMsg is shown instead of the default success toast; the reload
                // then rebinds the menu and the ask state.
                if (!TextUtils.isEmpty((event.rtnMsg))) ToastUtil.showToast(getContext(), event.rtnMsg);
                else ToastUtil.showToast(getContext(), "操作成功！");
                presenter.loadQuestionInfo(busiId);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }


    @Subscribe
    public void onEvent(VoteEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // Handled like favourites: the reloaded question switches between askButton and
                // the count view.
                if (!TextUtils.isEmpty((event.rtnMsg))) ToastUtil.showToast(getContext(), event.rtnMsg);
                else ToastUtil.showToast(getContext(), "操作成功！");
                presenter.loadQuestionInfo(busiId);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(LikeEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // A successful like reloads the first page instead of updating the single row.
                presenter.loadCommentList(busiId, 1013005l, true, sortType);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(FeedbackEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // Success only shows a toast; the list is not reloaded.
                ToastUtil.showToast(getContext(), "举报成功");
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(DeleteCommentEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                ToastUtil.showToast(getContext(), "评论删除成功");
                // Reloads from the first page so the deleted comment drops out of the list.
                presenter.loadCommentList(busiId, 1013005l, true, sortType);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

}
