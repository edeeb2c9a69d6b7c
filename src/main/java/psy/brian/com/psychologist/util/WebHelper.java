/*
 * Holds two helpers for news screens. configureWebView sets a WebView up for article pages and,
 * after each page finishes loading, runs script that fits images to the view's width.
 * buildNewsList turns a flat news list into the sectioned list a feed shows, adding synthetic
 * header, footer and horizontal-row entries that are told apart by newsStyle codes.
 */
package psy.brian.com.psychologist.util;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.model.entity.News;

public class WebHelper {
    // WebView 用于封装
    public static void setupWebView(WebView webView) {
        // Same setup with the wide viewport turned off.
        configureWebView(webView, false);
    }


    public static void configureWebView(final WebView webView, boolean useWideView) {
        // Color 0 is fully transparent, so the container's background shows through.
        webView.setBackgroundColor(0);
        // Needed by the pages and by the image-resizing script injected in onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(useWideView);

        // Setting a client also keeps link navigation inside this WebView rather than handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, including later navigations, and changes only
                // the img elements present at that moment.
                super.onPageFinished(view, url);
                //Image的宽度充满View的宽度，并自适应高度
                webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];       img.style.maxWidth = '100%'; img.style.height = 'auto';  }})()");
            }
        });
    }
    /**
     * 将数据列表按分块重新组织：文章推荐、有问必答、自我塑形、科普卫星会。
     * 每块以 newsStyle == 2012108 的头部开始，部分块以 newsStyle == 2012110 的脚部结束；
     * newsStyle == 1011001 的第二个元素及第三个起的最后一个元素作为广告插在块之间。
     */
    public static List<News> buildNewsList(List<News> dataList){
        News firstBanner = null, secondBanner = null;

        List<News> newsBasicList = new ArrayList<>();
        News footBanner = null;

        // 获取Banner
        for (News news : dataList) {
            // Among items with newsStyle 1011001, the first goes to firstBanner, the second to
            // secondBanner, and each later one overwrites footBanner; with banners B1 to B4 in
            // order, B2 and B4 are inserted.
            if (news.newsStyle == 1011001) {
                if (firstBanner == null) {
                    firstBanner = news;
                } else if (secondBanner == null) {
                    secondBanner = news;
                } else {
                    footBanner = news;
                }
            }
        }
        //为文章推荐区域创建特定的新闻元素
        News recommendHeadNews = new News();
        // A synthetic row, not taken from dataList, that holds in horiznalNews up to the first
        // three items whose typeId is 1012008.
        recommendHeadNews.newsStyle = 1011008;
        recommendHeadNews.typeId = 1012008L;
        recommendHeadNews.horiznalNews = new ArrayList<>();

        for (News news : dataList) {
            if (news.typeId == 1012008L) {
                recommendHeadNews.horiznalNews.add(news);
                if (recommendHeadNews.horiznalNews.size() == 3) {
                    break;
                }
            }
        }

        // The recommend header and row are added only when at least one such item exists; the
        // other sections are added even when empty.
        if(recommendHeadNews.horiznalNews.size() > 0) {
            News recommendHeader = new News();
            recommendHeader.typeId = 1012008L;
            recommendHeader.typeName = "文章推荐";
            recommendHeader.newsStyle = 2012108;
            newsBasicList.add(recommendHeader);

            newsBasicList.add(recommendHeadNews);
        }

        News qaHeader = new News();
        qaHeader.typeId = 1012001;
        qaHeader.typeName = "有问必答";
        qaHeader.newsStyle = 2012108;
        newsBasicList.add(qaHeader);

        // 有问必答
        for (News news : dataList) {
            // Every 1011005 item is added in dataList order, with no limit.
            if (news.newsStyle == 1011005) {
                newsBasicList.add(news);
            }
        }
        News askHeader = new News();
        askHeader.typeId = 1012001;
        askHeader.newsStyle = 2012110;
        askHeader.title = "我要提问";
        newsBasicList.add(askHeader);

        // 添加广告
        if (secondBanner != null) {
            newsBasicList.add(secondBanner);
        }

        // 添加自我塑形
        News selfHeader = new News();
        selfHeader.typeId = 1012004;
        selfHeader.typeName = "自我塑形";
        selfHeader.newsStyle = 2012108;
        newsBasicList.add(selfHeader);

        News horiNews = new News();
        horiNews.newsStyle = 1011008;
        horiNews.typeId = 1012004L;
        horiNews.horiznalNews = new ArrayList<>();

        // Takes the first three items whose own newsStyle is 1011008; an item with typeId 1012008
        // and this style can appear in both horizontal rows.
        for (News news : dataList) {
            if (news.newsStyle == 1011008) {
                horiNews.horiznalNews.add(news);
                if (horiNews.horiznalNews.size() == 3) {
                    break;
                }
            }
        }
        // Added even when horiznalNews is empty.
        newsBasicList.add(horiNews);

        News selfFoot = new News();
        selfFoot.typeId = 1012004;
        selfFoot.newsStyle = 2012110;
        selfFoot.title = "我要投稿";
        newsBasicList.add(selfFoot);

        // 添加第二个广告
        if (footBanner != null) {
            newsBasicList.add(footBanner);
        }

        // 添加“科普卫星会”
        News popularHeader = new News();
        popularHeader.typeId = 1012010;
        popularHeader.typeName = "科普卫星会";
        popularHeader.newsStyle = 2012108;
        newsBasicList.add(popularHeader);

        for (News news : dataList) {
            // These three styles are rewritten to 1011002 on the caller's own objects, so dataList
            // itself is changed.
            if (news.newsStyle == 1011002 || news.newsStyle == 1011009 || news.newsStyle == 1011010) {
                news.newsStyle = 1011002;
                newsBasicList.add(news);
            }
        }

        // Items of any other style are dropped. For an empty dataList the result has six entries:
        // qaHeader, askHeader, selfHeader, an empty horiNews, selfFoot and popularHeader.
        return newsBasicList;
    }

}
