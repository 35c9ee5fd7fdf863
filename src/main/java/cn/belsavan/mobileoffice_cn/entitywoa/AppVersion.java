/*
 * Holds one application version entry with read-only text fields. It also provides a static helper
 * that turns an integer version code into a dotted "v" string.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

import java.io.Serializable;

public class AppVersion implements Serializable {
    private String id;
    private String curVersion;
    private String lastVersion;
    private String fileId;
    private String remark;
    private String idx;
    private String cdate;

    public String getId() {
        return id;
    }
    public String getCurVersion() {
        return curVersion;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public String getFileId() {
        return fileId;
    }

    public String getRemark() {
        return remark;
    }

    public String getCdate() {
        return cdate;
    }

    public String getIdx() {
        return idx;
    }

    //根据版本号返回格式化
    public static String getVerStr(int ver){
        // The code packs three parts in decimal: everything above 100000, then thousands within
        // that, then units. For example, 102003 gives one = 1, two = 2003 / 1000 = 2, three = 2003
        // % 1000 = 3, producing "v1.2.3".
        int one=ver/100000;
        // two always falls between 0 and 99 for non-negative input, because the remainder by
        // 100000 is divided by 1000.
        int two=(ver%100000)/1000;
        // three falls between 0 and 999 and is printed without zero padding, so 100005 becomes
        // "v1.0.5".
        int three=(ver%100000)%1000;
        return "v"+one+"."+two+"."+three;
    }
}
