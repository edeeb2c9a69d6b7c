/*
 * Event that carries a list of News items and an end flag.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.News;

public class FavListEvent extends BaseEvent {
    public List<News> dataList;
    public boolean end;
}
