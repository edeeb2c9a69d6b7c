/*
 * Carries a list of BaseUser entries and an end flag on top of BaseEvent.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class MaybeUserListEvent extends BaseEvent {

    public List<BaseUser> userList;
    public boolean end;
}
