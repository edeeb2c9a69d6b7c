/*
 * Event that carries a list of ProblemInfo items beside the inherited fields.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.social.ProblemInfo;

public class MyProblemListEvent extends BaseEvent {
    public List<ProblemInfo> problemList;

}
