/*
 * ResultBase subclass holding a list of ProcResult rows in data, exposed by getData.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entity.ProcResult;

import java.util.List;

public class ResultProc extends  ResultBase{
    private List<ProcResult>data;

    public List<ProcResult> getData() {
        return data;
    }
}
