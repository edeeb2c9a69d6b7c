/*
 * Event that carries a list of News items, with no end flag.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.News;

public class SeachListEvent extends BaseEvent {
    public List<News> dataList;
}
