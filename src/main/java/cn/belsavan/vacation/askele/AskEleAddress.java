/*
 * Location-input question element: the constructor tags it LOCAL_INPUT, and it keeps entered
 * addresses as string arrays together with the views created for them and a count limit that
 * starts at 5.
 */
package cn.belsavan.vacation.askele;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手工输入地点问答要素
 */

public class AskEleAddress extends AskEle {

    private List<String[]> address;
    private int addressLimit = 5;
    private List<View> addressViews = new ArrayList<>();

    public AskEleAddress() {
        setType(AskEleType.LOCAL_INPUT);
    }

    public int getAddressLimit() {
        return addressLimit;
    }

    public void setAddressLimit(int addressLimit) {
        this.addressLimit = addressLimit;
    }

    public List<String[]> getAddress() {
        // With no list set this returns a new empty list on each call, so adding to it stores
        // nothing; use setAddress instead.
        return address == null ? new ArrayList<>() : address;
    }

    public void setAddress(List<String[]> address) {
        this.address = address;
    }

    public List<View> getAddressViews() {
        return addressViews;
    }

    public void setAddressViews(List<View> addressViews) {
        this.addressViews = addressViews;
    }
}
