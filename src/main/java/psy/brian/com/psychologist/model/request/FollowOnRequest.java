/*
 * Request body pairing a target user id with an int status value.
 */
package psy.brian.com.psychologist.model.request;

public class FollowOnRequest {
    public long userId;
    public int status;
}
