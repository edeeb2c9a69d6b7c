/*
 * Request body naming one business item by its long id.
 */
package psy.brian.com.psychologist.model.request;

public class AdvisoryProblemDetailRequest {
    public long busiId;
}
