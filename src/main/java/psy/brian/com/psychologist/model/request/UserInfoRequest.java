/*
 * Request body for one user's info; the no-arg constructor leaves userId zero.
 */
package psy.brian.com.psychologist.model.request;

public class UserInfoRequest {
    public long userId;

    public UserInfoRequest(){}

    public UserInfoRequest(long userId){
        this.userId = userId;
    }
}
