/*
 * Displays one News item handed in through the fragment arguments: title, type name, author
 * nickname and an HTML body shown in a web view that is inflated from a stub on demand. onCreate
 * reads the item, and initView, which runs later, fills the views only when it is non-null. No
 * presenter is created.
 */
package psy.brian.com.psychologist.ui.ask.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.HtmlUtils;
import psy.brian.com.psychologist.util.WebHelper;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.BasePresenter;

public class NewsDetailFragment2 extends BaseFragment {

    News news;

    @ViewInject(R.id.view_stub_web)
    ViewStub webStub;
    @ViewInject(R.id.web_news)
    WebView newsWebView;
    @ViewInject(R.id.tv_title)
    TextView titleText;
    @ViewInject(R.id.tv_title_sub)
    TextView subtitleText;
    @ViewInject(R.id.tv_author)
    TextView authorText;

    @ViewInject(R.id.btn_start_test)
    Button startTestButton;


    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_test_guide;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle. A missing "news" key leaves news null, and initView then
        // leaves the title, subtitle, author and web view untouched.
        news = getArguments().getParcelable("news");
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void initView() {
        super.initView();
        if (news != null) {
            // The injected web view is null until the stub is inflated, so inflation, setup and
            // loading happen only on the first pass. A later initView with the view already set
            // does not reload the content.
            if (newsWebView == null) {
                // The cast assumes the stub's layout has a WebView as its root.
                newsWebView = (WebView) webStub.inflate();
                WebHelper.setupWebView(newsWebView);
                // The web view loads nothing when htmlContent is empty. Otherwise the content goes
                // through HtmlUtils.getHtmlData before loading.
                if (!TextUtils.isEmpty(news.htmlContent)) {
                    LogUtil.i("news.htmlContent:" + news.htmlContent);
                    newsWebView.loadData(HtmlUtils.getHtmlData(news.htmlContent), "text/html; charset=UTF-8", null);
                }
            }
            titleText.setText(news.title);
            subtitleText.setText(news.typeName);
            // Without author info the author line shows a dash instead of staying blank.
            if (news.basUserInfo != null) {
                authorText.setText(news.basUserInfo.nickName);
            } else {
                authorText.setText("-");
            }
        }
        startTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
