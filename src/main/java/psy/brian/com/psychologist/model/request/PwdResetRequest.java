/*
 * Password reset body of account, key, code and new pwd, all null until set.
 */
package psy.brian.com.psychologist.model.request;

public class PwdResetRequest {
    public String account;
    public String key;
    public String code;
    public String pwd;
}
