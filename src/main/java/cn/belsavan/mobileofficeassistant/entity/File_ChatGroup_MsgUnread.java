package cn.belsavan.mobileofficeassistant.entity;

/**
 * An entry of the group message queue: a pushed group message id and its time text, waiting to be
 * fetched.
 */
public class File_ChatGroup_MsgUnread {
    private String id;
    private String ctime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    @Override
    public String toString() {
        return "File_ChatGroup_MsgUnread{" +
                "id='" + id + '\'' +
                ", ctime='" + ctime + '\'' +
                '}';
    }
}
