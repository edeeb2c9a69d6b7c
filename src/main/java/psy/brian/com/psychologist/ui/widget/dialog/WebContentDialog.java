/*
 * Shows HTML text in a WebView inside a dialog with a close button. setContent must be called
 * before the dialog is first shown, because onCreate reads content only once, when it loads the
 * page.
 */
package psy.brian.com.psychologist.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.HtmlUtils;
import psy.brian.com.psychologist.util.WebHelper;

public class WebContentDialog extends Dialog {
    
    WebView webView;
    private String content;

    public WebContentDialog(Context context, int theme) {
        super(context,theme);
    }
    
    public WebContentDialog(Context context) {
        this(context, R.style.dialog_progress);
    }

    public void setContent(String content) {
        this.content = content;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_point);
        
        webView = (WebView) findViewById(R.id.web_view);

        WebHelper.setupWebView(webView);
    
        // Null or empty content shows the placeholder text instead of a blank page. In both cases
        // the text is wrapped by HtmlUtils.getHtmlData before it is loaded as UTF-8 HTML.
        if(TextUtils.isEmpty(content))
            webView.loadData(HtmlUtils.getHtmlData("暂无内容"), "text/html; charset=UTF-8", null);
        else
            webView.loadData(HtmlUtils.getHtmlData(content), "text/html; charset=UTF-8", null);
        
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
