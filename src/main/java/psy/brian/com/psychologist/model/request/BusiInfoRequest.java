/*
 * Request body identifying one business item by its long id.
 */
package psy.brian.com.psychologist.model.request;

public class BusiInfoRequest {
    public long busiId;
}
