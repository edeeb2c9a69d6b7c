/*
 * Request body binding an external account by type, contact, check flag, nickname and image URL.
 */
package psy.brian.com.psychologist.model.request;

public class BindThirdAccountRequest {
    public int type;
    public String contact;
    public int isCheck;
    public String nickName;
    public String userImgUrl;
}
