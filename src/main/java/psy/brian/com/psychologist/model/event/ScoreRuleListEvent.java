/*
 * Event that carries a list of ScoreRule items in its pointList field.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.ScoreRule;

public class ScoreRuleListEvent extends BaseEvent {
    public List<ScoreRule> pointList;

}
