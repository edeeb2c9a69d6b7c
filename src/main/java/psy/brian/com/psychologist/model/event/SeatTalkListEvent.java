/*
 * Carries a list of SeatTalkInfo items beside the inherited BaseEvent fields.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.social.SeatTalkInfo;

public class SeatTalkListEvent extends BaseEvent {

    public List<SeatTalkInfo> talkList;
}
