/*
 * Loads news lists, favourites, news details, related news, adverts, hot keys and search results,
 * and keeps local caches of adverts and search keys. News lists and favourites share one
 * accumulated list, one page counter and one refresh flag, and onSuccess merges each page into
 * that list before passing the event on. Advert responses replace the cached ResInfo rows, and
 * those rows later feed banner display and share-link lookup. Each search also records the typed
 * key locally, and getSearchKeys returns the stored keys with the highest id first.
 */
package psy.brian.com.psychologist.ui.presenter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.db.DatabaseManager;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.entity.news.ResInfo;
import psy.brian.com.psychologist.model.entity.news.SearchKey;
import psy.brian.com.psychologist.model.event.AddNewsReadNumEvent;
import psy.brian.com.psychologist.model.event.AdvListEvent;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.FavListEvent;
import psy.brian.com.psychologist.model.event.HotKeyEvent;
import psy.brian.com.psychologist.model.event.NewsDetailEvent;
import psy.brian.com.psychologist.model.event.NewsEvent;
import psy.brian.com.psychologist.model.event.RelatedNewsEvent;
import psy.brian.com.psychologist.model.event.SeachListEvent;
import psy.brian.com.psychologist.model.request.FavListRequest;
import psy.brian.com.psychologist.model.request.NewsDetailRequest;
import psy.brian.com.psychologist.model.request.NewsRequest;
import psy.brian.com.psychologist.model.request.SearchRequest;

import rx.Subscription;

public class NewsPresenter extends BasePresenter {
    List<News> newsList;
    boolean refresh;
    private int newsPage = 1;

    /**
     * All four load variants funnel into fetchNewsList and pass 0 for whichever of sort, select
     * and category they leave unused.
     */
    public void loadNewsList(long typeId, boolean isRefresh) {
        fetchNewsList(typeId, isRefresh, 0,0,0);
    }

    public void loadNewsBySort(long typeId, boolean isRefresh, int sortType) {
        fetchNewsList(typeId, isRefresh, sortType,0,0);
    }

    public void loadNewsByCategory(long typeId, boolean isRefresh, int categoryId) {
        // Filtering by category always sends selectType 4 together with the category id and sort
        // type 0.
        fetchNewsList(typeId, isRefresh, 0,4,categoryId);
    }
    public void loadNewsByFilter(long typeId, boolean isRefresh,int sortType, int selectType) {
        fetchNewsList(typeId,isRefresh,sortType,selectType,0);
    }

    public void fetchNewsList(long typeId, boolean isRefresh,int sortType, int selectType,int categoryId) {
        NewsRequest request = new NewsRequest();
        request.pageNum = newsPage;
        request.typeId = typeId;
        request.sortType=sortType;
        request.selectType=selectType;
        request.categoryId=categoryId;
        // The flag belongs to the latest call. appendNews reads it when the response arrives,
        // whichever request produced that response.
        refresh = isRefresh;
        if (isRefresh) {
            request.pageNum = 1;
            // The list is created only on refresh, so the first load of a feed must be a refresh
            // before a page can be appended.
            newsList = new ArrayList<>();
        }
        Subscription s = getClient().requestWithCallback("news/newsList2", request,
                NewsEvent.class, this);
        subscriptions.add(s);
    }
    public void loadRelatedNews(long newsId){
        NewsDetailRequest request = new NewsDetailRequest();
        request.newsId = newsId;
        Subscription s = getClient().requestWithCallback("news/relatedNewsList", request,
                RelatedNewsEvent.class, this);
        subscriptions.add(s);
    }
    public void loadAdvList(){
        Subscription s = getClient().requestWithCallback("user/advList", null,
                AdvListEvent.class, this);
        subscriptions.add(s);
    }
    public void loadNewsDetail(long newsId) {
        NewsDetailRequest request = new NewsDetailRequest();
        request.newsId = newsId;
        Subscription s = getClient().requestWithCallback("news/newsDetail", request,
                NewsDetailEvent.class, this);
        subscriptions.add(s);
    }

    public void addNewsReadNum(long newsId) {
        NewsDetailRequest request = new NewsDetailRequest();
        request.newsId = newsId;
        Subscription s = getClient().requestWithCallback("news/addReadNum", request,
                AddNewsReadNumEvent.class, this);
        subscriptions.add(s);
    }
    /**
     * Shares newsList, newsPage and refresh with fetchNewsList. A non-refresh favourites load
     * therefore continues the counter that a news load left, and its items join the same list.
     */
    public void loadFavNews(boolean isRefresh,long busiType) {
        FavListRequest request = new FavListRequest();
        request.busiType=busiType;
        request.pageNum=newsPage;
        refresh = isRefresh;
        if (isRefresh) {
            request.pageNum = 1;
            newsList = new ArrayList<>();
        }
        Subscription s = getClient().requestWithCallback("social/myFavList", request,
                FavListEvent.class, this);
        subscriptions.add(s);
    }
    @Override
    public void onSuccess(BaseEvent e) {
        if(e instanceof NewsEvent){
            NewsEvent event =(NewsEvent) e;
            // end is set from appendNews before dataList is replaced by the whole accumulated
            // list.
            event.end = appendNews(event.dataList);
            event.dataList = newsList;
        }
        else if(e instanceof FavListEvent){
            FavListEvent event =(FavListEvent) e;
            event.end = appendNews(event.dataList);
            event.dataList = newsList;
        }
        else if(e instanceof AdvListEvent){
            // The advert cache is replaced as a whole: every ResInfo row is deleted and then the
            // new list is saved. A DbException is only printed, and the event still reaches
            // super.onSuccess.
            try {
                DatabaseManager.getInstance(false).getDb().delete(ResInfo.class);
                DatabaseManager.getInstance(false).getDb().save(((AdvListEvent) e).advList);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
        }
        super.onSuccess(e);
    }
    /**
     * Reads cached adverts of one busiType. On a DbException it returns an empty list instead of
     * throwing.
     */
    public List<ResInfo> getResInfosByType(long busiType){
        List<ResInfo> resInfos;
        try {
            resInfos = DatabaseManager.getInstance(false).getDb().selector(ResInfo.class)
                    .where("busiType", "=", busiType).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            resInfos=new ArrayList<>();
        }
        return resInfos;
    }
    public List<ResInfo> getAllResInfos(){
        List<ResInfo> resInfos;
        try {
            resInfos = DatabaseManager.getInstance(false).getDb().selector(ResInfo.class)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
            resInfos=new ArrayList<>();
        }
        return resInfos;
    }
    /**
     * Only the first cached advert of this type is checked. If its jumpUrl is non-empty, that URL
     * wins. Otherwise a fixed URL is chosen for each busiType listed below, and any other type
     * yields an empty string.
     */
    public String getShareUrl(long busiType){
        List<ResInfo> resInfos = getResInfosByType(busiType);
        if(resInfos!=null && resInfos.size()>0){
            if(!TextUtils.isEmpty(resInfos.get(0).jumpUrl)){
                return resInfos.get(0).jumpUrl;
            }
        }
        if(busiType==1004100212L){
            return "http://app.example:8096/share/wish/index.html?id=";
        }
        else if(busiType==1004100213L){
            return "http://app.example:8096/share/question/index.html?id=";
        }
        else if(busiType==1004100214L){
            return "http://app.example:8096/share/course/index.html?id=";
        }
        else if(busiType==1004100216L){
            return "http://app.example:8096/share/news/index.html?id=";
        }
        else if(busiType==1004100215L){
            return "http://app.example:8096/share/talk/index.html?id=";
        }
        else if(busiType==1004100217L){
            return "http://app.example:8080/rule/scoreRule.html";
        }
        else if(busiType==1004100218L){
            return "http://app.example:8080/rule/userRule.html";
        }
        return "";
    }
    /**
     * Does nothing when no adverts of typeId are cached. Otherwise each cached ResInfo becomes one
     * slide, and the same list backs both the images and the click handler.
     */
    public void showBanner(long typeId, Banner banner){
        final List<ResInfo> resInfos = getResInfosByType(typeId);
        if(resInfos!=null && resInfos.size()>0){
            banner.setImages(resInfos);
            banner.setImageLoader(new ImageLoaderInterface() {

                @Override
                public void displayImage(Context context, Object path, View imageView) {
                    // The banner hands each item from setImages back as path, so path is a ResInfo
                    // here and its image URL is parsed for the loader.
                    ImageView v = (ImageView) imageView;
                    ResInfo info = (ResInfo) path;
                    ImageLoader.getInstance().display(context, v, Uri.parse(info.getImgUrl()),
                            true, R.color.common_bg, R.color.common_bg);
                }

                @Override
                public ImageView createImageView(Context context) {
                    return new ImageView(context);
                }

            }); //设置图片加载器
            // The slide interval is 5000 ms, set before start so it applies from the first
            // autoplay cycle.
            banner.setDelayTime(5000);

            banner.start();
            banner.startAutoPlay();
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // position indexes the same resInfos list that was given to setImages.
                    if(resInfos.get(position)!=null) {
                        IntentHelper.openResInfo(banner.getContext(), resInfos.get(position));
                    }
                }
            });
        }
    }
    /**
     * Clears the list and resets the counter on refresh, then always advances the counter, so a
     * refresh leaves it at 2. It returns true unless the page held exactly 10 items: 10 items give
     * false, while 4 items, an empty page or null give true.
     */
    private boolean appendNews(List<News> newses) {
        boolean more = true;
        if (refresh) {
            newsList.clear();
            newsPage = 1;
        }
        newsPage++;
        if (newses != null && newses.size() > 0) {
            newsList.addAll(newses);
            if (newses.size() == 10) {
                more = false;
            }
        }
        return more;
    }

    public void search(String key){
        SearchRequest request = new SearchRequest();
        request.key=key;
        Subscription s = getClient().requestWithCallback("news/searchList", request,
                SeachListEvent.class, this);
        subscriptions.add(s);
        // The request has already been sent, so a DbException here only skips the key bookkeeping.
        // Any stored row with the same key is deleted before the key is saved again, which leaves
        // one row per key, and the count of deleted rows is logged.
        try {
            LogUtil.i("删除了"+ DatabaseManager.getInstance(false).getDb()
                    .delete(SearchKey.class, WhereBuilder.b("key", "=", key)));
            DatabaseManager.getInstance(false).getDb().saveOrUpdate(new SearchKey(key));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * A failed delete is only printed, and the caller gets no signal of it.
     */
    public void deleteSearchKey(long id){
        try {
            DatabaseManager.getInstance(false).getDb()
                    .deleteById(SearchKey.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public List<SearchKey> getSearchKeys() {
        List<SearchKey> keys;
        try {
            // orderBy with true sorts descending, so the row with the highest id comes first. On a
            // DbException an empty list is returned.
            keys = DatabaseManager.getInstance(false).getDb().selector(SearchKey.class)
                    .orderBy("id", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
            keys=new ArrayList<>();
        }
        return keys;
    }

    public void loadHotKeys(){
        Subscription s = getClient().requestWithCallback("social/hotKey", null,
                HotKeyEvent.class, this);
        subscriptions.add(s);
    }
}
