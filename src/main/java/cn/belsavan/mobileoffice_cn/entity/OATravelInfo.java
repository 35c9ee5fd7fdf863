/*
 * Holds one business-trip work item in the OAWork hierarchy and formats its trip legs for display.
 * The header fields are read-only, and their getters return stored values unchanged; the @Override
 * getters stand in for supertype methods. Trip legs are stored as a list reference through
 * setTravelDetails and rendered only when read. getTravelDetails joins them into one label/value
 * row, recomputed on every call, so later edits to the stored list show up.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 出差
 */
public class OATravelInfo extends OAWork implements Serializable {

    /**
     * The fields up to hold9 match OALimitInfo, OANoteInfo and OASendInfo. The block after hold9
     * matches OAVacationInfo, except for org_id.
     */
    private String zh;
    private String id;
    private String type_id;
    private String type_code;
    private String type_name;
    private String title;
    private String cu_id;
    private String cu_code;
    private String cu_name;
    private String dept_id;
    private String dept_code;
    private String dept_name;
    private String secret_id;
    private String secret_code;
    private String secret_name;
    private String exigence_id;
    private String exigence_code;
    private String exigence_name;
    private String cdate;
    private int bend;
    private int cur_node_id;
    private String cur_node_sname;
    private String cur_todo_user;
    private String hold9;
    private String u_name;
    private String org_id;
    /**
     * bold, status and flag are ints, so an unset value reads 0 and cannot be told apart from a
     * real 0. The date and duration fields stay raw strings, with no parsing here.
     */
    private int bold;
    private int status;
    private int flag;
    private String s_date;
    private String e_date;
    private String r_date;
    private String duration;
    private String r_duration;
    private String remark;

    public String getZh() {
        return zh;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getType_id() {
        return type_id;
    }

    public String getType_code() {
        return type_code;
    }

    @Override
    public String getType_name() {
        return type_name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getCu_id() {
        return cu_id;
    }

    @Override
    public String getCu_code() {
        return cu_code;
    }

    @Override
    public String getCu_name() {
        return cu_name;
    }

    @Override
    public String getDept_id() {
        return dept_id;
    }

    @Override
    public String getDept_code() {
        return dept_code;
    }

    @Override
    public String getDept_name() {
        return dept_name;
    }

    public String getSecret_id() {
        return secret_id;
    }

    public String getSecret_code() {
        return secret_code;
    }

    public String getSecret_name() {
        return secret_name;
    }

    @Override
    public String getExigence_id() {
        return exigence_id;
    }

    @Override
    public String getExigence_code() {
        return exigence_code;
    }

    @Override
    public String getExigence_name() {
        return exigence_name;
    }

    public String getCdate() {
        return cdate;
    }

    public int getBend() {
        return bend;
    }

    @Override
    public int getCur_node_id() {
        return cur_node_id;
    }

    public String getCur_node_sname() {
        return cur_node_sname;
    }

    public String getCur_todo_user() {
        return cur_todo_user;
    }

    @Override
    public String getHold9() {
        return hold9;
    }

    public String getU_name() {
        return u_name;
    }

    public String getOrg_id() {
        return org_id;
    }

    public int getBold() {
        return bold;
    }

    public int getStatus() {
        return status;
    }

    public int getFlag() {
        return flag;
    }

    public String getS_date() {
        return s_date;
    }

    public String getE_date() {
        return e_date;
    }

    public String getR_date() {
        return r_date;
    }

    public String getDuration() {
        return duration;
    }

    public String getR_duration() {
        return r_duration;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * This field stays null until setTravelDetails is called; while it is null, getTravelDetails
     * returns an empty list.
     */
    private List<OATravelDetailInfo> travelDetails;

    /**
     * Stores the caller's list reference, not a copy, so the caller's later changes affect what
     * getTravelDetails renders.
     */
    public void setTravelDetails(List<OATravelDetailInfo> travelDetails) {
        this.travelDetails = travelDetails;
    }

    /**
     * Returns display rows, not the stored detail objects, so the stored list cannot be read back
     * through this getter.
     */
    public List<String[]> getTravelDetails() {
        return getTravelDetails(travelDetails);
    }

    //出差地址：每段“起点 至 终点”一行；无明细时为空列表
    public static List<String[]> getTravelDetails(List<OATravelDetailInfo> travelDetails) {
        List<String[]> list = new ArrayList<String[]>();
        if (travelDetails != null && !travelDetails.isEmpty()) {
            StringBuilder travelDetailStr = new StringBuilder();
            for (int index = 0; index < travelDetails.size(); index++) {
                OATravelDetailInfo travelInfo = travelDetails.get(index);
                // Each leg becomes "splace 至 eplace", appended in list order.
                travelDetailStr.append(travelInfo.getSplace()).append(" 至 ")
                        .append(travelInfo.getEplace());
                // The line break goes only between legs. For example, legs A→B and B→C give "A 至
                // B\r\nB 至 C" with no trailing break.
                if (index < travelDetails.size() - 1) {
                    travelDetailStr.append("\r\n");
                }
            }
            // All legs share one row, so the returned list has at most one element.
            list.add(new String[] { "出差地址", travelDetailStr.toString() });
        }
        return list;
    }
}
