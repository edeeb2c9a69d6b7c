/*
 * Carries one long busiType, which the only constructor requires as an argument.
 */
package psy.brian.com.psychologist.model.event;

public class ShowDialogEvent extends BaseEvent {
    public long busiType;

    public ShowDialogEvent(long busiType) {
        this.busiType = busiType;
    }
}
