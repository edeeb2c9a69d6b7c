/*
 * Shows a fixed notice that there are no friend messages, using the profile layout and
 * ProfileActivity's shared toolbar helper. The layout's id line and chat button are hidden, so the
 * page offers nothing but Back.
 */
package psy.brian.com.psychologist.ui.activity.tim;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.ui.activity.BaseActivity;

/** Friend requests and their answers. The IM has no friend requests, so the page says there are none. */
public class FriendshipManageMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tim_profile);
        ProfileActivity.initToolbar(this, "好友消息");
        ((TextView) findViewById(R.id.tv_name)).setText("暂无好友消息");
        findViewById(R.id.tv_identify).setVisibility(View.GONE);
        findViewById(R.id.btn_chat).setVisibility(View.GONE);
    }
}
