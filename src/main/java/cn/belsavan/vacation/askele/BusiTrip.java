/*
 * Business-trip request that extends Vacation with visited addresses and trip options; defaults
 * are reimbursement on, car off, printing off and an empty paying department, while addresses
 * stays null until set.
 */
package cn.belsavan.vacation.askele;

import java.util.List;

/**
 * 出差申请的具体类
 */

public class BusiTrip extends Vacation {

    private List<String[]> addresses;
    private boolean needReimburse = true;
    private boolean takeCar = false;
    private String payDept = "";
    private boolean isPrint = false;

    public List<String[]> getAddresses() {
        // Returned as stored, with no empty-list fallback, so callers must handle null.
        return addresses;
    }

    public void setAddresses(List<String[]> addresses) {
        this.addresses = addresses;
    }

    public boolean isNeedReimburse() {
        return needReimburse;
    }

    public void setNeedReimburse(boolean needReimburse) {
        this.needReimburse = needReimburse;
    }

    public boolean isTakeCar() {
        return takeCar;
    }

    public void setTakeCar(boolean takeCar) {
        this.takeCar = takeCar;
    }

    public String getPayDept() {
        return payDept;
    }

    public void setPayDept(String payDept) {
        this.payDept = payDept;
    }

    public boolean isPrint() {
        return isPrint;
    }

    public void setPrint(boolean print) {
        isPrint = print;
    }
}
