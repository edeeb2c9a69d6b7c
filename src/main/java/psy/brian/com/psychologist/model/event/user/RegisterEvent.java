/*
 * Event carrying a registration result, a user object and a sign string, with an optional int
 * status handed to the base event.
 */
package psy.brian.com.psychologist.model.event.user;

import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.BaseEvent;

public class RegisterEvent extends BaseEvent{

    public UserInfo userObj;
    public String imUserSign;

    public RegisterEvent() {
    }

    public RegisterEvent(int stat) {
        super(stat);
    }
}
