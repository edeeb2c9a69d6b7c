/*
 * Request body carrying one user id, which stays zero until set.
 */
package psy.brian.com.psychologist.model.request;

public class AdvisoryDetailRequest {
    public long userId;
}
