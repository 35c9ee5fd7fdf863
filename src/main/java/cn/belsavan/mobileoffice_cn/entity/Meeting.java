/*
 * Serializable bean for one meeting. Its scalar fields are read-only, while the participant parts,
 * agenda files and attached files are List fields with setters, so they can be replaced after the
 * object is built. getPerson splits per_name into separate names.
 */
package cn.belsavan.mobileoffice_cn.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Meeting implements Serializable {

    private String id;
    private String name;

    private String mt_id;
    private String mt_code;
    private String mt_name;

    private String sdate;
    private String addr;
    private String per_name;
    private int status;
    private int bdel;

    private String cu_id;
    private String cu_code;
    private String cu_name;

    private String dept_id;
    private String dept_code;
    private String dept_name;

    private String cdate;
    /**
     * None of the three lists is initialised here, so each stays null until its setter runs or the
     * field is filled another way.
     */
    private List<MeetingPart> parts;
    private List<MeetingFile> agendas;
    private List<MeetingFile> files;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMt_id() {
        return mt_id;
    }

    public String getMt_code() {
        return mt_code;
    }

    public String getMt_name() {
        return mt_name;
    }

    public String getSdate() {
        return sdate;
    }

    public String getAddr() {
        return addr;
    }

    public String getPer_name() {
        return per_name;
    }

    public int getStatus() {
        return status;
    }

    public int getBdel() {
        return bdel;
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

    public List<MeetingPart> getParts() {
        return parts;
    }

    public void setParts(List<MeetingPart> parts) {
        this.parts = parts;
    }

    public List<MeetingFile> getAgendas() {
        return agendas;
    }

    public void setAgendas(List<MeetingFile> agendas) {
        this.agendas = agendas;
    }

    public List<MeetingFile> getFiles() {
        return files;
    }

    public void setFiles(List<MeetingFile> files) {
        this.files = files;
    }

    /**
     * Splits on single spaces, so "A B" gives [A, B] but "A  B" gives [A, "", B]. A null or empty
     * per_name returns an empty ArrayList. A non-empty result comes from Arrays.asList and is
     * fixed-size, so add or remove on it throws UnsupportedOperationException.
     */
    public List<String> getPerson(){
       List<String> person = new ArrayList<>();
       if(!TextUtils.isEmpty(per_name)){
          person = Arrays.asList(per_name.split(" "));
       }
       return person;
    }
}
