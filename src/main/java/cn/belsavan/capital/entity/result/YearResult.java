/*
 * Response wrapper adding a list of CapitalYear entries, which getData returns as stored.
 */
package cn.belsavan.capital.entity.result;

import cn.belsavan.capital.entity.CapitalYear;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

import java.util.List;

public class YearResult extends ResultBase {

    private List<CapitalYear> data;

    public List<CapitalYear> getData() {
        return data;
    }
}
