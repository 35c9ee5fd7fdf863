/*
 * Read-only record of one workflow document: its type, urgency and secrecy classifications (each
 * as id, code, name and an int idx), numbering fields, the submitter's user, department and
 * organization, the current flow node and template, int status fields and ten hold slots. The
 * getters marked @Override replace OAWork's methods, so code holding an OAWork reference reads
 * this class's own fields. No field has a setter except flow_name, so apart from setFlow_name the
 * class can only be filled from outside by reflection, such as ProcResult.getObjArr, which writes
 * private fields by name.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * Instances come from the implicit no-argument constructor, which reflective creation through
 * newInstance needs; adding only constructors that take parameters would remove it.
 */
public class OAZjzjInfo extends OAWork implements Serializable {
    /**
     * Field names matter beyond this file: ProcResult.getObjArr matches column names to declared
     * field names, ignoring case, so renaming a field stops that column from being copied in.
     */
    private String id;
    private String type_id;
    /**
     * Each int field stays 0 until written. When filled by ProcResult.getObjArr, an int field can
     * only take a numeric column (type 1 or 2), whose text is parsed as a float and truncated, so
     * 4.9 becomes 4 and an empty cell becomes 0. A text column aimed at an int field makes
     * Field.set throw, and the whole conversion returns null.
     */
    private int type_idx;
    private String exigence_id;
    private int exigence_idx;
    private String secret_id;
    private int secret_idx;
    private String title;
    private String zi_id;
    private int hao;
    private String apply_type_id;
    private String apply_type_code;
    private String apply_dept;
    private String zh;
    private String to_leader;
    private String from_zh;
    private String from_zfzh;
    private String m1;
    private String m2;
    private String m3;
    private String m4;
    private String remark;
    private String cu_id;
    private String cu_code;
    private String cu_name;
    private String dept_id;
    private String dept_code;
    private String dept_name;
    private String org_id;
    private String org_code;
    private String org_name;
    private String exigence_code;
    private String exigence_name;
    private String sub_time;
    private String fj_name;
    private String tmpl_id;
    private int cur_node_id;
    private String cur_node_name;
    private String cur_node_sname;
    private int breadonly;
    private int bend;
    private int bdel;
    private int barchived;
    private String cdate;
    private String udate;
    private int year;
    private String flow_code;
    private String flow_name;
    private String flow_table_name;
    private String tmpl_name;
    private int tmpl_bopinion;
    private String cur_todo_user;
    /**
     * hold0 through hold9 are free string slots whose meaning is not fixed anywhere in this class.
     */
    private String hold0;
    private String hold1;
    private String hold2;
    private String hold3;
    private String hold4;
    private String hold5;
    private String hold6;
    private String hold7;
    private String hold8;
    private String hold9;
    private String secret_code;
    private String secret_name;
    private String apply_type_name;
    private String proj_name;
    private String content;
    private String type_code;
    private String type_name;
    private int rn;

    public String getId() {
        return id;
    }

    /**
     * Through dynamic dispatch, callers using OAWork receive this field's value rather than
     * whatever OAWork's own version returns.
     */
    @Override
    public String getType_id() {
        return type_id;
    }

    public String getTmpl_id() {
        return tmpl_id;
    }

    @Override
    public String getExigence_id() {
        return exigence_id;
    }

    public String getSecret_id() {
        return secret_id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getZi_id() {
        return zi_id;
    }

    public int getHao() {
        return hao;
    }

    public int getYear() {return year;}

    public String getZh() {
        return zh;
    }

    public String getTo_leader() {
        return to_leader;
    }

    public String getM1() {
        return m1;
    }

    public String getM2() {
        return m2;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String getCu_id() {
        return cu_id;
    }

    @Override
    public String getDept_id() {
        return dept_id;
    }

    public String getOrg_id() {
        return org_id;
    }

    public String getOrg_code() {
        return org_code;
    }

    public String getOrg_name() {
        return org_name;
    }


    public String getCdate() {
        return cdate;
    }

    public int getBend() {
        return bend;
    }

    public int getBdel() {
        return bdel;
    }

    public String getHold0() {
        return hold0;
    }

    public String getHold1() {
        return hold1;
    }

    public String getHold2() {
        return hold2;
    }

    public String getHold3() {
        return hold3;
    }

    public String getHold4() {
        return hold4;
    }

    public String getHold5() {
        return hold5;
    }

    public String getHold6() {
        return hold6;
    }

    public String getHold7() {
        return hold7;
    }

    public String getHold8() {
        return hold8;
    }

    @Override
    public String getHold9() {
        return hold9;
    }

    @Override
    public String getFlow_code() {
        return flow_code;
    }

    public String getApply_type_id() {
        return apply_type_id;
    }

    public String getApply_dept() {
        return apply_dept;
    }

    public String getContent() {
        return content;
    }

    public String getM3() {
        return m3;
    }

    public String getM4() {
        return m4;
    }

    public String getProj_name() {
        return proj_name;
    }

    public String getFrom_zh() {
        return from_zh;
    }

    public String getFrom_zfzh() {
        return from_zfzh;
    }

    public String getUdate() {
        return udate;
    }

    @Override
    public int getCur_node_id() {
        return cur_node_id;
    }

    public String getCur_todo_user() {
        return cur_todo_user;
    }

    public int getBreadonly() {
        return breadonly;
    }

    public String getFj_name() {
        return fj_name;
    }

    public String getSub_time() {
        return sub_time;
    }

    public int getBarchived() {
        return barchived;
    }

    public String getType_code() {
        return type_code;
    }

    @Override
    public String getType_name() {
        return type_name;
    }

    public int getType_idx() {
        return type_idx;
    }

    @Override
    public String getExigence_code() {
        return exigence_code;
    }

    @Override
    public String getExigence_name() {
        return exigence_name;
    }

    public int getExigence_idx() {
        return exigence_idx;
    }

    public String getSecret_code() {
        return secret_code;
    }

    public String getSecret_name() {
        return secret_name;
    }

    public int getSecret_idx() {
        return secret_idx;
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
    public String getDept_code() {
        return dept_code;
    }

    @Override
    public String getDept_name() {
        return dept_name;
    }

    @Override
    public String getFlow_name() {
        return flow_name;
    }

    /**
     * Writes this class's flow_name, the field that getFlow_name reads; because both methods
     * override OAWork's, a flow name set through an OAWork reference also lands here.
     */
    @Override
    public void setFlow_name(String flow_name) {
        this.flow_name = flow_name;
    }

    public String getFlow_table_name() {
        return flow_table_name;
    }

    @Override
    public String getCur_node_name() {
        return cur_node_name;
    }

    public String getCur_node_sname() {
        return cur_node_sname;
    }

    public String getTmpl_name() {
        return tmpl_name;
    }

    public int getTmpl_bopinion() {
        return tmpl_bopinion;
    }

    public String getApply_type_code() {
        return apply_type_code;
    }

    public String getApply_type_name() {
        return apply_type_name;
    }

    public int getRn() {
        return rn;
    }

}
