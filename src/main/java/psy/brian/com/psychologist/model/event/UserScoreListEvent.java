/*
 * Carries a list of ScoreInfo entries, an end flag and three int scores: eachScore, myselfScore
 * and totalScore.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.ScoreInfo;

public class UserScoreListEvent extends BaseEvent {
    public int eachScore;
    public boolean end;
    public int myselfScore;
    public List<ScoreInfo> scoreList;
    public int totalScore;
}
