/*
 * Callback for PermissionUtils.prepareVpn: success when vpn_prepare is true, failure otherwise.
 */
package cn.belsavan.mobileoffice_cn.utils.permission;

public interface PermissionVPNListener {
    void onSuccess();

    void onFailed();
}
