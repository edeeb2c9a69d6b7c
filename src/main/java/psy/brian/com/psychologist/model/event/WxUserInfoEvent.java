/*
 * Event that carries one WeiXinInfo object beside the inherited fields.
 */
package psy.brian.com.psychologist.model.event;

import psy.brian.com.psychologist.model.entity.user.WeiXinInfo;

public class WxUserInfoEvent extends BaseEvent {
    public WeiXinInfo userInfo;

}
