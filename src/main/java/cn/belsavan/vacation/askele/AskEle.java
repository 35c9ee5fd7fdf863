/*
 * Base of the question-and-answer form elements. Each element holds its kind, an id, a title,
 * single and required flags, an icon resource name and the view built for it. Subclasses fix the
 * kind through the protected setType.
 */
package cn.belsavan.vacation.askele;

import android.view.View;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.StaticData;

/**
 * 问答要素基类
 */

public abstract class AskEle {

    /**
     * Kind of input an element asks for, read back through getType.
     */
    public enum AskEleType {
        USER_CHOOSE, TYPE_CHOOSE, DURATION_CHOOSE, TIME_CHOOSE, EDIT_SINGLE_LINE, EDIT_MULTIPLE,
        PIC_CHOOSE, LOCAL_INPUT, CHECK_SINGLE
    }

    private AskEleType type;
    private String id;
    private boolean single;
    /**
     * 是否必填
     */
    private boolean nece;
    private String title;
    private String iconResName;
    /**
     * Null until setView is called with the view built for this element.
     */
    private View view;

    public AskEleType getType() {
        return type;
    }

    protected void setType(AskEleType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public boolean isNece() {
        return nece;
    }

    public void setNece(boolean nece) {
        this.nece = nece;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconResName(String iconResName) {
        this.iconResName = iconResName;
    }

    /**
     * 图标资源ID, 无对应图标时为-1
     */
    public int getIconRes() {
        // Resolved through StaticData.getResId against R.mipmap on every call; the value is not
        // cached.
        return StaticData.getResId(iconResName, R.mipmap.class);
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
