/*
 * Event that carries a list of DictInfo items beside the inherited fields.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.DictInfo;

public class DictListEvent extends BaseEvent {
    public List<DictInfo> dataList;
}
