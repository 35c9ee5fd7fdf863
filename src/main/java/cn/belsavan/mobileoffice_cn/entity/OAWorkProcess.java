/*
 * Holds one tracked workflow record with its type, urgency, secrecy, ownership, timing and status
 * codes. parse2Work copies a subset of these fields into a new OAWork so the record can be handled
 * as a work item, and getDeskIconRes picks the icon to show for it from the flow code. Apart from
 * these two methods the class only exposes getters.
 */
package cn.belsavan.mobileoffice_cn.entity;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.io.Serializable;

/**
 * 工作跟踪对象
 */
public class OAWorkProcess implements Serializable {
    //业务基单ID 与 流程实例对应 如[div_id]
    private String bill_id;
    //业务基单类型配置ID
    private String sfv_id;
    //类型ID 对应[Logic_ID]
    private String flow_id;
    //流程编码 与业务对应（WOA_EOBJECT）
    private String flow_code;
    //流程名称
    private String flow_name;
    //类型ID 对应[sort_id]
    private String type_id;
    //类型代码
    private String type_code;
    //类型名称 对应[typeName]
    private String type_name;
    //紧急程度ID
    private String exigence_id;
    //紧急程度代码（定义编码）
    private String exigence_code;
    //紧急程度名称
    private String exigence_name;
    //密级ID
    private String secret_id;
    //密级代码
    private String secret_code;
    //密级名称
    private String secret_name;
    //标题
    private String title;
    //字号
    private String zh;
    //所属单位ID
    private String cu_id;
    //所属单位代码
    private String cu_code;
    //所属单位名称
    private String cu_name;
    //所属部门ID
    private String dept_id;
    //所属部门代码
    private String dept_code;
    //所属部门名称
    private String dept_name;
    //创建日期
    private String cdate;
    //更新日期
    private String udate;
    //当前节点ID 与流式事物ID相对应
    private int cur_node_id;
    //当前待办人 可用表示 可用角色id，部门id，人员id，公告id
    private String cur_todo_user;
    //是否完成 1:是 0:否
    private int bend;
    //是否删除 1:是 0:否
    private int bdel;
    //办理时限（小时）
    private int limit_time;
    //提醒时限（小时）
    private int alert_time;
    //是否存档 1:已归档 0:未归档
    private int barchived;
    //是否只读 1:是 0:否
    private int breadonly;
    //公文类型ID 与[OA_SFILETYPE]主键对应
    private String sft_id;
    //公文类型编号 名称空间
    private String sft_code;
    //公文类型名称
    private String sft_name;
    //业务表名
    private String table_name;
    //当前节点名
    private String cur_node_name;
    //当前节点简称
    private String cur_node_sname;
    private int rn;

    public String getBill_id() {
        return bill_id;
    }

    public String getSfv_id() {
        return sfv_id;
    }

    public String getFlow_id() {
        return flow_id;
    }

    public String getFlow_code() {
        return flow_code;
    }

    public String getFlow_name() {
        return flow_name;
    }

    public String getType_id() {
        return type_id;
    }

    public String getType_code() {
        return type_code;
    }

    public String getType_name() {
        return type_name;
    }

    public String getExigence_id() {
        return exigence_id;
    }

    public String getExigence_code() {
        return exigence_code;
    }

    public String getExigence_name() {
        return exigence_name;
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

    public String getTitle() {
        return title;
    }

    public String getZh() {
        return zh;
    }

    public String getCu_id() {
        return cu_id;
    }

    public String getCu_code() {
        return cu_code;
    }

    public String getCu_name() {
        return cu_name;
    }

    public String getDept_id() {
        return dept_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public String getDept_name() {
        return dept_name;
    }

    public String getCdate() {
        return cdate;
    }

    public String getUdate() {
        return udate;
    }

    public int getCur_node_id() {
        return cur_node_id;
    }

    public String getCur_todo_user() {
        return cur_todo_user;
    }

    public int getBend() {
        return bend;
    }

    public int getBdel() {
        return bdel;
    }

    public int getLimit_time() {
        return limit_time;
    }

    public int getAlert_time() {
        return alert_time;
    }

    public int getBarchived() {
        return barchived;
    }

    public int getBreadonly() {
        return breadonly;
    }

    public String getSft_id() {
        return sft_id;
    }

    public String getSft_code() {
        return sft_code;
    }

    public String getSft_name() {
        return sft_name;
    }

    public String getTable_name() {
        return table_name;
    }

    public String getCur_node_name() {
        return cur_node_name;
    }

    public String getCur_node_sname() {
        return cur_node_sname;
    }

    public int getRn() {
        return rn;
    }

    /**
     * Copies identity, title, ownership, dates and flow fields; cdate becomes the work's bdate,
     * while task_id, cu_id, cu_code and the urgency fields stay unset. Any exception is logged and
     * turns the result into null, so callers must handle a null return.
     */
    public OAWork parse2Work() {
        OAWork work = new OAWork();
        try {
            work.setBill_id(bill_id);
            work.setTitle(title);
            work.setCu_name(cu_name);
            work.setDept_id(dept_id);
            work.setDept_code(dept_code);
            work.setDept_name(dept_name);
            work.setBdate(cdate);
            // The work's type code comes from sft_code, not from type_code. compareDetail later
            // fills type_code only while it is still null, so this value takes precedence over a
            // TYPE_CODE column.
            work.setType_code(sft_code);
            work.setFlow_code(flow_code);
            work.setFlow_name(flow_name);
            work.setType_id(type_id);
        } catch (Exception e) {
            Log.e("OAWorkProcess parse Error", e.toString());
            return null;
        }
        // The returned work has no files, forms, views or options set; they stay null until set on
        // it.
        return work;
    }

    public int getDeskIconRes() {
        // Switching on a null String throws NullPointerException, so a missing flow code is
        // answered with -1 before the switch.
        if(flow_code == null){
            return -1;
        }
        int res ;
        // Ten known flow codes map directly to fixed icons; for example "WOA_NOTE" selects
        // desk_khzj and "WOA_ASK" selects desk_internal.
        switch (flow_code){
            case "WOA_ACCEPT":
                res = R.mipmap.desk_accept;
                break;
            case "WOA_ASK":
                res = R.mipmap.desk_internal;
                break;
            case "WOA_SEND":
                res = R.mipmap.desk_send;
                break;
            case "WOA_LIMIT":
                res = R.mipmap.desk_limit;
                break;
            case "WOA_NOTE":
                res = R.mipmap.desk_khzj;
                break;
            case "WOA_IMPT":
                res = R.mipmap.desk_impt;
                break;
            case "WOA_CHECK":
                res = R.mipmap.desk_check;
                break;
            case "WOA_VACATION":
                res = R.mipmap.desk_vacation;
                break;
            case "WOA_TRAVEL":
                res = R.mipmap.desk_travel;
                break;
            case "WOA_ZJZJ":
                res = R.mipmap.desk_zjzj;
                break;
            default:
                // Other codes go through OANetHelper's WorkType lookup; when it finds nothing the
                // generic work-process icon is used, unlike OAWork.getDeskIconRes, which falls
                // back to the unknown icon.
                WorkType type = OANetHelper.getWorkTypeByName(flow_code);
                if(type == null)
                    res =  R.mipmap.desk_workprocess;
                else
                    res =  type.getDeskResId();
                break;
        }
        return res;
    }
}
