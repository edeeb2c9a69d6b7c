/*
 * Carries a BusiMessage list, an end flag, and the unReadNum and unReadTotalNum counters.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.BusiMessage;

public class WishMessageListEvent extends BaseEvent{

    public List<BusiMessage> data;
    public boolean end;
    public int unReadNum;
    public int unReadTotalNum;
}
