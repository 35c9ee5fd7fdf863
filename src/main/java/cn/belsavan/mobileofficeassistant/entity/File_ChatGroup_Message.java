/*
 * Serializable holder that pairs a File_ChatGroup with one File_ChatGroup_MessageLine, kept as
 * lastMsg, and a hasNew flag. Each field is read and written only through plain accessors.
 */
package cn.belsavan.mobileofficeassistant.entity;

import java.io.Serializable;

public class File_ChatGroup_Message implements Serializable {
    private File_ChatGroup group;
    private File_ChatGroup_MessageLine lastMsg;
    /**
     * Starts false, so a newly built holder reports nothing new until setHasNew(true) is called.
     */
    private boolean hasNew = false;

    public File_ChatGroup getGroup() {
        return group;
    }

    public void setGroup(File_ChatGroup group) {
        this.group = group;
    }

    public File_ChatGroup_MessageLine getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(File_ChatGroup_MessageLine lastMsg) {
        this.lastMsg = lastMsg;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    /**
     * Nests the toString output of group and lastMsg; either prints as null while unset.
     */
    @Override
    public String toString() {
        return "File_ChatGroup_Message{" +
                "group=" + group +
                ", lastMsg=" + lastMsg +
                ", hasNew=" + hasNew +
                '}';
    }
}
