/*
 * One name/content display line in a device-binding review detail, held with plain getters and
 * setters and not marked Serializable.
 */
package cn.belsavan.mobileoffice_cn.entity;

/**
 * 设备绑定审核详情中的一行：名称与内容
 */
public class ItemGovernDetail {

    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
