/*
 * Carries one schedule bill and its list of sub-entries as the data payload of a ResultBase
 * response.
 */
package cn.belsavan.schedule.entity.result;

import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;
import cn.belsavan.schedule.entity.Schedule;

import java.util.List;

public class ScheduleResult extends ResultBase{
    private ScheduleSingle data;

    public ScheduleSingle getData() {
        return data;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing ScheduleResult; neither
     * field is assigned in this class.
     */
    public class ScheduleSingle{
        private Schedule schedBill;
        private List<Schedule.ScheduleSub> schedSubList;

        public Schedule getSchedBill() {
            return schedBill;
        }

        public List<Schedule.ScheduleSub> getSchedSubList() {
            return schedSubList;
        }
    }
}
