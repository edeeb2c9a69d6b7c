/*
 * Reuses ProfileActivity's whole page and changes only the toolbar title; the page has no separate
 * add-friend action.
 */
package psy.brian.com.psychologist.ui.activity.tim;

/**
 * Opened for a person who is not a friend yet (extras "id", "name"). The IM treats every peer as a
 * friend, so there is nothing to request: the page shows the person and "发消息" like ProfileActivity.
 */
public class AddFriendActivity extends ProfileActivity {

    @Override
    protected String getTitleText() {
        return "添加好友";
    }
}
