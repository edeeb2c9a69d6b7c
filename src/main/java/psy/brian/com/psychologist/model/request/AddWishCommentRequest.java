/*
 * Request body for adding a comment to a business item, with an optional list of resource strings.
 */
package psy.brian.com.psychologist.model.request;

import java.util.List;

public class AddWishCommentRequest {

    public int busiType;

    public long busiId;

    public String comment;

    public List<String> resList;

}
