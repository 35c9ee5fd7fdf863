/*
 * Response wrapper whose payload is a single AttendanceGroup, read through getData alongside
 * whatever ResultBase holds.
 */
package cn.belsavan.attendance.entity.result;

import cn.belsavan.attendance.entity.AttendanceGroup;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

public class AttendanceGroupResult extends ResultBase {

    private AttendanceGroup data;

    public AttendanceGroup getData() {
        return data;
    }

}
