/*
 * Approver-picker question element tagged USER_CHOOSE that holds the picked OAUser and a menuScode
 * string, both null until set.
 */
package cn.belsavan.vacation.askele;

import cn.belsavan.mobileoffice_cn.entity.OAUser;

/**
 * 选择审批人问答要素
 */

public class AskEleChooseUser extends AskEle {

    private OAUser user;
    private String menuScode;

    public AskEleChooseUser() {
        setType(AskEleType.USER_CHOOSE);
    }

    public OAUser getUser() {
        return user;
    }

    public void setUser(OAUser user) {
        this.user = user;
    }

    public String getMenuScode() {
        return menuScode;
    }

    public void setMenuScode(String menuScode) {
        this.menuScode = menuScode;
    }
}
