/*
 * Request body pairing a business id with its type; the no-arg constructor leaves both zero for
 * callers to fill.
 */
package psy.brian.com.psychologist.model.request;

public class BusiTypeRequest {

    public BusiTypeRequest() {

    }

    public BusiTypeRequest(long busiId, long busiType) {
        this.busiId = busiId;
        this.busiType = busiType;
    }

    public long busiId;
    public long busiType;

}
