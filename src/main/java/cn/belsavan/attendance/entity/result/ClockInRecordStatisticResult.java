/*
 * Response wrapper for attendance statistics: getData yields a Data object, and its getDataDetail
 * returns one ClockInRecordStatisticList per entry. Each entry holds a uid, paired fields made of
 * a double total and the ClockInHistory list behind it, and two lone totals. All access is
 * read-only through getters. Both nested classes are inner rather than static, so each instance is
 * tied to its enclosing instance.
 */
package cn.belsavan.attendance.entity.result;

import cn.belsavan.attendance.entity.ClockInHistory;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计时获取数据返回
 * 接口返回
 */
public class ClockInRecordStatisticResult extends ResultBase {

    private Data data;

    public Data getData() {
        return data;
    }


    public class Data {

        private List<ClockInRecordStatisticList> dataDetail;

        public List<ClockInRecordStatisticList> getDataDetail() {
            // An absent detail becomes a fresh empty list, so callers can iterate without a null
            // check; the fallback is new on every call, so adding to it never changes this object.
            return dataDetail == null ? new ArrayList<ClockInRecordStatisticList>() : dataDetail;
        }


        public class ClockInRecordStatisticList {

            private String uid;
            /**
             * Fields come in pairs, a double total followed by the ClockInHistory list it refers
             * to: ztCs pairs with ztList, wdkCs with wdkCsList, and so on through bkCs with
             * bkList.
             */
            private double ztCs;
            private List<ClockInHistory> ztList;
            private double cqTs;
            private List<ClockInHistory> cqList;
            private double wdkCs;
            private List<ClockInHistory> wdkCsList;
            private double ccTs;
            private List<ClockInHistory> ccTsList;
            private double qjTs;
            private List<ClockInHistory> qjList;
            private double xxTs;
            private List<ClockInHistory> xxList;
            private double cdCs;
            private List<ClockInHistory> cdList;
            private double qkCs;
            private List<ClockInHistory> qkList;
            private double kgTs;
            private List<ClockInHistory> kgList;
            private double bkCs;
            private List<ClockInHistory> bkList;
            /**
             * pjGs and jbSc stand alone and have no matching list.
             */
            private double pjGs;
            private double jbSc;

            public double getCqTs() {
                return cqTs;
            }

            /**
             * Unlike getDataDetail, the list getters return the stored field as it is, so a list
             * absent from an entry comes back null.
             */
            public List<ClockInHistory> getCqList() {
                return cqList;
            }

            public double getWdkCs() {
                return wdkCs;
            }

            public List<ClockInHistory> getWdkCsList() {
                return wdkCsList;
            }

            public double getKgTs() {
                return kgTs;
            }

            public List<ClockInHistory> getKgList() {
                return kgList;
            }

            public double getQjTs() {
                return qjTs;
            }

            public List<ClockInHistory> getQjList() {
                return qjList;
            }

            public double getCcTs() {
                return ccTs;
            }

            public List<ClockInHistory> getCcTsList() {
                return ccTsList;
            }

            public double getCdCs() {
                return cdCs;
            }

            public List<ClockInHistory> getCdList() {
                return cdList;
            }

            public double getZtCs() {
                return ztCs;
            }

            public List<ClockInHistory> getZtList() {
                return ztList;
            }

            public double getQkCs() {
                return qkCs;
            }

            public List<ClockInHistory> getQkList() {
                return qkList;
            }

            public double getBkCs() {
                return bkCs;
            }

            public List<ClockInHistory> getBkList() {
                return bkList;
            }

            public double getXxTs() {
                return xxTs;
            }

            public List<ClockInHistory> getXxList() {
                return xxList;
            }

            public double getPjGs() {
                return pjGs;
            }

            public double getJbSc() {
                return jbSc;
            }

            public String getUid() {
                return uid;
            }
        }
    }


}
