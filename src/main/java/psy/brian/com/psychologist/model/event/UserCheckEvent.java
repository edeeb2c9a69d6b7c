/*
 * Carries two int values, isCheck and status, on top of BaseEvent.
 */
package psy.brian.com.psychologist.model.event;

public class UserCheckEvent extends BaseEvent {

    public int isCheck;
    public int status;
}
