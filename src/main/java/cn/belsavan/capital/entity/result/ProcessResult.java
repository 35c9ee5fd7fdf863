/*
 * Response wrapper holding a list of CapitalProcess entries plus a separate count.
 */
package cn.belsavan.capital.entity.result;

import cn.belsavan.capital.entity.CapitalProcess;
import cn.belsavan.mobileoffice_cn.utils.network.entity.ResultBase;

import java.util.List;

public class ProcessResult extends ResultBase {

    private List<CapitalProcess> data;
    /**
     * Stored apart from the list's size, and 0 when never filled.
     */
    private int count;

    public List<CapitalProcess> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }
}
