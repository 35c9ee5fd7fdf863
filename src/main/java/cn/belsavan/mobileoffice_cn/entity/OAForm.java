package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 表单数据
 */
public class OAForm implements Serializable {

}
