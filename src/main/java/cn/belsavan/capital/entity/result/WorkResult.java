/*
 * Response wrapper holding a list of CapitalWork entries plus a separate count.
 */
package cn.belsavan.capital.entity.result;

import cn.belsavan.capital.entity.CapitalWork;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

import java.util.List;

public class WorkResult extends ResultBase {

    private List<CapitalWork> data;
    /**
     * Stored apart from the list's size, and 0 when never filled.
     */
    private int count;

    public List<CapitalWork> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }
}
