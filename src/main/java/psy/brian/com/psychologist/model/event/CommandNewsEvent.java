/*
 * Carries a list of News items and an end flag, in addition to BaseEvent.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.News;

public class CommandNewsEvent extends BaseEvent {
    public List<News> dataList;
    public boolean end;
}
