/*
 * Serializable holder pairing a File_Friend with one IM_MessageLine, kept as lastMsg, and a hasNew
 * flag, all behind plain accessors.
 */
package cn.belsavan.mobileofficeassistant.entity;

import java.io.Serializable;

public class IM_Message implements Serializable {
    private File_Friend freind;
    /**
     * Starts false and stays so until setHasNew(true) is called.
     */
    private boolean hasNew=false;

    public File_Friend getFreind() {
        return freind;
    }

    public void setFreind(File_Friend freind) {
        this.freind = freind;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    private IM_MessageLine lastMsg;

    public IM_MessageLine getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(IM_MessageLine lastMsg) {
        this.lastMsg = lastMsg;
    }
}
