/*
 * Holds one chat group member as plain serializable fields. Every field is a String read and
 * written through its own getter and setter with no checks, so any of them may be null. Being
 * Serializable, a member can be passed whole in an Intent or Bundle.
 */
package cn.belsavan.mobileofficeassistant.entity;

import java.io.Serializable;

/**
 * A member of a chat group: server id, division code and name, user id, code and name, and role
 * ("1" owner, "2" member).
 */
public class File_ChatGroup_Member implements Serializable {
    private String sid;
    private String did;
    private String dname;
    private String uid;
    private String ucode;
    private String uname;
    private String identity;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUcode() {
        return ucode;
    }

    public void setUcode(String ucode) {
        this.ucode = ucode;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    @Override
    public String toString() {
        // Leaves out dname, ucode and uname's partner fields, so two members that differ only in
        // division name or user code print the same; add them here if logs must tell such members
        // apart.
        return "File_ChatGroup_Member{" +
                "sid='" + sid + '\'' +
                ", did='" + did + '\'' +
                ", uid='" + uid + '\'' +
                ", uname='" + uname + '\'' +
                ", identity='" + identity + '\'' +
                '}';
    }
}
