/*
 * Carries the caller's own score and rank, a list of BaseUser entries and an end flag.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class ScoreRankEvent extends BaseEvent {
    public int myScore;
    public int myRank;
    public List<BaseUser> userList;
    public boolean end;
}
