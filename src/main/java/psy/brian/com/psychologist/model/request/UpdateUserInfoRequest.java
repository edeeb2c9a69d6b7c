/*
 * Profile update body: a user id plus nickname, photo, job, school, description and tag strings,
 * each null until set.
 */
package psy.brian.com.psychologist.model.request;

public class UpdateUserInfoRequest {
    public long userId;
    public String nameNick;
    public String photoUrl;
    public String job;
    public String juniorSch;
    public String highSch;
    public String primarySch;
    public String desc;
    public String tags;
}
