/*
 * Shows a peer's name and IM id, and opens ChatActivity for that peer. The name comes from the
 * "name" extra, then from the FriendshipInfo profile, then from the id itself. Subclasses change
 * only the title, through getTitleText. The static initToolbar is shared with other pages that use
 * the same layout.
 */
package psy.brian.com.psychologist.ui.activity.tim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.tim.FriendProfile;
import psy.brian.com.psychologist.model.entity.tim.FriendshipInfo;
import psy.brian.com.psychologist.ui.activity.BaseActivity;

/**
 * An IM friend's profile: name, IM id and "发消息" (opens the chat). Extras "id" and "name" (the name
 * defaults to the friend profile's name). AddFriendActivity shows the same page.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Passes only "id", so the name is always resolved from the profile or falls back to the id.
     */
    public static void start(Context context, String identifier) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("id", identifier);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tim_profile);
        // getTitleText is called during onCreate, so an override cannot rely on state the subclass
        // sets later.
        initToolbar(this, getTitleText());
        final String id = getIntent().getStringExtra("id");
        String name = getIntent().getStringExtra("name");
        if (TextUtils.isEmpty(name)) {
            FriendProfile profile = FriendshipInfo.getInstance().getProfile(id);
            // Without a profile for the id, the id is shown as the name.
            name = profile == null ? id : profile.getName();
        }
        // Copied into a final local so the click listener can capture it.
        final String shownName = name;
        ((TextView) findViewById(R.id.tv_name)).setText(shownName);
        ((TextView) findViewById(R.id.tv_identify)).setText(id);
        findViewById(R.id.btn_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.start(ProfileActivity.this, id, shownName);
            }
        });
    }

    protected String getTitleText() {
        return "详细资料";
    }

    /** Title and back arrow of the activity_tim_profile toolbar. */
    static void initToolbar(final BaseActivity activity, String title) {
        ((TextView) activity.findViewById(R.id.tv_center_title)).setText(title);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
