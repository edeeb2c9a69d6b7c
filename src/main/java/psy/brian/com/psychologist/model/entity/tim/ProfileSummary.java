/*
 * Row data for a person: name, description, identify, an avatar as a resource id or a url, and
 * onClick for a tap.
 */
package psy.brian.com.psychologist.model.entity.tim;

import android.content.Context;

/** What a list row shows of a person. */
public interface ProfileSummary {

    int getAvatarRes();

    String getAvatarUrl();

    String getName();

    String getDescription();

    void onClick(Context context);

    String getIdentify();
}
