/*
 * Carries a list of BaseUser entries and an end flag, extending BaseEvent.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class FansListEvent extends BaseEvent {
    public List<BaseUser> userList;
    public boolean end;

}
