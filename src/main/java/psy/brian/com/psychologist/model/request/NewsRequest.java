/*
 * Paged news request with category, select, type and sort fields, all zero until set.
 */
package psy.brian.com.psychologist.model.request;

public class NewsRequest extends CommonPageReq{
    public long categoryId;
    public int selectType;
    public long typeId;
    public int sortType;
}
