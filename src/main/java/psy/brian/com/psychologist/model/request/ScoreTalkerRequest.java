/*
 * Request body scoring one user on three int measures: useful, warm and timely.
 */
package psy.brian.com.psychologist.model.request;

public class ScoreTalkerRequest {
    public long userId;
    public int usefulScore;
    public int warmScore;
    public int timelyScore;
}
