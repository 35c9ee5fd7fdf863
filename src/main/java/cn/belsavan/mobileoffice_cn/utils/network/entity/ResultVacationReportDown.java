/*
 * ResultBase subclass carrying one VacationReport object in data, read through getData.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.vacation.askele.VacationReport;

public class ResultVacationReportDown extends ResultBase{

    private VacationReport data;

    public VacationReport getData() {
        return data;
    }
}
