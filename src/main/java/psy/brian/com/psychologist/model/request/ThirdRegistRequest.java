/*
 * Holds nickname, wxId and photo; its fields are package-private, unlike the other request bodies.
 */
package psy.brian.com.psychologist.model.request;

public class ThirdRegistRequest {

    String nickName;
    String wxId;
    String wxPhoto;
}
