/*
 * Event that carries a single AdvisorQueInfo object in its public data field.
 */
package psy.brian.com.psychologist.model.event;

import psy.brian.com.psychologist.model.entity.user.AdvisorQueInfo;

public class AdvisoryProblemDetailEvent extends BaseEvent {
    public AdvisorQueInfo data;
}
