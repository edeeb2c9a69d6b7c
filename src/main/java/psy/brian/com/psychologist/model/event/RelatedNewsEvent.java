/*
 * Carries a list of News items, named newsList, and an end flag.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.News;

public class RelatedNewsEvent extends BaseEvent{
    public List<News> newsList;
    public boolean end;
}
