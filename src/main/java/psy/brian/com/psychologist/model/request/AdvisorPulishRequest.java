/*
 * Publish request body with title, content, resource ids, tags, an anonymous flag and an advisor
 * id; its fields match PulishRequest.
 */
package psy.brian.com.psychologist.model.request;

import java.util.List;

public class AdvisorPulishRequest {
    public long busiType;
    public String title;
    public String content;
    public List<String> resIds;
    public List<String> tagList;
    public int anonymous;
    public long advisor;
}
