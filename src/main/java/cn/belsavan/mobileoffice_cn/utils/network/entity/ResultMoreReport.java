/*
 * ResultBase subclass holding a list of MoreGridItem entries in data, returned as is by getData.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entity.MoreGridItem;

import java.util.List;

public class ResultMoreReport extends  ResultBase{
    private List<MoreGridItem> data;

    public List<MoreGridItem> getData() {
        return data;
    }
}
