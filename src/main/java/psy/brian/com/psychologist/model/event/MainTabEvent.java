/*
 * Carries one int position; it has no no-arg constructor, so the position must be supplied.
 */
package psy.brian.com.psychologist.model.event;

public class MainTabEvent extends BaseEvent {

    public int position;

    public MainTabEvent(int position) {
        this.position = position;
    }
}
