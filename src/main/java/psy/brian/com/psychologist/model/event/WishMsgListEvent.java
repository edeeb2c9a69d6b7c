/*
 * Carries a list of WishComment items and an end flag on BaseEvent.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.WishComment;

public class WishMsgListEvent extends BaseEvent {
    public List<WishComment> commentList;
    public boolean end;

}
