/*
 * A search screen that switches between a history panel (recent keys plus hot-tag chips) and a
 * result list. initData asks NewsPresenter for hot keys. Each search entry point (the keyboard
 * search action, the search icon, a tag tap or a history row) hides the keyboard, shows loading,
 * calls presenter.search with trimmed text and shows the result list. Results and hot keys come
 * back as EventBus events; only those carrying this fragment's own presenter are handled. Tapping
 * a result opens a detail or chat screen chosen by its newsStyle code.
 */
package psy.brian.com.psychologist.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.isat.lib.util.ToastUtil;
import com.tencent.TIMConversationType;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.entity.news.SearchKey;
import psy.brian.com.psychologist.model.event.HotKeyEvent;
import psy.brian.com.psychologist.model.event.SeachListEvent;
import psy.brian.com.psychologist.ui.activity.tim.ChatActivity;
import psy.brian.com.psychologist.ui.adapter.SearchAdapter;
import psy.brian.com.psychologist.ui.adapter.SearchHisAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.ask.detail.AskDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.NewsDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.TalkDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.WishDetailFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.widget.recycleview.DividerDecoration;
import psy.brian.com.psychologist.util.IntentHelper;

/**
 * 搜索
 */
public class SearchFragment extends BaseFragment {

    @ViewInject(R.id.flowLayout_tag)
    TagFlowLayout tagLayout;
    @ViewInject(R.id.et_search)
    EditText searchEdit;
    @ViewInject(R.id.ll_search_history)
    LinearLayout historyLayout;
    @ViewInject(R.id.tv_cancel)
    TextView cancelView;
    @ViewInject(R.id.rv_search_result)
    RecyclerView resultList;
    @ViewInject(R.id.rv_search_history)
    RecyclerView historyList;

    /**
     * Created in initView over newsList, which starts empty. onEvent(SeachListEvent) swaps in each
     * new result list.
     */
    SearchAdapter searchAdapter;

    List<News> newsList = new ArrayList<>();

    /**
     * Read from the presenter in initView and again when the clear icon is tapped. The history
     * adapter is given this list each time.
     */
    List<SearchKey> historyKeys = new ArrayList<>();

    @ViewInject(R.id.img_cancel)
    ImageView cancelImage;
    @ViewInject(R.id.img_search)
    ImageView searchImage;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_search;
    }

    @Override
    public NewsPresenter createPresenter(){
        return new NewsPresenter();
    }

    @Override
    public String getTitleText() {
        return null;
    }

    /**
     *
     * @param isResult true 显示搜索结果 false 显示搜索历史
     */
    private void setHistoryVisible(boolean isResult){
        if(isResult) {
            resultList.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.GONE);
        }else{
            resultList.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
        ((NewsPresenter)presenter).loadHotKeys();
    }

    @Subscribe
    public void onEvent(HotKeyEvent event){
        // Events from other screens' presenters share the bus, so the identity check drops any
        // event not raised by this fragment's presenter.
        if(event.presenter == null || event.presenter != presenter){
            return;
        }
        // 1001 falls back to the same three default tags that initView shows, 1000 shows the
        // server's keys, and any other type is ignored.
        switch (event.eventType){
            case 1001:
                List<String> defaultTags = new ArrayList<>();
                defaultTags.add("冥想练习");
                defaultTags.add("抑郁专题");
                defaultTags.add("亲密关系");
                showHotTags(defaultTags);
                break;
            case 1000:
                showHotTags(event.keys);
                break;
        }
    }

    /**
     * Tags 设置
     * @param datas
     */
    private void showHotTags(List<String> datas) {

        // Each tag is inflated from its own layout as a TextView. The click listener reads the
        // same datas list, so a tapped position maps straight to its text.
        final TagAdapter<String>  tagAdapter = new  TagAdapter<String>(datas) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.layout_tag_text, parent,
                        false);
                tv.setText(s);
                return tv;
            }
        };
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The tag text goes into the edit box, and the search then uses the box's trimmed
                // content, which keeps the visible query and the searched query the same.
                searchEdit.setText(datas.get(position));

                hideKeyboard();
                showLoading();
                ((NewsPresenter)presenter).search(searchEdit.getText().toString().trim());
                setHistoryVisible(true);

                // Returning false leaves the tag event unconsumed, so the flow layout keeps its
                // default tap handling.
                return false;
            }
        });
    }

    @Override
    public void initView() {
        super.initView();

        setStatusBarDarkFont(true);

        // Only the IME search action is handled. Empty or whitespace-only text shows a toast and
        // returns false; a started search returns true to consume the action.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(TextUtils.isEmpty(v.getText().toString().trim())){
                        ToastUtil.show(getContext(),"搜索内容不能为空！");
                        return false;
                    }
                    hideKeyboard();
                    showLoading();
                    ((NewsPresenter)presenter).search(v.getText().toString().trim());
                    setHistoryVisible(true);
                    return true;
                }
                return false;
            }
        });

        // History is read synchronously from the presenter here. New searches only show up after
        // the clear icon reloads it.
        historyKeys = ((NewsPresenter)presenter).getSearchKeys();

        historyList.setLayoutManager(new LinearLayoutManager(getContext()));
        historyList.addItemDecoration(new DividerDecoration(R.color.line,getContext(),R.dimen.divider, R.dimen.divider_10));
        // Kept as a local variable and captured by the row click and the clear-icon listener,
        // which both use it later.
        SearchHisAdapter historyAdapter = new SearchHisAdapter(R.layout.list_item_search_history,historyKeys);
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SearchKey key = historyAdapter.getItem(position);
                // Rows with a null entry or an empty key are ignored, so a blank search is never
                // started from history.
                if(key != null && !TextUtils.isEmpty(key.key)){
                    searchEdit.setText(key.key);

                    hideKeyboard();
                    showLoading();
                    ((NewsPresenter)presenter).search(searchEdit.getText().toString().trim());
                    setHistoryVisible(true);
                }
            }
        });
        historyList.setAdapter(historyAdapter);

        // Defaults are shown right away so the tag area is never empty. A later HotKeyEvent
        // replaces them.
        List<String> defaultTags = new ArrayList<>();
        defaultTags.add("冥想练习");
        defaultTags.add("抑郁专题");
        defaultTags.add("亲密关系");
        showHotTags(defaultTags);

        searchAdapter = new SearchAdapter(newsList);
        // The empty view appears whenever the adapter holds no items, including after a search
        // returns an empty list.
        searchAdapter.setEmptyView(getEmptyView(null));
        searchAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                News news = searchAdapter.getItem(i);
                Bundle data = new Bundle();
                // Routing by code: 1011002, 1011003, 1011009 and 1011010 pass the whole News as a
                // parcelable to NewsDetailFragment. 1011011 opens a C2C chat with basUserInfo.
                // 1011005, 1011006 and 1011008 pass only busiId to the ask, wish and talk detail
                // screens. Any other code does nothing.
                switch (news.newsStyle){
                    case 1011002:
                        data.putParcelable("news",news);
                        IntentHelper.startCommonActivityWithBundle(getContext(), NewsDetailFragment.class.getName(), data);
                        break;
                    case 1011011:
                        ChatActivity.start(getContext(),news.basUserInfo, TIMConversationType.C2C,true);
                        break;
                    case 1011003:
                    case 1011009:
                    case 1011010:
                        data.putParcelable("news",news);
                        IntentHelper.startCommonActivityWithBundle(getContext(), NewsDetailFragment.class.getName(), data);
                        break;
                    case 1011005:
                        data.putLong("busiId",news.busiId);
                        IntentHelper.startCommonActivityWithBundle(getContext(), AskDetailFragment.class.getName(), data);
                        break;
                    case 1011006:
                        data.putLong("busiId",news.busiId);
                        IntentHelper.startCommonActivityWithBundle(getContext(), WishDetailFragment.class.getName(), data);
                        break;
                    case 1011008:
                        data.putLong("busiId",news.busiId);
                        IntentHelper.startCommonActivityWithBundle(getContext(), TalkDetailFragment.class.getName(), data);
                        break;
                }
            }
        });

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        resultList.setLayoutManager(linearLayoutManager);
        resultList.setAdapter(searchAdapter);

        // Clears the query, returns to the history panel and reloads the keys, so searches made
        // since the screen opened are listed.
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");

                setHistoryVisible(false);
                historyKeys = ((NewsPresenter)presenter).getSearchKeys();
                historyAdapter.setNewData(historyKeys);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Same checks and steps as the keyboard search action, for users who tap the icon instead.
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(searchEdit.getText().toString().trim())){
                    ToastUtil.show(getContext(),"搜索内容不能为空！");
                    return ;
                }
                hideKeyboard();
                showLoading();
                ((NewsPresenter)presenter).search(searchEdit.getText().toString().trim());
                setHistoryVisible(true);
            }
        });
    }

    @Subscribe
    public void onEvent(SeachListEvent event){
        if(event.presenter == null || event.presenter != presenter){
            return;
        }
        // The loading shown by every search entry point is dismissed before branching, so it
        // closes on both error and success.
        dismissProgressDialog();
        switch (event.eventType){
            case 1001:
                showEventError(event);
                break;
            case 1000:
                // 数据处理
                List<News> newsDatas = event.dataList;
                // A result with newsStyle 0 is rewritten to 1011011 before display, so tapping it
                // falls into the chat case of the click router; for example, an item with code 0
                // opens a C2C chat.
                for(News news : newsDatas){
                    if(news.newsStyle == 0){
                        news.newsStyle = 1011011;
                    }
                }
                // Replaces the previous results entirely rather than appending to them.
                searchAdapter.setNewData(newsDatas);
                break;
        }
    }
}
