/*
 * Named group of OAUser entries. The child list starts empty so addChild works at once, setChild
 * swaps in the caller's own list, and getChildByIdx throws for any index outside 0..size-1.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.util.ArrayList;
import java.util.List;

public class PhoneListGroup {
    private String group;
    private List<OAUser> child = new ArrayList<>();

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public List<OAUser> getChild() {
        return child;
    }

    public void setChild(List<OAUser> child) {
        this.child = child;
    }

    public void addChild(OAUser child) {
        this.child.add(child);
    }

    public OAUser getChildByIdx(int idx) {
        return child.get(idx);
    }
}
