/*
 * Root tree node whose constructor fixes NodeType.Server with no parent. It adds an int SId and an
 * online flag, starting at 0 and false.
 */
package cn.belsavan.mobileofficeassistant.entity;

import java.io.Serializable;

public class FtpUserTreeServer extends FtpUserTreeNode implements Serializable {
    private int SId = 0;

    private boolean IsOnline = false;

    public FtpUserTreeServer() {
        super(NodeType.Server, null);
    }

    /**
     * FtpUserTreeEnUsr.getSid reads this value after finding the nearest Server ancestor.
     */
    public int getSId() {
        return SId;
    }

    public void setSId(int sId) {
        SId = sId;
    }

    public boolean isOnline() {
        return IsOnline;
    }

    public void setOnline(boolean online) {
        IsOnline = online;
    }
}
