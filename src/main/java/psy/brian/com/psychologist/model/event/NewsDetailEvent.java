/*
 * Event that carries one News object beside BaseEvent's result fields.
 */
package psy.brian.com.psychologist.model.event;

import psy.brian.com.psychologist.model.entity.News;

public class NewsDetailEvent extends BaseEvent {
    public News newsInfo;
}
