/*
 * Serializable friend group holding a list of File_Friend contacts and a list of File_ChatGroup
 * entries, tagged with a FriendGroupType of Friend or Group. Both list getters create an empty
 * ArrayList on first read when the field is null, so callers can add to the result directly.
 */
package cn.belsavan.mobileofficeassistant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class File_FriendGroup implements Serializable {
    private String friend_group_id;
    private String friend_group_name;
    private List<File_Friend> child;
    private FriendGroupType type;
    private List<File_ChatGroup> chatGroups;

    public String getFriend_group_id() {
        return friend_group_id;
    }

    public void setFriend_group_id(String friend_group_id) {
        this.friend_group_id = friend_group_id;
    }

    public String getFriend_group_name() {
        return friend_group_name;
    }

    public void setFriend_group_name(String friend_group_name) {
        this.friend_group_name = friend_group_name;
    }

    public FriendGroupType getType() {
        return type;
    }

    public void setType(FriendGroupType type) {
        this.type = type;
    }

    /**
     * The list made here is stored in the field, so items added to the returned list stay; after
     * setChild(null), the next read makes a fresh empty list.
     */
    public List<File_Friend> getChild() {
        if (child == null)
            child = new ArrayList<>();
        return child;
    }

    public void setChild(List<File_Friend> child) {
        this.child = child;
    }

    public List<File_ChatGroup> getChatGroups() {
        if (chatGroups == null)
            chatGroups = new ArrayList<>();
        return chatGroups;
    }

    public void setChatGroups(List<File_ChatGroup> chatGroups) {
        this.chatGroups = chatGroups;
    }

    /**
     * Chosen through setType; nothing in this class ties the tag to which list is filled.
     */
    public enum FriendGroupType {
        Friend, Group
    }
}
