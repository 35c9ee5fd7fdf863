/*
 * Response wrapper whose data field adds a list of CapitalMenu entries on top of ResultBase.
 */
package cn.belsavan.capital.entity.result;

import cn.belsavan.capital.entity.CapitalMenu;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

import java.util.List;

public class BackNodeResult extends ResultBase {

    private List<CapitalMenu> data;

    public List<CapitalMenu> getData() {
        return data;
    }
}
