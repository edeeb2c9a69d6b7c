/*
 * Request body holding a user id and a business type, both zero until set.
 */
package psy.brian.com.psychologist.model.request;

public class AddUserScoreRequest {

    public long userId;

    public long busiType;
}
