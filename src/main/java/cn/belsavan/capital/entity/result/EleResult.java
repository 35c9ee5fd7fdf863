/*
 * Response wrapper adding a list of CapitalEle entries, which getData returns as stored or null
 * when never filled.
 */
package cn.belsavan.capital.entity.result;

import cn.belsavan.capital.entity.CapitalEle;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

import java.util.List;

public class EleResult extends ResultBase {

    private List<CapitalEle> data;

    public List<CapitalEle> getData() {
        return data;
    }
}
