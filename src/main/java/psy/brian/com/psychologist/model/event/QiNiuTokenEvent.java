/*
 * Carries a token string and a url field that starts with a preset base value.
 */
package psy.brian.com.psychologist.model.event;

public class QiNiuTokenEvent extends BaseEvent {
    public String qiniuToken;
    public String url = "http://files.example/";
}
