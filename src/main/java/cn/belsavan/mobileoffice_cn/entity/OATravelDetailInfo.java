/*
 * Holds one trip leg with id, bill_id, splace and eplace. OATravelInfo.getTravelDetails reads only
 * splace and eplace from it to build a "起点 至 终点" line.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 出差行程明细（起点、终点）
 */
public class OATravelDetailInfo implements Serializable {

    private String id;
    private String bill_id;
    private String splace;
    private String eplace;

    public String getId() {
        return id;
    }

    public String getBill_id() {
        return bill_id;
    }

    public String getSplace() {
        return splace;
    }

    public String getEplace() {
        return eplace;
    }
}
