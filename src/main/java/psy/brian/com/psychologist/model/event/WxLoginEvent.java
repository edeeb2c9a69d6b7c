/*
 * Event that carries one code string beside the inherited BaseEvent fields.
 */
package psy.brian.com.psychologist.model.event;

public class WxLoginEvent extends BaseEvent {
    public String code;

}
