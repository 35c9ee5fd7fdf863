/*
 * Enum with exactly two constants, RSA then AES.
 */
package cn.belsavan.mobileoffice_cn.utils.network.entity;

public enum CryptoType {
    RSA,
    AES
}
