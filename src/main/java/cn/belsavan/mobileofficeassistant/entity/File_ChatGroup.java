/*
 * Serializable record of a chat group: its id, name, notice, creation time, the user's identity
 * and its member list, with plain accessors. The member list is created lazily in getMembers.
 */
package cn.belsavan.mobileofficeassistant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A chat group. identity is the current user's role in it: "1" owner, "2" member.
 */
public class File_ChatGroup implements Serializable {
    private String id;
    private String name;
    private String notice;
    private Date ctime;
    private String identity;
    /**
     * May hold null until getMembers runs or setMembers is called.
     */
    private List<File_ChatGroup_Member> members;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public Date getCtime() {
        return ctime;
    }

    public void setCtime(Date ctime) {
        this.ctime = ctime;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * Never returns null, as File_FriendGroup.getChild.
     */
    public List<File_ChatGroup_Member> getMembers() {
        // The new list is stored in the field, so items added to the returned list are kept. After
        // setMembers(null), the next call creates a fresh empty list again.
        if (members == null)
            members = new ArrayList<>();
        return members;
    }

    public void setMembers(List<File_ChatGroup_Member> members) {
        this.members = members;
    }

    @Override
    public String toString() {
        // Reads the field directly, so an untouched member list prints as "null" where getMembers
        // would return an empty list. Each member's own toString is included.
        return "File_ChatGroup{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", notice='" + notice + '\'' +
                ", ctime=" + ctime +
                ", identity='" + identity + '\'' +
                ", members=" + members +
                '}';
    }
}
