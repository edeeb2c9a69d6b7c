/*
 * Paged list request, with inherited page defaults, scoped to one user by advUserId.
 */
package psy.brian.com.psychologist.model.request;

public class AdvisoryQueListRequest extends CommonPageReq {
    public long advUserId;
}
