/*
 * Response wrapper whose payload nests a list of ClockInRecord inside ClockInRecordList, so
 * callers go through getData and then getDataList.
 */
package cn.belsavan.attendance.entity.result;

import cn.belsavan.attendance.entity.ClockInRecord;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

import java.util.List;

/**
 * 签到记录返回数据
 */
public class ClockInRecordResult extends ResultBase {


    private ClockInRecordList data;

    public ClockInRecordList getData() {
        return data;
    }

    /**
     * This is an inner class, not a static one, so each instance is tied to an enclosing result.
     */
    public class ClockInRecordList {
        List<ClockInRecord> dataList;

        public List<ClockInRecord> getDataList() {
            return dataList;
        }
    }

}
