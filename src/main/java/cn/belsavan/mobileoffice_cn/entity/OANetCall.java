/*
 * Holds one paging notice and turns its comma-joined attachment strings into Attachment objects on
 * demand. getAttachs builds a new array from file_id_all and file_name_all on every call, pairing
 * ids and names by position.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 寻呼（通知）
 */
public class OANetCall implements Serializable {

    private String id;
    private String user_id;
    private String user_name;
    private String dept_id;
    private String dept_name;
    private String cdate;
    private String content;
    //附件ID、附件名称，逗号分隔，一一对应
    private String file_id_all;
    private String file_name_all;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getDept_id() {
        return dept_id;
    }

    public String getDept_name() {
        return dept_name;
    }

    public String getCdate() {
        return cdate;
    }

    public String getContent() {
        return content;
    }

    //附件列表，无附件时为空数组
    public Attachment[] getAttachs() {
        if (file_id_all == null || file_id_all.isEmpty())
            return new Attachment[0];
        String[] ids = file_id_all.split(",");
        // Names are optional. A null name string gives no names, and any id past the end of the
        // name list uses the id itself as its title. For example, ids "a,b,c" with names "x,y"
        // give the titles x, y and c.
        String[] names = file_name_all == null ? new String[0] : file_name_all.split(",");
        Attachment[] attachs = new Attachment[ids.length];
        for (int i = 0; i < ids.length; i++) {
            String name = i < names.length ? names[i] : ids[i];
            Attachment att = new Attachment();
            att.setFileid(ids[i]);
            att.setFiletitle(name);
            // Title and path both receive the same name, and every attachment gets the same fixed
            // type value.
            att.setFiletype(2);
            att.setFilepath(name);
            attachs[i] = att;
        }
        return attachs;
    }
}
