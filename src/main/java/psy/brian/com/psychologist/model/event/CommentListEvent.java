/*
 * Carries a list of Comment objects and an end flag, on top of BaseEvent.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.Comment;

public class CommentListEvent extends BaseEvent {
    public List<Comment> commentList;
    public boolean end;

}
