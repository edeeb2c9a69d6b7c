/*
 * Paged list request that inherits the page size and number defaults and adds a search tag string.
 */
package psy.brian.com.psychologist.model.request;

public class AdvisoryListRequest extends CommonPageReq {
    public String searchTag;
}
