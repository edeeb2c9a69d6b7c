/*
 * Wraps a TIMUserProfile so it can be shown as a ProfileSummary entry, with a selection flag for
 * list UIs. The display name falls back from remark to nickname to identifier. onClick checks the
 * FriendshipInfo singleton at tap time: friends open ProfileActivity, anyone else opens
 * AddFriendActivity. userId and userName are public fields that nothing in this class assigns.
 */
package psy.brian.com.psychologist.model.entity.tim;

import android.content.Context;
import android.content.Intent;

import com.tencent.TIMUserProfile;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.ui.activity.tim.AddFriendActivity;
import psy.brian.com.psychologist.ui.activity.tim.ProfileActivity;

public class FriendProfile implements ProfileSummary {

    private TIMUserProfile profile;
    private boolean isSelected;

    public long userId;
    public String userName;

    public FriendProfile(TIMUserProfile profile) {
        this.profile = profile;
    }

    @Override
    public int getAvatarRes() {
        return R.drawable.ic_user;
    }

    @Override
    public String getAvatarUrl() {
        // A null face URL is turned into an empty string, so callers always get a non-null value.
        return profile.getFaceUrl()==null?"":profile.getFaceUrl();
    }

    @Override
    public String getName() {
        // With remark "" and nickname "Amy" this returns "Amy"; when both are empty it falls back
        // to the identifier.
        return !profile.getRemark().equals("")?profile.getRemark():
                !profile.getNickName().equals("")?profile.getNickName():profile.getIdentifier();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void onClick(Context context) {
        // Friendship is checked at click time, so the same entry can open different screens as the
        // friend list changes.
        if (FriendshipInfo.getInstance().isFriend(profile.getIdentifier())) {
            ProfileActivity.start(context, profile.getIdentifier());
        } else {
            Intent intent = new Intent(context, AddFriendActivity.class);
            // Passes the identifier and the resolved display name under the extras "id" and
            // "name".
            intent.putExtra("id", profile.getIdentifier());
            intent.putExtra("name", getName());
            context.startActivity(intent);
        }

    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected){
        this.isSelected = isSelected;
    }

    @Override
    public String getIdentify(){
        return profile.getIdentifier();
    }

    public String getRemark()
    {
        return profile.getRemark();
    }

    public String getGroupName(){
        // Uses the first friend group when the profile has any, otherwise the default_group_name
        // string resource.
        return profile.getFriendGroups().size() == 0? ISATApplication.getContext().getString(R.string.default_group_name) :profile.getFriendGroups().get(0);
    }

}
