/*
 * Carries a list of AdvisorQueInfo items, an end flag and an int feedNum.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.user.AdvisorQueInfo;

public class NeedAdvisoryQueListEvent extends BaseEvent {
    public List<AdvisorQueInfo> dataList;
    public boolean end;
    public int feedNum;
}
