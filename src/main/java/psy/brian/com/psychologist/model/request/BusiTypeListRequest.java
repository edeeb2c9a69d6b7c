/*
 * Paged request naming a business item and its type, plus a sort type that neither constructor
 * sets, so it stays zero unless assigned.
 */
package psy.brian.com.psychologist.model.request;

public class BusiTypeListRequest extends CommonPageReq {
    public BusiTypeListRequest() {

    }

    public BusiTypeListRequest(long busiId, long busiType) {
        this.busiId = busiId;
        this.busiType = busiType;
    }
    public long busiId;
    public long busiType;
    public int sortType;
}
