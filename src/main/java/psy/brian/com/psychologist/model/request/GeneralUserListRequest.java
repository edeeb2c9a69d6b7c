/*
 * Paged list request for one user id, inheriting the page size and number defaults.
 */
package psy.brian.com.psychologist.model.request;

public class GeneralUserListRequest extends CommonPageReq{
    public long userId;
}
