package cn.belsavan.server_im.entity;

import java.io.Serializable;

/**
 * An @-mention waiting in a group: id is the group id, type 0 is @所有人 and 1 is @我.
 */
public class IM_Ait implements Serializable {
    private String id;
    private long msgid;
    private int type;
    private String content;

    public IM_Ait(String id, long msgid, int type, String content) {
        this.id = id;
        this.msgid = msgid;
        this.type = type;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public long getMsgid() {
        return msgid;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
