/*
 * Event that carries one BaseUser object along with the inherited result fields.
 */
package psy.brian.com.psychologist.model.event;

import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class BasUserInfoEvent  extends BaseEvent{
    public BaseUser user;
}
