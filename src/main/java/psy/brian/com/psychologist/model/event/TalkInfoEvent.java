/*
 * Carries a single TalkInfo object and a list of BaseUser entries, in addition to the inherited
 * result fields.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.TalkInfo;
import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class TalkInfoEvent extends BaseEvent {
    public TalkInfo talkObj;
    public List<BaseUser> supportUsers;

}
