/*
 * ResultBase subclass carrying one VacationTsh object in data, read through getData.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.vacation.askele.VacationTsh;

public class ResultVacationTsh  extends ResultBase{

    private VacationTsh data;

    public VacationTsh getData() {
        return data;
    }
}
