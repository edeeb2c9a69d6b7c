/*
 * Request body naming one wish by its long id.
 */
package psy.brian.com.psychologist.model.request;

public class WishInfoRequest {

    public long wishId;
}
