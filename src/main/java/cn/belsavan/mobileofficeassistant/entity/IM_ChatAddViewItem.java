/*
 * Plain item holding a name, an int image resource and an AddItemType. It can be filled through
 * one of three constructors or through setters.
 */
package cn.belsavan.mobileofficeassistant.entity;

public class IM_ChatAddViewItem {
    private String name;
    private int img_res;
    private AddItemType type;


    public IM_ChatAddViewItem(String name, int img_res, AddItemType type) {
        this.name = name;
        this.img_res = img_res;
        this.type = type;
    }

    /**
     * Leaves every field at its default: null name and type, and img_res 0.
     */
    public IM_ChatAddViewItem() {
    }

    /**
     * Leaves type null, so callers that need it must call setType afterwards.
     */
    public IM_ChatAddViewItem(String name, int img_res) {
        this.name = name;
        this.img_res = img_res;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImg_res() {
        return img_res;
    }

    public void setImg_res(int img_res) {
        this.img_res = img_res;
    }


    public AddItemType getType() {
        return type;
    }

    public void setType(AddItemType type) {
        this.type = type;
    }

    /**
     * The printed prefix is the literal text MessageChatAddViewItem, not this class name, so log
     * searches need that text.
     */
    @Override
    public String toString() {
        return "MessageChatAddViewItem{" +
                "name='" + name + '\'' +
                ", img_res=" + img_res +
                ", type=" + type +
                '}';
    }

    /**
     * Send_FIle is the only constant.
     */
    public enum AddItemType {
        Send_FIle
    }
}
