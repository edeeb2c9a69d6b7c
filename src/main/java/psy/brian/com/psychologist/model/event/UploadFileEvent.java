/*
 * Event that carries hash and key strings beside the inherited fields.
 */
package psy.brian.com.psychologist.model.event;

public class UploadFileEvent extends BaseEvent {
    public String hash;
    public String key;
}
