/*
 * Opens the target of a push notification. It parses the push extra as JSON with Gson into a
 * PushMsgEvent, then goes to a news detail page or a web page and finishes. If there are no
 * extras, the data is null, or there is neither a usable newsId nor a url, it stays open showing
 * an empty TextView.
 */
package psy.brian.com.psychologist.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.event.PushMsgEvent;
import psy.brian.com.psychologist.ui.ask.detail.NewsDetailFragment;
import psy.brian.com.psychologist.ui.presenter.MessagePresenter;
import psy.brian.com.psychologist.util.IntentHelper;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = new TextView(this);
        textView.setText("");
        if (getIntent() != null && getIntent().getExtras() != null) {
            String data = getIntent().getExtras().getString("cn.jpush.android.EXTRA");
            Gson gson = new Gson();
            PushMsgEvent e = gson.fromJson(data, PushMsgEvent.class);
            if (e == null) {
                LogUtil.i("no push data");
            } else if (e.newsId > 0 && e.url == null) {
                News news = new News();
                news.busiId = e.newsId;
                LogUtil.i("新闻id：》》》》》》" + news.busiId);
                Bundle bundle = new Bundle();
                bundle.putParcelable("news", news);
                IntentHelper.startCommonActivityWithBundle(this, NewsDetailFragment.class.getName(), bundle);
                finish();
            } else if (!TextUtils.isEmpty(e.url) ) {
                MessagePresenter p=new MessagePresenter();
                p.loadFeedbackStatus();
                // Marks the cached user's report state as 1 before the report page opens.
                ISATApplication.getUserInfo().reportState= 1;
                LogUtil.i("跳转到网页：》》》》》》" + e.url);
                // The pushed url is appended as it stands, without encoding, as the src parameter
                // of an online document viewer page.
                IntentHelper.openWebPage(this, "https://view.officeapps.live.com/op/view.aspx?src=" + e.url, "普测报告");
                finish();
            }
        }
        this.addContentView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

}
