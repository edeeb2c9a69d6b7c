/*
 * Paged search request carrying the key string, with inherited page defaults.
 */
package psy.brian.com.psychologist.model.request;

public class SearchRequest extends CommonPageReq{
    public String key;
}
