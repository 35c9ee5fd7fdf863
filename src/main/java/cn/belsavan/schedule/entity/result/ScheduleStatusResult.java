/*
 * Carries a single integer status as the data of a ResultBase response.
 */
package cn.belsavan.schedule.entity.result;

import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

public class ScheduleStatusResult extends ResultBase {
    private int data;

    public int getData() {
        return data;
    }
}
