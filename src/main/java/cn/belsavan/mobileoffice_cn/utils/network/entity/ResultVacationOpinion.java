/*
 * Serializable bean holding three parallel groups of five String fields, prefixed kz, fjz and jz,
 * each with yj, user, code, name and date parts, plus an int exists. Every field has a plain
 * getter and setter with no checks or conversion. The class stands apart from ResultBase.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import java.io.Serializable;

/**
 * Default Java serialization writes all sixteen instance fields, since none is transient.
 */
public class ResultVacationOpinion implements Serializable{
    /**
     * Unset Strings stay null. Each group repeats the same five suffixes, and each field is wired
     * by hand to its own getter, setter and toString entry.
     */
    private String kz_yj, kz_user, kz_code, kz_name, kz_date;
    private String fjz_yj, fjz_user, fjz_code, fjz_name, fjz_date;
    private String jz_yj, jz_user, jz_code, jz_name, jz_date;
    //是否存在这些数据
    private int exists;

    public String getKz_yj() {
        return kz_yj;
    }

    /**
     * Setters store the argument as given, including null or empty strings.
     */
    public void setKz_yj(String kz_yj) {
        this.kz_yj = kz_yj;
    }

    public String getKz_user() {
        return kz_user;
    }

    public void setKz_user(String kz_user) {
        this.kz_user = kz_user;
    }

    public String getKz_code() {
        return kz_code;
    }

    public void setKz_code(String kz_code) {
        this.kz_code = kz_code;
    }

    public String getKz_name() {
        return kz_name;
    }

    public void setKz_name(String kz_name) {
        this.kz_name = kz_name;
    }

    public String getKz_date() {
        return kz_date;
    }

    public void setKz_date(String kz_date) {
        this.kz_date = kz_date;
    }

    public String getFjz_yj() {
        return fjz_yj;
    }

    public void setFjz_yj(String fjz_yj) {
        this.fjz_yj = fjz_yj;
    }

    public String getFjz_user() {
        return fjz_user;
    }

    public void setFjz_user(String fjz_user) {
        this.fjz_user = fjz_user;
    }

    public String getFjz_code() {
        return fjz_code;
    }

    public void setFjz_code(String fjz_code) {
        this.fjz_code = fjz_code;
    }

    public String getFjz_name() {
        return fjz_name;
    }

    public void setFjz_name(String fjz_name) {
        this.fjz_name = fjz_name;
    }

    public String getFjz_date() {
        return fjz_date;
    }

    public void setFjz_date(String fjz_date) {
        this.fjz_date = fjz_date;
    }

    public String getJz_yj() {
        return jz_yj;
    }

    public void setJz_yj(String jz_yj) {
        this.jz_yj = jz_yj;
    }

    public String getJz_user() {
        return jz_user;
    }

    public void setJz_user(String jz_user) {
        this.jz_user = jz_user;
    }

    public String getJz_code() {
        return jz_code;
    }

    public void setJz_code(String jz_code) {
        this.jz_code = jz_code;
    }

    public String getJz_name() {
        return jz_name;
    }

    public void setJz_name(String jz_name) {
        this.jz_name = jz_name;
    }

    public String getJz_date() {
        return jz_date;
    }

    public void setJz_date(String jz_date) {
        this.jz_date = jz_date;
    }

    /**
     * Returns 0 when exists was never set. toString leaves exists out, so two objects that differ
     * only here print alike.
     */
    public int getExists() {
        return exists;
    }

    public void setExists(int exists) {
        this.exists = exists;
    }

    /**
     * Lists the fifteen String fields in declaration order, each in single quotes. A null prints
     * as the text null, so an unset kz_yj shows kz_yj='null', which looks the same as the literal
     * string null.
     */
    @Override
    public String toString() {
        return "ResultVacationOpinion{" +
                "kz_yj='" + kz_yj + '\'' +
                ", kz_user='" + kz_user + '\'' +
                ", kz_code='" + kz_code + '\'' +
                ", kz_name='" + kz_name + '\'' +
                ", kz_date='" + kz_date + '\'' +
                ", fjz_yj='" + fjz_yj + '\'' +
                ", fjz_user='" + fjz_user + '\'' +
                ", fjz_code='" + fjz_code + '\'' +
                ", fjz_name='" + fjz_name + '\'' +
                ", fjz_date='" + fjz_date + '\'' +
                ", jz_yj='" + jz_yj + '\'' +
                ", jz_user='" + jz_user + '\'' +
                ", jz_code='" + jz_code + '\'' +
                ", jz_name='" + jz_name + '\'' +
                ", jz_date='" + jz_date + '\'' +
                '}';
    }
}
