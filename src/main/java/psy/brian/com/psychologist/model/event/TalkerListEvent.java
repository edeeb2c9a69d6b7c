/*
 * Carries a list of BaseUser entries plus an end flag on BaseEvent.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class TalkerListEvent extends BaseEvent {

    public List<BaseUser> userList;
    public boolean end;
}
