/*
 * Request body with a new mobile number plus the key and code sent with it.
 */
package psy.brian.com.psychologist.model.request;

public class UpdateMobileRequest {
    public String mobile;
    public String key;
    public String code;
}
