/*
 * ResultBase subclass holding a list of VacationOptNode entries in data; getData returns null when
 * it is unset.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.vacation.askele.VacationOptNode;

import java.util.List;

public class ResultVacationNextNode extends ResultBase{
    private List<VacationOptNode> data;

    public List<VacationOptNode> getData() {
        return data;
    }

}
