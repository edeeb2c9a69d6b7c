/*
 * Paged list request, with inherited page defaults, filtered by business type.
 */
package psy.brian.com.psychologist.model.request;

public class FavListRequest extends CommonPageReq{
    public long busiType;
}
