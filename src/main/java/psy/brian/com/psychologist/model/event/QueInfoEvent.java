/*
 * Event that carries a single ProblemInfo object beside the inherited fields.
 */
package psy.brian.com.psychologist.model.event;

import psy.brian.com.psychologist.model.entity.social.ProblemInfo;

public class QueInfoEvent extends BaseEvent {

    public ProblemInfo queInfo;
}
