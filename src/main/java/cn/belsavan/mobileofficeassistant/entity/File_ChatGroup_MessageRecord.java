/*
 * File_ChatGroup_MessageLine plus one int, needLoadFlag, with plain accessors and no logic of its
 * own.
 */
package cn.belsavan.mobileofficeassistant.entity;

public class File_ChatGroup_MessageRecord extends File_ChatGroup_MessageLine {
    private int needLoadFlag;

    public int getNeedLoadFlag() {
        return needLoadFlag;
    }

    public void setNeedLoadFlag(int needLoadFlag) {
        this.needLoadFlag = needLoadFlag;
    }

    /**
     * Prints only needLoadFlag, none of the inherited message fields.
     */
    @Override
    public String toString() {
        return "File_ChatGroup_MessageRecord{" +
                "needLoadFlag=" + needLoadFlag +
                '}';
    }
}
