/*
 * Paged ranking request that selects the ranking by a long rankType.
 */
package psy.brian.com.psychologist.model.request;

public class ScoreRankRequest extends CommonPageReq{

    public long rankType;
}
