/*
 * Request body carrying a single account string, null until set.
 */
package psy.brian.com.psychologist.model.request;

public class UserCheckRequest {
    public String account;
}
