/*
 * Shows the first-run guide. Once the guide button is tapped, it turns the guide off in
 * preferences and moves on to the splash page.
 */
package psy.brian.com.psychologist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import psy.brian.com.psychologist.ui.widget.GuideView;
import psy.brian.com.psychologist.util.PrefsHelper;

/**
 * 首次启动的引导页：看完或跳过后不再显示，回到欢迎页继续登录
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guide view is built in code and used as the whole content, with no layout file.
        GuideView guideView = new GuideView(this);
        guideView.setBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved before leaving, so later starts skip the guide.
                PrefsHelper.disableGuide(GuideActivity.this);
                startActivity(new Intent(GuideActivity.this, Splash1Activity.class));
                // Finishing keeps back from returning to the guide.
                finish();
            }
        });
        setContentView(guideView);
    }
}
