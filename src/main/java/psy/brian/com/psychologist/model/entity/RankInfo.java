/*
 * Holds one leaderboard row: the position, the user, and the combined consulting, Q&A and sharing
 * score.
 */
package psy.brian.com.psychologist.model.entity;

import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class RankInfo {
    public int sort;                   //排序
    public BaseUser baseUser;          //基础用户信息
    public int score;                  //咨询，问答，分享总分数
}
