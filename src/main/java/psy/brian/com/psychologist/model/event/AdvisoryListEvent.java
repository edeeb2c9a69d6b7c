/*
 * Carries a list of Advisor objects and a boolean end flag on top of BaseEvent.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.user.Advisor;

public class AdvisoryListEvent extends BaseEvent {

    public List<Advisor> userList;
    public boolean end;
}
