/*
 * ResultBase subclass carrying one ReplaceBookMark object in data, read through getData.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.ReplaceBookMark;

public class ResultReplace extends ResultBase {
    private ReplaceBookMark data;

    public ReplaceBookMark getData() {
        return data;
    }
}
