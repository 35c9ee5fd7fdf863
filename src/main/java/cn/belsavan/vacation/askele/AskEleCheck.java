/*
 * Single-checkbox question element tagged CHECK_SINGLE; it keeps the default and the current
 * checked state as two separate flags, both false initially, plus a string key.
 */
package cn.belsavan.vacation.askele;

/**
 * 单项勾选问答要素
 */

public class AskEleCheck extends AskEle {

    /**
     * 默认是否勾选
     */
    private boolean defaultCheck = false;

    /**
     * 获取数据的key
     */
    private String paramKey;

    /**
     * 是否勾选
     */
    private boolean isChecked;

    public AskEleCheck() {
        setType(AskEleType.CHECK_SINGLE);
    }

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public boolean isDefaultCheck() {
        return defaultCheck;
    }

    public void setDefaultCheck(boolean defaultCheck) {
        this.defaultCheck = defaultCheck;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        // Changing the current state never touches defaultCheck, and setting defaultCheck never
        // changes this one.
        isChecked = checked;
    }
}
