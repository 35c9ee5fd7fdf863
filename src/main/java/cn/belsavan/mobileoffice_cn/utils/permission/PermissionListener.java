/*
 * Callback for the outcome of a PermissionUtils.preparePermissions request.
 */
package cn.belsavan.mobileoffice_cn.utils.permission;

import java.util.List;

public interface PermissionListener {
    void onSuccess();

    void onFailed(List<String> permissionsDenied);
}
