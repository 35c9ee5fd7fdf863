/*
 * Response wrapper carrying one ClockInCheck payload next to the ResultBase fields, exposed
 * read-only by getData.
 */
package cn.belsavan.attendance.entity.result;

import cn.belsavan.attendance.entity.ClockInCheck;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

public class ClockInCheckCResult extends ResultBase {

    private ClockInCheck data;

    public ClockInCheck getData() {
        return data;
    }

}
