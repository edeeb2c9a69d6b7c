/*
 * Plain holder with two public fields; note that the constructor takes the new password first and
 * the old one second.
 */
package psy.brian.com.psychologist.model.request;

/**
 * Password change of the logged-in user: the new and the old password, both as encrypted by
 * the caller.
 */
public class UpdatePwdRequest {
    public String newPwd;
    public String oldPwd;

    public UpdatePwdRequest(String newPwd, String oldPwd) {
        this.newPwd = newPwd;
        this.oldPwd = oldPwd;
    }
}
