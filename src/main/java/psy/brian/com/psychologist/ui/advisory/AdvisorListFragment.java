/*
 * Lists advisors in a pull-to-refresh RecyclerView, with a banner header and a header button that
 * filters by type. The type names come from dictionary group 1020, taken from UserPresenter's
 * cache or, when that is empty, requested and then filled in when DictListEvent arrives. The
 * popup's choices are kept in selectedTypes, and getSelectedTypeParam turns them into a
 * comma-joined string, or null for "all". That string is passed to loadAdvisors on the first load,
 * on refresh, on load-more and on confirm. AdvisoryListEvent results fill the adapter, and tapping
 * a row opens AdvisorDetailFragment with the item as the "user" parcel.
 */
package psy.brian.com.psychologist.ui.advisory;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.DictInfo;
import psy.brian.com.psychologist.model.event.AdvisoryListEvent;
import psy.brian.com.psychologist.model.event.DictListEvent;
import psy.brian.com.psychologist.ui.adapter.AdvistorListAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.AdvisoryPresenter;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;
import psy.brian.com.psychologist.ui.widget.dialog.GridMenuPopup;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;

public class AdvisorListFragment extends BaseFragment {
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    AdvistorListAdapter adapter;

    /**
     * Kept apart from the fragment's presenter so that DictListEvent and AdvisoryListEvent can be
     * told apart by which presenter instance sent them.
     */
    UserPresenter dictPresenter;
    TextView sortTypeView;
    GridMenuPopup sortPopup;
    ImmersionBar immersionBar6;

    /**
     * Names picked in the popup, possibly holding only the "全部" marker; it is reassigned to the
     * list returned by the popup's getSelected after each tap and on confirm.
     */
    List<String> selectedTypes = new ArrayList<>();
    /**
     * The type names shown as popup items. The same list object is cleared and refilled here or in
     * the DictListEvent handler.
     */
    List<String> dictNames = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_more;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public String getTitleText() {
        return "心理咨询";
    }
    @Override
    public AdvisoryPresenter createPresenter(){
        return new AdvisoryPresenter();
    }

    @Override
    public void initView() {
        //dark status bar font
        immersionBar6 = ImmersionBar.with(this);
        immersionBar6.statusBarDarkFont(true);
        immersionBar6.init();
        dictPresenter = new UserPresenter();
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        adapter = new AdvistorListAdapter(R.layout.list_item_advistor, getContext());

        // The banner is filled by NewsPresenter for a fixed id; headView's height is set to the
        // banner height from ImageUtils.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news_adv,null);
        Banner banner = headView.findViewById(R.id.banner);
        new NewsPresenter().showBanner(1004100219L,banner);
        headView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ImageUtils.getBannerHeight()));
        adapter.addHeaderView(banner);

        dictNames.clear();
        // Names from the cache are used directly; when the cache is empty or null, a loading
        // indicator is shown and three groups are requested, and the DictListEvent handler later
        // fills dictNames.
        List<DictInfo> dictInfoList = dictPresenter.getDictsByGid(1020);
        if(dictInfoList!=null&&dictInfoList.size()>0){
            for (int i=0;i<dictInfoList.size();i++){
                DictInfo info = dictInfoList.get(i);
                dictNames.add(info.dictName);
            }
        }else{
            showLoading();
            dictPresenter.loadDictList(new int[]{101701,101702,1020});
        }

        View channelView = LayoutInflater.from(getContext()).inflate(R.layout.layout_sort_type_advisory,null);
        sortTypeView =channelView.findViewById(R.id.tv_sort_type);
        sortTypeView.setText("全部");
        sortTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every click from the current dictNames and
                // selectedTypes, so names that load later appear the next time it opens.
                sortPopup = new GridMenuPopup(getContext(),dictNames,selectedTypes);
                sortPopup.setMenuListener(new GridMenuPopup.OnMenuListener() {
                    @Override
                    public void onItemSelected(int position) {
                        String type = sortPopup.getMenuItems().get(position);
                        // The last menu item acts as the "all" entry: the selection is cleared and
                        // left holding only "全部".
                        if(position==sortPopup.getMenuItems().size()-1){
                            LogUtil.i("点击全部");
                            sortPopup.clearSelected();
                            selectedTypes =sortPopup.getSelected();
                           selectedTypes.add("全部");
                            sortPopup.setSelected(selectedTypes);
                        }else{
                            //if the selected types donot contain this type string ,add this type string
                            selectedTypes =sortPopup.getSelected();
                            // Example: starting from ["全部"], tapping type A gives ["A"] because
                            // the marker is removed; tapping A again gives an empty list.
                            if(selectedTypes.contains(type)){
                                selectedTypes.remove(type);
                            }else {
                                selectedTypes.add(type);
                            }
                            if(selectedTypes.contains("全部")){
                                selectedTypes.remove("全部");
                            }
                            sortPopup.setSelected(selectedTypes);
                        }
                        LogUtil.i("点击了"+position);
                    }

                    @Override
                    public void onConfirm() {
                        sortPopup.dismiss();
                        // On confirm the label shows "全部" when nothing is chosen or the marker is
                        // present, and otherwise the joined names, for example "A,B". The list is
                        // then reloaded with true as the first argument.
                        selectedTypes =sortPopup.getSelected();
                        if(selectedTypes.size()==0||selectedTypes.contains("全部")){
                            sortTypeView.setText("全部");
                        }else{
                            sortTypeView.setText(getSelectedTypeParam());
                        }
                        ((AdvisoryPresenter)presenter).loadAdvisors(true,getSelectedTypeParam());
                    }
                });
                sortPopup.showPopupWindow(v);
            }
        });
        adapter.addHeaderView(channelView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The tapped item is cast to Parcelable and handed to AdvisorDetailFragment under
                // "user", the key that fragment reads in onCreate.
                bundle.putParcelable("user", (Parcelable) AdvisorListFragment.this.adapter.getItem(position));
                IntentHelper.startCommonActivityWithBundle(getContext(), AdvisorDetailFragment.class.getName(), bundle);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh and load-more both reuse the current filter; the first argument is false
        // only for load-more.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((AdvisoryPresenter)presenter).loadAdvisors(true,getSelectedTypeParam());
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                ((AdvisoryPresenter)presenter).loadAdvisors(false,getSelectedTypeParam());
            }
        });

        super.initView();
    }
    /**
     * Builds the filter string for loadAdvisors: null when the selection is null, empty or
     * contains "全部"; otherwise the names joined by commas. Example: ["A","B"] builds "A,B," and
     * the trailing comma is cut, giving "A,B".
     */
    public String getSelectedTypeParam(){
        StringBuilder typeParam;
        if(selectedTypes!=null&&selectedTypes.size()>0){
            if(selectedTypes.contains("全部")){
                return null;
            }
            typeParam = new StringBuilder();
            for (String item: selectedTypes) {
                typeParam.append(item).append(",");
            }
            if(typeParam.length()>0){
                return typeParam.toString().substring(0,typeParam.toString().length()-1);
            }
        }
        return null;
    }
    @Override
    public void initData() {
        super.initData();
        // The refresh spinner shown here is turned off in the AdvisoryListEvent handler whatever
        // the outcome.
        refreshLayout.setRefreshing(true);
        ((AdvisoryPresenter)presenter).loadAdvisors(true,getSelectedTypeParam());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (immersionBar6 != null) {
            immersionBar6.destroy();
        }
    }

    @Subscribe()
    public void onEvent(AdvisoryListEvent event){
        if(event.presenter!=null&&event.presenter== presenter){
            refreshLayout.setRefreshing(false);
            switch (event.eventType){
                case 1000:
                    // The adapter's data is replaced with event.userList, the pending load-more is
                    // marked complete, and if event.end is set, paging is switched off.
                    adapter.setNewData(event.userList);
                    adapter.loadMoreComplete();
                    if(event.end){
                        adapter.loadMoreEnd();
                    }
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }
    @Subscribe()
    public void onEvent(DictListEvent event){
        // Type 1000 rebuilds dictNames from the cache for group 1020; other event types only close
        // the loading dialog.
        if(event.presenter!=null&&event.presenter== dictPresenter){
            dismissProgressDialog();
            switch (event.eventType){
                case 1000:
                    dictNames.clear();
                    List<DictInfo> dictInfoList = dictPresenter.getDictsByGid(1020);
                    for (int i=0;i<dictInfoList.size();i++){
                        DictInfo info = dictInfoList.get(i);
                        dictNames.add(info.dictName);
                    }
                    break;
            }
        }
    }
}
