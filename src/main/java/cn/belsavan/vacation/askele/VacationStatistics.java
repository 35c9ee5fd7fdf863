/*
 * Groups one leave type with its day total and the matching work records, as a plain holder.
 * getvDay returns the total after passing it through VacationTimeUtils.doubleFormat, while
 * toString prints the stored value unchanged, so the two can differ.
 */
package cn.belsavan.vacation.askele;

import cn.belsavan.mobileoffice_cn.entity.OAEleInfo;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.vacation.util.VacationTimeUtils;

import java.util.List;

public class VacationStatistics {
    private OAEleInfo vType;
    private double vDay;
    private List<OAWork> vacationList;

    public OAEleInfo getvType() {
        return vType;
    }

    public void setvType(OAEleInfo vType) {
        this.vType = vType;
    }

    public double getvDay() {
        return VacationTimeUtils.doubleFormat(vDay);
    }

    public void setvDay(double vDay) {
        this.vDay = vDay;
    }

    public List<OAWork> getVacationList() {
        return vacationList;
    }

    public void setVacationList(List<OAWork> vacationList) {
        this.vacationList = vacationList;
    }

    @Override
    public String toString() {
        return "VacationStatistics{" +
                "vTypeName='" + vType +
                "', vDay='" + vDay +
                "', vacationList=" + vacationList +
                '}';
    }
}
