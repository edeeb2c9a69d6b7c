/*
 * Event that carries a list of ResInfo items alongside BaseEvent's result fields.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.news.ResInfo;

public class AdvListEvent extends BaseEvent {
    public List<ResInfo> advList;
}
