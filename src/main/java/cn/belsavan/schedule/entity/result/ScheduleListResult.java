/*
 * Wraps a list of schedule entries as the read-only data payload of a ResultBase response.
 */
package cn.belsavan.schedule.entity.result;

import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;
import cn.belsavan.schedule.entity.ScheduleList;

import java.util.List;

public class ScheduleListResult extends ResultBase{
    private List<ScheduleList> data;

    public List<ScheduleList> getData() {
        return data;
    }
}
