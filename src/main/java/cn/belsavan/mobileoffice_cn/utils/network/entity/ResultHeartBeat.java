/*
 * ResultBase subclass carrying one HeartBeat object in data, exposed through getData.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

import cn.belsavan.mobileoffice_cn.entitywoa.HeartBeat;

public class ResultHeartBeat extends ResultBase {

    private HeartBeat data;

    public HeartBeat getData() {
        return data;
    }
}
