/*
 * Carries a BusiMessage list, an end flag and two unread counters, matching MessageListEvent in
 * shape.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.BusiMessage;

public class VoteMessageListEvent extends BaseEvent {
    public List<BusiMessage> data;
    public boolean end;
    public int unReadNum;
    public int unReadTotalNum;
}
