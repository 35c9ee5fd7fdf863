/*
 * Selectable department entry: id, display text, selection state, default-selectable marker and
 * status, all held as strings and exposed only through getters.
 */
package cn.belsavan.mobileoffice_cn.entitywoa;

public class UserDeptSelect {

    private String id;                  // 部门id
    private String text;                // 名称
    private String selected;         // 是否选中
    private String dept_sel_def;     // 默认可选
    private String flag;                //状态

    public String getDept_sel_def() {
        return dept_sel_def;
    }

    public String getFlag() {
        return flag;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getSelected() {
        return selected;
    }
}
