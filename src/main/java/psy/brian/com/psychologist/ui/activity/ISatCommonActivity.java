/*
 * Hosts one page Fragment, chosen by class name from the "type" extra and given the "bundle" extra
 * as arguments. It forwards picker results that the activity itself received, and toggles full
 * screen for video.
 */
package psy.brian.com.psychologist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.ui.base.BaseFragment;

/**
 * 通用页面：显示 extra "type" 指定类名的 Fragment，extra "bundle" 作为它的参数
 */
public class ISatCommonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // On recreation the fragment manager restores the page itself; adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            String type = getIntent().getStringExtra("type");
            Bundle bundle = getIntent().getBundleExtra("bundle");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, BaseFragment.newInstance(type, bundle))
                    .commit();
        }
    }

    /** Pages start the picture picker from this activity; its result goes on to the page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Codes from Fragment.startActivityForResult carry the fragment index in the upper 16 bits
        // and are already routed by super, so only codes with zero upper bits are forwarded. For
        // example, 5 is forwarded and 0x10005 is not, so the page never gets a result twice.
        if (requestCode >> 16 == 0 && page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 全屏播放视频 */
    public void setFullScreen() {
        // Hides the status bar until setNormalScreen clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setNormalScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
