/*
 * Carries one WishInfo object and a list of BaseUser entries, alongside the inherited result
 * fields.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.social.WishInfo;
import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class WishInfoEvent extends BaseEvent {
    public List<BaseUser> supportUsers;
    public WishInfo wishInfo;
}
