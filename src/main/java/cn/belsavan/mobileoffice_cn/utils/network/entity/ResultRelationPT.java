/*
 * ResultBase subclass carrying one RelationPT object in data, read through getData.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.RelationPT;

public class ResultRelationPT extends ResultBase {
    private RelationPT data;

    public RelationPT getData() {
        return data;
    }
}
