/*
 * Describes one receiver and turns receiver lists into a delimited id string. Instances are filled
 * either by the three-argument constructor or by setFromOAUser. equals and hashCode match
 * receivers on user_id and dept_id only, and the same object serves as the bound data of its
 * @-mention span.
 */
package cn.belsavan.mobileoffice_cn.entity;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.belsavan.server_im.utils.ait.span.DataBindingSpan;

import java.io.Serializable;
import java.util.List;

/**
 * 接收人（部门下的用户；无用户ID时表示整个部门）
 */
public class OARecver implements Serializable, DataBindingSpan<OARecver> {

    private String id;
    private String user_id;
    private String user_code;
    private String user_name;
    private String dept_id;
    private String dept_code;
    private String dept_name;

    public OARecver() {
    }

    /**
     * Sets id and user_id to the same value. The codes and dept_name stay null, so getShowName
     * returns null when user_name is empty.
     */
    public OARecver(String id, String dept_id, String user_name) {
        this.id = id;
        this.user_id = id;
        this.dept_id = dept_id;
        this.user_name = user_name;
    }

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_code() {
        return user_code;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getDept_id() {
        return dept_id;
    }

    public String getDept_name() {
        return dept_name;
    }

    //列表显示名：用户名，仅部门时为部门名
    public String getShowName() {
        return TextUtils.isEmpty(user_name) ? dept_name : user_name;
    }

    /**
     * Copies the user's fields, using user_id for both id and user_id. A null user throws
     * NullPointerException.
     */
    public void setFromOAUser(OAUser user) {
        id = user.getUser_id();
        user_id = user.getUser_id();
        user_code = user.getUser_code();
        user_name = user.getUser_name();
        dept_id = user.getDept_id();
        dept_code = user.getDept_code();
        dept_name = user.getDept_name();
    }

    //接收人串：每人“部门ID|用户ID”，按顺序以逗号分隔
    public static String getSendStr(List<OARecver> recvers) {
        StringBuilder sb = new StringBuilder();
        if (recvers == null)
            return "";
        for (OARecver r : recvers) {
            if (sb.length() > 0)
                sb.append(",");
            // Null ids become empty text, so [(d1,u1),(d2,null)] gives "d1|u1,d2|". An empty list
            // gives "", and duplicates are kept.
            sb.append(r.dept_id == null ? "" : r.dept_id).append("|").append(r.user_id == null ? "" : r.user_id);
        }
        return sb.toString();
    }

    @Override
    public OARecver bindingData() {
        return this;
    }

    //@提醒文本
    @Override
    public SpannableString spannedText() {
        SpannableString text = new SpannableString("@" + user_name);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the blue color from spreading to text typed at either
        // edge of the mention.
        text.setSpan(new ForegroundColorSpan(Color.BLUE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof OARecver))
            return false;
        OARecver r = (OARecver) o;
        // id and the names are ignored. Two nulls count as equal, so two department-only receivers
        // with the same dept_id are equal, and hashCode uses the same two fields to stay
        // consistent.
        return TextUtils.equals(user_id, r.user_id) && TextUtils.equals(dept_id, r.dept_id);
    }

    @Override
    public int hashCode() {
        return (user_id == null ? 0 : user_id.hashCode()) * 31 + (dept_id == null ? 0 : dept_id.hashCode());
    }
}
