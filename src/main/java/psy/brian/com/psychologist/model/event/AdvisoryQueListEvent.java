/*
 * Carries a list of AdvisorQueInfo items plus an end flag, together with BaseEvent's inherited
 * fields.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.user.AdvisorQueInfo;

public class AdvisoryQueListEvent extends BaseEvent {
    public List<AdvisorQueInfo> dataList;
    public boolean end;
}
