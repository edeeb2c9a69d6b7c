/*
 * Paged list request ordered by a long sortType, zero until set.
 */
package psy.brian.com.psychologist.model.request;

public class TalkerListRequest extends CommonPageReq {
    public long sortType;
}
