/*
 * Shows either a remote page or an HTML string in a WebView under a toolbar titled from the
 * intent. The url, title and htmlContent extras are read first because initToolbar and loadContent
 * depend on them. titleView is looked up before initToolbar writes to it.
 */
package psy.brian.com.psychologist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.HtmlUtils;

public class WebActivity extends BaseActivity {

    WebView webView;
    String url;
    String title;
    String htmlContent;
    TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        htmlContent = intent.getStringExtra("htmlContent");
        
        ImmersionBar.with(this).transparentBar().statusBarDarkFont(true).init();

        setContentView(R.layout.activity_web);
        titleView = (TextView) findViewById(R.id.tv_center_title);
        initToolbar();
        initWebView();
        loadContent();
    }



    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        // Color 0 is fully transparent, so the layout background shows through.
        webView.setBackgroundColor(0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }


    public void loadContent() {
        // Any non-null url wins, even an empty one. htmlContent is used only when url is absent.
        if(url!=null){
            webView.loadUrl(url);
        }else if(!TextUtils.isEmpty(htmlContent)) {

            // The charset is given in the MIME type, and the null encoding argument means the data
            // is not Base64.
            webView.loadData(HtmlUtils.getHtmlData(htmlContent), "text/html; charset=UTF-8", null);
        }
    }

    public void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // The back icon finishes the activity; it does not step back through the WebView's
        // history.
        toolbar.setNavigationIcon(R.drawable.ic_back);

        // 设置导航栏点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
