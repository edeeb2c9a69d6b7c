/*
 * Request body naming the external account type to unbind by an int type.
 */
package psy.brian.com.psychologist.model.request;

public class UnBindThirdAccountRequest {
    public int type;
}
