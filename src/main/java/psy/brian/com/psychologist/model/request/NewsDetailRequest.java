/*
 * Request body naming one news item by its long id.
 */
package psy.brian.com.psychologist.model.request;

public class NewsDetailRequest {
    public long newsId;
}
