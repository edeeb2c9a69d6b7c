/*
 * Event that carries a UserInfo object and a userSig string beside BaseEvent.
 */
package psy.brian.com.psychologist.model.event;

import psy.brian.com.psychologist.model.entity.user.UserInfo;

public class LoginEvent extends BaseEvent {
    public UserInfo user;
    public String userSig;

}
