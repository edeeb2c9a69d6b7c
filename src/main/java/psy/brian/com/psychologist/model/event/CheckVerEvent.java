/*
 * Event that carries one CheckVerRespData object beside the inherited result fields.
 */
package psy.brian.com.psychologist.model.event;

import psy.brian.com.psychologist.model.entity.CheckVerRespData;

public class CheckVerEvent extends BaseEvent {
    public CheckVerRespData data;
}
