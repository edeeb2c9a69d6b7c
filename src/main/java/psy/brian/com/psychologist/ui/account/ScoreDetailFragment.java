/*
 * Shows a user's score page as one scrolling list: three inflated headers (score totals, a
 * five-entry history preview and rank tabs) sit above the rank rows of rankAdapter. onCreate needs
 * a "userInfo" parcelable and otherwise leaves the page. initView fills the totals from it, and
 * initData asks the presenter for the history and for the rank of the current rankType. Results
 * come back as EventBus events filtered by presenter identity, and they replace the header numbers
 * and the lists. When the user shown is not the current user, the own-rank row and the detail link
 * are hidden and the rank list is emptied. Scrolling fades in a white top bar and switches the
 * status bar font colour.
 */
package psy.brian.com.psychologist.ui.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.isat.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.ScoreInfo;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.ScoreRankEvent;
import psy.brian.com.psychologist.model.event.UserScoreListEvent;
import psy.brian.com.psychologist.ui.adapter.RankAdapter;
import psy.brian.com.psychologist.ui.adapter.ScoreAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;
import psy.brian.com.psychologist.util.IntentHelper;

public class ScoreDetailFragment extends BaseFragment {

    ImmersionBar immersionBar;
    @ViewInject(R.id.rv_score_rank)
    RecyclerView rankRecycler;
    RankAdapter rankAdapter;
    TextView myRankView, myselfRankView,eachRankView, totalRankView;

    View line1,line2;

    /**
     * Rank category passed to loadScoreRank. The tab listeners set it to 0 for the total tab, 2
     * for the each tab and 1 for the myself tab.
     */
    int rankType = 0;

    /*积分头部*/
    TextView totalScoreView, myselfScoreView,eachScoreView;

    @ViewInject(R.id.ll_top)
    LinearLayout topLayout;
    @ViewInject(R.id.img_back)
    ImageView backImage;

    RecyclerView historyRecycler;
    ScoreAdapter historyAdapter;

    @ViewInject(R.id.tv_score_rule)
    TextView ruleView;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    TextView myRankView2;
    TextView detailView;
    UserInfo userInfo;
    /**
     * Running sum of the vertical scroll deltas since setup, used as the list's offset. It is a
     * float so that dividing it by topHeight gives a fractional alpha.
     */
    float scrollY = 0;
    boolean isEnd;

    /**
     * Height of topLayout, taken after the first layout pass; it stays 0 until then.
     */
    private int topHeight;

    @Override
    public UserListPresenter createPresenter() {
        return new UserListPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When userInfo is missing, a toast is shown and goBack is called. userInfo then stays
        // null, which initView checks.
        if (getArguments() != null && getArguments().getParcelable("userInfo") != null) {
            userInfo = getArguments().getParcelable("userInfo");
        } else {
            ToastUtil.show(getContext(), "用户信息不存在！");
            goBack();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_score_detail;
    }

    @Override
    public String getTitleText() {
        return "积分星球";
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_score;
    }

    @Override
    public void initView() {
        if (userInfo == null) {
            return; // onCreate has closed the page
        }
        // Starts with transparent bars and a light status bar font; the scroll listener switches
        // to a dark font once the top bar is fully shown.
        immersionBar = ImmersionBar.with(this).transparentBar().transparentStatusBar().statusBarDarkFont(false);
        immersionBar.init();


        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        ruleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the rules page through IntentHelper, using the share URL that
                // NewsPresenter builds for the fixed id.
                String shareUrl = new NewsPresenter().getShareUrl(1004100217L);
                IntentHelper.openWebPage(getContext(), shareUrl, "积分攻略");
            }
        });
        /*积分头部*/
        View header1 = LayoutInflater.from(getContext()).inflate(R.layout.layout_score_detail_head, null);
        myselfScoreView = (TextView) header1.findViewById(R.id.tv_myself_score);
        eachScoreView = (TextView) header1.findViewById(R.id.tv_each_score);
        totalScoreView = (TextView) header1.findViewById(R.id.tv_total_score);
        // Initial totals come from the passed userInfo; a UserScoreListEvent with eventType 1000
        // overwrites them.
        myselfScoreView.setText(String.valueOf(userInfo.myselfScore));
        eachScoreView.setText(String.valueOf(userInfo.eachScore));
        totalScoreView.setText(String.valueOf(userInfo.score));

        /*积分历史*/
        View header2 = LayoutInflater.from(getContext()).inflate(R.layout.layout_score_detail_history, null);//积分历史
        historyRecycler = (RecyclerView) header2.findViewById(R.id.rv_list);
        detailView = (TextView) header2.findViewById(R.id.tv_detail);
        // The empty view appears when the history has no entries.
        historyAdapter = new ScoreAdapter(R.layout.list_item_score_log);
        historyAdapter.setEmptyView(getEmptyView(null));

        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        historyRecycler.setAdapter(historyAdapter);

        /*积分排行*/
        View header3 = LayoutInflater.from(getContext()).inflate(R.layout.layout_score_detail_rank, null);
        totalRankView = (TextView) header3.findViewById(R.id.tv_total_rank);
        eachRankView = (TextView) header3.findViewById(R.id.tv_each_rank);
        myselfRankView = (TextView) header3.findViewById(R.id.tv_myself_rank);
        totalRankView = (TextView) header3.findViewById(R.id.tv_total_rank);
        myRankView2 = (TextView) header3.findViewById(R.id.tv_my_rank);
        myRankView = (TextView) header3.findViewById(R.id.tv_my_score);
        line1 = header3.findViewById(R.id.line1);
        line2 = header3.findViewById(R.id.line2);

        totalRankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab handler sets rankType, colours its own label red and the other labels
                // gray, recolours the two underline views, then calls loadScoreRank with true and
                // the new rankType.
                rankType = 0;
                totalRankView.setTextColor(ContextCompat.getColor(getContext(), R.color.global_color_red));
                line1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.global_color_red));
                line2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                eachRankView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                myselfRankView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                ((UserListPresenter) presenter).loadScoreRank(true, rankType);
            }
        });
        eachRankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rankType = 2;
                totalRankView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                line1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                line2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.global_color_red));
                eachRankView.setTextColor(ContextCompat.getColor(getContext(), R.color.global_color_red));
                myselfRankView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                ((UserListPresenter) presenter).loadScoreRank(true, rankType);
            }
        });
        myselfRankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rankType = 1;
                totalRankView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                line1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                line2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.global_color_red));
                eachRankView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                myselfRankView.setTextColor(ContextCompat.getColor(getContext(), R.color.global_color_red));
                ((UserListPresenter) presenter).loadScoreRank(true, rankType);
            }
        });

        rankAdapter = new RankAdapter(R.layout.list_item_rank);
        // The headers are added in this order, so totals come first, then history, then the rank
        // tabs, and all of them scroll together with the rank rows.
        rankAdapter.addHeaderView(header1);
        rankAdapter.addHeaderView(header2);
        rankAdapter.addHeaderView(header3);
        rankAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // Opens the profile page of the clicked ranked user, passing that user's userId.
                bundle.putLong("userId", rankAdapter.getItem(position).userId);
                IntentHelper.startCommonActivityWithBundle(getContext(), OtherUserFragment.class.getName(), bundle);
            }
        });


        rankRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        rankRecycler.setAdapter(rankAdapter);

        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("userInfo", userInfo);
                IntentHelper.startCommonActivityWithBundle(getContext(), ScoreListFragment.class.getName(), bundle);
            }
        });
        // When viewing another user, the own-rank row and the link to the full log are hidden and
        // the title text is replaced.
        if (userInfo.id != ISATApplication.getCurrentUserId()) {
            header3.findViewById(R.id.ll_my_rank).setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
            titleView.setText("ta的星球");
        }
        historyRecycler.setFocusableInTouchMode(false);
        historyRecycler.requestFocus();
        rankRecycler.setFocusableInTouchMode(false);
        rankRecycler.requestFocus();
        // The height is known only after layout, so the listener reads it once and then removes
        // itself instead of running on every later layout.
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                topHeight = topLayout.getHeight();
                LogUtil.i("searchViewHeight:" + topHeight);
            }
        });


        // fade the top bar in while the list scrolls past its height
        rankRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                LogUtil.i("dx:" + dx + " dy:" + dy + " searchViewHeight:" + topHeight);
                // dy is positive when scrolling down and negative when scrolling up, so the sum
                // returns to 0 at the top. For example, 150 down and then 150 up gives 0 again,
                // which restores the transparent state.
                scrollY += dy;

                if (scrollY > 0) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.global_color_white));
                    backImage.setImageResource(R.drawable.ic_back);
                    ruleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
                    titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
                    // While topHeight is still 0, any positive scrollY takes this branch, so the
                    // division below never divides by zero. For example, topHeight 200 and scrollY
                    // 50 give alpha 0.25; from 200 upward the bar is opaque and the status font is
                    // dark.
                    if (scrollY >= topHeight) {
                        applyDarkStatusBar();
                    } else {
                        float v = scrollY / topHeight;
                        topLayout.setAlpha(v);
                    }
                } else {
                    // For a scrollY of 0 or less, the bar becomes transparent, with a white title,
                    // back icon and rule text over the header.
                    applyLightStatusBar();
                }
            }

            private void applyDarkStatusBar() {
                topLayout.setAlpha(1);
                immersionBar.statusBarDarkFont(true);
                immersionBar.init();
            }

            private void applyLightStatusBar() {
                topLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                topLayout.setAlpha(1);
                immersionBar.statusBarDarkFont(false);
                immersionBar.init();

                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_white));

                backImage.setImageResource(R.drawable.ic_back_white);
                ruleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_white));
            }


        });

        super.initView();
    }


    @Override
    public void initData() {
        super.initData();
        // Requests the history with the user's id and a count of 5, then the rank for rankType.
        // Only the UserScoreListEvent handler dismisses this indicator.
        showLoading();
        ((UserListPresenter) presenter).loadScoreList(true, userInfo.id, 5);
        ((UserListPresenter) presenter).loadScoreRank(true, rankType);
    }

    @Subscribe
    public void onEvent(UserScoreListEvent event) {
        // Events from other presenters are ignored by identity, so another page's loads do not
        // land here.
        if (event.presenter == null || event.presenter != presenter) return;
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                // Trims the history to five entries: with 8 entries, subList(0, 5) keeps the first
                // five as a view backed by the event's list. A null list or a list of five or
                // fewer goes to setNewData unchanged.
                if (event.scoreList != null && event.scoreList.size() > 5) {
                    List<ScoreInfo> scoreInfos = event.scoreList.subList(0, 5);
                    historyAdapter.setNewData(scoreInfos);
                } else {
                    historyAdapter.setNewData(event.scoreList);
                }
                // The event's totals replace the ones taken from userInfo in initView.
                myselfScoreView.setText(String.valueOf(event.myselfScore));
                eachScoreView.setText(String.valueOf(event.eachScore));
                totalScoreView.setText(String.valueOf(event.totalScore));

                break;
            case 1001:
                showEventError(event);
                break;
        }
    }




    @Subscribe
    public void onEvent(ScoreRankEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // The rank rows, paging state and own rank are filled only when viewing the
                // current user. For anyone else the list is set empty and loading more is ended.
                if (userInfo.id == ISATApplication.getCurrentUserId()) {
                    rankAdapter.setNewData(event.userList);
                    // loadMoreComplete resets the load-more footer first; loadMoreEnd then marks
                    // that no pages remain when event.end is set.
                    rankAdapter.loadMoreComplete();
                    isEnd = event.end;
                    if (event.end) {
                        rankAdapter.loadMoreEnd();
                    }
                    myRankView2.setText("我的排名:" + event.myRank);
                    myRankView.setText(String.valueOf(event.myScore));

                } else {
                    rankAdapter.setNewData(new ArrayList<>());
                    rankAdapter.loadMoreEnd();
                }
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // immersionBar is null when initView returned early because userInfo was missing.
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    @Override
    public void onCommit() {
        super.onCommit();
    }
}
