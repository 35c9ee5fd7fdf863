/*
 * ResultBase subclass whose data is a plain String rather than an object.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

public class ResultVacationPrintDown extends ResultBase{

    private String data ;

    public String getData() {
        return data;
    }
}
