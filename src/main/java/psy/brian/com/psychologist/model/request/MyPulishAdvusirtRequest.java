/*
 * Paged request for one user's published items; busiType starts at a fixed preset value.
 */
package psy.brian.com.psychologist.model.request;

public class MyPulishAdvusirtRequest extends CommonPageReq {
    public long busiType = 1012012L;
    public int type;
    public long userId;
}
