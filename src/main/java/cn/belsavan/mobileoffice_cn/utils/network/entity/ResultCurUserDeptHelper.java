/*
 * Groups a UserDept list and a UserDeptSelect list. Neither field is initialized, so each getter
 * returns null until the field is set from outside.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.UserDept;
import cn.belsavan.mobileoffice_cn.entitywoa.UserDeptSelect;

import java.util.List;

public class ResultCurUserDeptHelper {
    private List<UserDept> list;
    private List<UserDeptSelect> select;

    public List<UserDept> getList() {
        return list;
    }

    public List<UserDeptSelect> getSelect() {
        return select;
    }
}
