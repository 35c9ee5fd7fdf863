/*
 * Serializable, getter-only pair of flow code and flow name for one historical information type.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 历史信息类型
 */
public class OAHistoryInfoWorkType implements Serializable {

    private String flow_code;
    private String flow_name;

    public String getFlow_code() {
        return flow_code;
    }

    public String getFlow_name() {
        return flow_name;
    }
}
