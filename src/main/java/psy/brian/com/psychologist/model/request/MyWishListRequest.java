/*
 * Request body for a user's wish list; busiType starts at a fixed preset value.
 */
package psy.brian.com.psychologist.model.request;

public class MyWishListRequest {
    public long busiType = 1012002L;
    public long userId;
}
