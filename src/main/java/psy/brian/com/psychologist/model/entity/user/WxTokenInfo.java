/*
 * Holds six token-response strings and prints them all in toString.
 */
package psy.brian.com.psychologist.model.entity.user;

public class WxTokenInfo {

    public String openid;
    public String scope;
    public String unionid;
    /**
     * expires_in is kept as text, so any expiry arithmetic must parse it first and handle null or
     * non-numeric text there.
     */
    public String expires_in;
    public String access_token;
    public String refresh_token;

    @Override
    public String toString() {
        return "WxTokenInfo{" +
                "openid='" + openid + '\'' +
                ", scope='" + scope + '\'' +
                ", unionid='" + unionid + '\'' +
                ", expires_in='" + expires_in + '\'' +
                ", access_token='" + access_token + '\'' +
                ", refresh_token='" + refresh_token + '\'' +
                '}';
    }
}
