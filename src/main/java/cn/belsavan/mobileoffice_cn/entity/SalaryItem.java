package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 工资条项目
 */
public class SalaryItem implements Serializable {
}
