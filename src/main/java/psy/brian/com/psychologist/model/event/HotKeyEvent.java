/*
 * Event that carries a list of key strings beside the inherited fields.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

public class HotKeyEvent extends BaseEvent {
    public List<String> keys;
}
