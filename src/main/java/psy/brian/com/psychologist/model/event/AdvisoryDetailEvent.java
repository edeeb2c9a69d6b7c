/*
 * Event that carries one Advisor object in addition to the inherited result fields.
 */
package psy.brian.com.psychologist.model.event;

import psy.brian.com.psychologist.model.entity.user.Advisor;

public class AdvisoryDetailEvent extends BaseEvent {
    public Advisor advisor;
}
