/*
 * Receiver of a process step, holding a name, a code, a department id and an image resource id,
 * plus a static helper that turns a list of receivers into the XML form used for multiple
 * recipients.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;
import java.util.List;

public class OaProcessRecver implements Serializable {
    String name;
    String code;
    String deptid;
    int img_id;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public int getImg_id() {
        return img_id;
    }

    public void setImg_id(int img_id) {
        this.img_id = img_id;
    }

    /**
     * 将流程中的多接收人合成xml数据
     *
     * @param recver 接收人
     * @return 合成的xml数据
     */
    public static String makeMutilRecver(List<OaProcessRecver> recver){
        // Only code and deptid go into the XML; name and img_id are left out. Each receiver
        // becomes one recobj with a zero-based rorder, so A in d1 and B in d2 give rorder 0 and 1.
        // An empty list yields just the header and an empty receiveMan element.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?><receiveMan>");
        for (int i = 0; i < recver.size(); i++) {
            sb.append("<recobj><rorder>").append(i).append("</rorder><recid><![CDATA[").append(recver.get(i).getCode()).append("]]></recid>");
            sb.append("<deptid><![CDATA[").append(recver.get(i).getDeptid()).append("]]></deptid>");
            sb.append("</recobj>");
        }
        sb.append("</receiveMan>");
        return sb.toString();
    }
}
