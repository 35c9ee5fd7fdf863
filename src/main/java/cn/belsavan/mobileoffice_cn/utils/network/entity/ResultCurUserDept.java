/*
 * ResultBase subclass whose data is a ResultCurUserDeptHelper holding two lists.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

public class ResultCurUserDept extends ResultBase {
    private ResultCurUserDeptHelper data;

    public ResultCurUserDeptHelper getData() {
        return data;
    }
}
